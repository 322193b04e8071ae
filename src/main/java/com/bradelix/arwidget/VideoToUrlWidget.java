/*
 * Puts the MediaEngine's shared video player on the target in an ARVideo view with a loading view,
 * and leaves opening the page to VideoToUrlTouchListener, which is set on the video view. The
 * widget also implements the touch listener interface itself: its onTouchUp marks it deletable.
 * onWidgetDestroy calls deinit on the shared player.
 */
package com.bradelix.arwidget;

import android.content.Context;

import com.bradelix.VideoPlayback.MEDIA_STATE;
import com.bradelix.VideoPlayback.VideoPlayerHelper;
import com.bradelix.arview.ARLoadingView;
import com.bradelix.arview.ARVideo;
import com.bradelix.arview.ARViewTouchEventListener;
import com.bradelix.media.MediaEngine;
import com.bradelix.utils.SystemOut;

import javax.microedition.khronos.opengles.GL10;

/**
 * Same as VideoWidget, except touching the video opens a web page through VideoToUrlTouchListener.
 * init must run before onWidgetCreate, which uses the loading view.
 */
public class VideoToUrlWidget extends ARWidget implements ARViewTouchEventListener {
	private VideoPlayerHelper videoPlayer = null;
	private ARVideo video = null;
	private ARLoadingView loadingView;

	public Context context;
	/**
	 * Copied into the video view once in onWidgetCreate, so changes after that have no effect.
	 */
	public float videoRatio = 1.0f;

	@Override
	public void init(Context ctx) {
		context = ctx;
		loadingView = new ARLoadingView(context);
	}

	@Override
	public void onTouchDown() {
		SystemOut.println("onTouchDown");
	}

	@Override
	public void onTouchUp() {
		// Marks the widget deletable when a touch routed to the widget itself ends.
		setDeletable(true);
	}

	@Override
	public void onWidgetCreate() {
		
		videoPlayer = MediaEngine.instance().getVideoPlayer();
		video = new ARVideo();
		video.bIsTouchEnable = true;
		video.bIsAnimationOn = false;
		video.videoRatio = videoRatio;
		video.mVideoPlayerHelper = videoPlayer;
		// The player is left paused here; render hides the loading view once it reports PLAYING.
		videoPlayer.pause();
		video.setARViewTouchEventListener(new VideoToUrlTouchListener(this));
		this.addSubARView(video);

		// Added after the video, at half scale.
		loadingView.setScale(0.5f);
		this.addSubARView(loadingView);

	}

	@Override
	public void onWidgetDestroy() {
		// Deinitializes the player from MediaEngine; render must not run after this, since
		// videoPlayer is then null.
		video = null;
		videoPlayer.deinit();
		videoPlayer = null;
	}

	@Override
	public void onWidgetDetected() {

	}

	@Override
	public void onWidgetDisappear() {
	}

	@Override
	public void render(GL10 gl) {
		// Once hidden, the loading view stays hidden even if the video pauses later.
		if (videoPlayer.mCurrentState == MEDIA_STATE.PLAYING) {
			loadingView.bIsHidden = true;
		}
		super.render(gl);
	}

}
