/*
 * A singleton created on first use; it opens the default camera at most once and hands the same
 * Camera to every caller until release.
 */
package com.bradelix.camera;

import android.hardware.Camera;

/**
 * Holds the one open camera. open returns null when no camera can be opened.
 */
public class CameraHolder {
	private static CameraHolder sHolder;
	private Camera camera;

	public static synchronized CameraHolder instance() {
		if (sHolder == null) {
			sHolder = new CameraHolder();
		}
		return sHolder;
	}

	public synchronized Camera open() {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return camera;
	}

	public synchronized void release() {
		if (camera != null) {
			// The preview callback is cleared before release, so the old handler gets no more
			// frames.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}
}
