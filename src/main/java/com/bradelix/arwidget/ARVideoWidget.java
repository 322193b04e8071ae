/*
 * Joins the MediaEngine's shared video player to an ARVideo view and adds a half-scale loading
 * view. render hides the loading view once the player reports PLAYING, and nothing shows it again.
 * onWidgetDestroy calls deinit on the shared player, so the next load creates a new MediaPlayer.
 */
package com.bradelix.arwidget;

import android.content.Context;

import com.bradelix.VideoPlayback.MEDIA_STATE;
import com.bradelix.VideoPlayback.VideoPlayerHelper;
import com.bradelix.arview.ARLoadingView;
import com.bradelix.arview.ARVideo;
import com.bradelix.media.MediaEngine;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the shared video on the target, with a loading view until it plays.
 */
public class ARVideoWidget extends ARWidget {
	public Context context;
	public float videoRatio = 1.0f;
	private VideoPlayerHelper videoPlayer = null;
	private ARLoadingView loadingView;

	@Override
	public void init(Context ctx) {
		context = ctx;
		loadingView = new ARLoadingView(context);
	}

	@Override
	public void onWidgetCreate() {
		videoPlayer = MediaEngine.instance().getVideoPlayer();
		ARVideo video = new ARVideo();
		video.bIsAnimationOn = false;
		// Copied once here, so later changes to videoRatio do not reach the view.
		video.videoRatio = videoRatio;
		video.mVideoPlayerHelper = videoPlayer;
		video.setARViewTouchEventListener(new ARVideoTouchListener(this));
		addSubARView(video);
		loadingView.setScale(0.5f);
		addSubARView(loadingView);
	}

	@Override
	public void render(GL10 gl) {
		if (videoPlayer.mCurrentState == MEDIA_STATE.PLAYING) {
			loadingView.bIsHidden = true;
		}
		super.render(gl);
	}

	@Override
	public void onWidgetDestroy() {
		videoPlayer.deinit();
		videoPlayer = null;
	}

	@Override
	public void onWidgetDetected() {
	}

	@Override
	public void onWidgetDisappear() {
	}
}
