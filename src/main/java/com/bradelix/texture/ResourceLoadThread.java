/*
 * Carries the five arguments of one preLoadResources call to a new thread, so the fragment's
 * loading of a recognised target's resource runs away from the caller's thread; exceptions are
 * printed and the thread ends.
 */
package com.bradelix.texture;

import com.bradelix.data.CloudRecoResult;

/**
 * Resolves and loads a recognised target's video off the UI thread.
 */
class ResourceLoadThread extends Thread {
	private final RecoARFragment fragment;
	private final String source;
	private final String url;
	private final int resourceType;
	private final CloudRecoResult resultInfo;

	ResourceLoadThread(RecoARFragment fragment, String source, String url, int resourceType, CloudRecoResult resultInfo) {
		this.fragment = fragment;
		this.source = source;
		this.url = url;
		this.resourceType = resourceType;
		this.resultInfo = resultInfo;
	}

	@Override
	public void run() {
		try {
			// Arguments are passed through unchanged, and the call runs on this worker thread, not
			// the UI thread.
			fragment.preLoadResources(source, url, resourceType, resultInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
