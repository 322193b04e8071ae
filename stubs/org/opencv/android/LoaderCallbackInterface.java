package org.opencv.android;

/**
 * Stand-in for the OpenCV Android SDK's loader callback interface (the SDK is not published as a
 * Maven artifact); OpenCV's own classes come from Debian's libopencv-java.
 */
public interface LoaderCallbackInterface {
	/**
	 * Only SUCCESS is defined here; OpenCV's interface also declares failure status codes and
	 * onPackageInstall.
	 */
	int SUCCESS = 0;

	void onManagerConnected(int status);
}
