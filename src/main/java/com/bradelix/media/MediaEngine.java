/*
 * Lazily creates one engine and, inside it, one VideoPlayerHelper, so every caller works on the
 * same player. Both getVideoPlayer and initVideoPlayer create the helper when it is absent; only
 * initVideoPlayer also calls its init.
 */
package com.bradelix.media;

import com.bradelix.VideoPlayback.VideoPlayerHelper;

/**
 * Holds the one video player that the recognition and the AR video widgets share.
 */
public class MediaEngine {
	private static MediaEngine sHolder;
	private VideoPlayerHelper videoPlayer;

	public static synchronized MediaEngine instance() {
		if (sHolder == null) {
			sHolder = new MediaEngine();
		}
		return sHolder;
	}

	public synchronized void initVideoPlayer() {
		if (videoPlayer == null) {
			videoPlayer = new VideoPlayerHelper();
		}
		// init runs on every call, even when the helper already existed.
		videoPlayer.init();
	}

	public synchronized VideoPlayerHelper getVideoPlayer() {
		if (videoPlayer == null) {
			videoPlayer = new VideoPlayerHelper();
		}
		return videoPlayer;
	}

	/**
	 * Prepares the video at uri (a file path or a URL) in the shared player.
	 */
	public boolean load(String uri) {
		// Goes through getVideoPlayer, so a load before initVideoPlayer works on a helper whose
		// init has not run.
		return getVideoPlayer().load(uri);
	}
}
