/*
 * Asks the CloudReco instance to recognise the current camera frame on its own thread; any
 * exception is printed and the thread ends.
 */
package com.bradelix.texture;

import com.bradelix.reco.CloudReco;

/**
 * Sends the current camera frame to cloud recognition off the UI thread.
 */
class CloudRecoThread extends Thread {
	private final RecoARFragment fragment;

	CloudRecoThread(RecoARFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			CloudReco.getInstance(RecoARFragment.hsarToolkit).recognizeCurrentFrame();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
