package org.opencv.android;

import org.opencv.core.Core;

/**
 * Stand-in for the OpenCV Android SDK's loader: loads the native library that Debian's
 * libopencv-java installs (libopencv_java460 in /usr/lib/jni) and reports the result.
 */
public class OpenCVLoader {
	private static Boolean loaded;

	public static synchronized boolean initDebug() {
		if (loaded == null) {
			try {
				System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
				loaded = true;
			} catch (UnsatisfiedLinkError e) {
				loaded = false;
			}
		}
		return loaded;
	}
}
