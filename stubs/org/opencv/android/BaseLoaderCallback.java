package org.opencv.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the OpenCV Android SDK's BaseLoaderCallback: subclasses handle SUCCESS, anything
 * else is logged here.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
	protected Context mAppContext;

	public BaseLoaderCallback(Context context) {
		mAppContext = context;
	}

	@Override
	public void onManagerConnected(int status) {
		// Failure is only logged here; OpenCV's BaseLoaderCallback shows an error dialog and then
		// finishes the activity.
		if (status != SUCCESS) {
			Log.e("OpenCVLoader", "OpenCV initialization failed: " + status);
		}
	}
}
