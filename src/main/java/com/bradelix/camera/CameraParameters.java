/*
 * Applies the preview settings in one setParameters call; any failure is printed, and the settings
 * not yet applied are skipped.
 */
package com.bradelix.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.bradelix.utils.BufferUtils;

/**
 * Sets an NV21 preview of a size the tracker works with, and continuous focus where supported.
 */
public class CameraParameters {

	public static void setCameraParameters(Camera camera, int width, int height) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewFormat(ImageFormat.NV21);
			// BufferUtils picks one of the supported sizes for the requested width and height;
			// null keeps the camera's current size.
			Camera.Size size = BufferUtils.chooseCameraSize(parameters.getSupportedPreviewSizes(), width, height);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
			}
			// Continuous-video focus is set only where the camera lists it; otherwise the current
			// focus mode stays.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
