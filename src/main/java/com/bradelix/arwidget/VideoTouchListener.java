/*
 * Handles touches on a VideoWidget's video. A press opens MySurfaceVideo with the widget's context
 * and its player's movie URL, then marks the widget deletable; a release does nothing.
 */
package com.bradelix.arwidget;

import com.bradelix.arview.ARViewTouchEventListener;
import com.bradelix.out.demo.MySurfaceVideo;

class VideoTouchListener implements ARViewTouchEventListener {
	final VideoWidget widget;

	VideoTouchListener(VideoWidget videoWidget) {
		widget = videoWidget;
	}

	@Override
	public void onTouchDown() {

		MySurfaceVideo.palyVideoWithUrl(widget.context,
				widget.videoPlayer.mMovieUrl);

		widget.setDeletable(true);
	}

	@Override
	public void onTouchUp() {

	}
}
