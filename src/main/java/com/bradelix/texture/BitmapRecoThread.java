/*
 * Compresses one bitmap to JPEG bytes on its own thread and passes them to the CloudReco instance
 * for recognition; any exception is printed and the thread ends.
 */
package com.bradelix.texture;

import android.graphics.Bitmap;

import com.bradelix.reco.CloudReco;

import java.io.ByteArrayOutputStream;

/**
 * Sends a picture to cloud recognition off the UI thread, as a JPEG.
 */
class BitmapRecoThread extends Thread {
	private final RecoARFragment fragment;
	private final Bitmap bitmap;

	BitmapRecoThread(RecoARFragment fragment, Bitmap bitmap) {
		this.fragment = fragment;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// Quality 80 of 100; the whole JPEG is built in memory before the byte array is handed
			// on.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
			CloudReco.getInstance(RecoARFragment.hsarToolkit).recognize(jpeg.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
