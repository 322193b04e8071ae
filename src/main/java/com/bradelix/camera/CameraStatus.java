/*
 * Holds one mutable flag telling whether the camera preview is running; it starts false.
 */
package com.bradelix.camera;

/**
 * Camera state shared by the fragment and the preview handler.
 */
public class CameraStatus {
	public boolean previewing = false;
}
