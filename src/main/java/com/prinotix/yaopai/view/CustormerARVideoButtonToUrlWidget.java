/*
 * AR widget that plays a video from the shared MediaEngine player with a loading indicator and a
 * join button. init must run first because onWidgetCreate uses the stored context and loading
 * view, and setUrl must come before onWidgetCreate for a new video to be loaded. Touching the
 * video or the button calls joinIn on the AR fragment and marks the widget deletable. render hides
 * the loading view once playback starts, and onWidgetDestroy releases the player.
 */
package com.prinotix.yaopai.view;

import HSAR.STATUS;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bradelix.VideoPlayback.MEDIA_STATE;
import com.bradelix.VideoPlayback.VideoPlayerHelper;
import com.bradelix.arview.ARButton;
import com.bradelix.arview.ARLoadingView;
import com.bradelix.arview.ARVideo;
import com.bradelix.arview.ARViewTouchEventListener;
import com.bradelix.arwidget.ARWidget;
import com.bradelix.media.MediaEngine;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.activity.HiSceneARFragment;

import javax.microedition.khronos.opengles.GL10;

public class CustormerARVideoButtonToUrlWidget extends ARWidget {
	public String themeID;
	public String url;
	public String templateID;
	private ARLoadingView loadView;
	public Context mContext;
	
	VideoPlayerHelper videoPlayerHelper = null;
	private ARVideo arVideo = null;

	public float videoRatio = 1;

	@Override
	public void init(Context context) {
		mContext = context;
		loadView = new ARLoadingView(context);
	}

	@Override
	public void onWidgetCreate() {

		// A null or empty url keeps whatever the shared player already holds; otherwise the
		// previous media is unloaded before the new one loads.
		if (url != null && !"".equals(url)) {
			MediaEngine.instance().getVideoPlayer().unload();
			MediaEngine.instance().load(url);
		}

		videoPlayerHelper = MediaEngine.instance().getVideoPlayer();
		arVideo = new ARVideo();
		arVideo.bIsTouchEnable = true;
		arVideo.bIsAnimationOn = false;
		arVideo.videoRatio = videoRatio;
		arVideo.mVideoPlayerHelper = videoPlayerHelper;
		// The video starts paused, so the loading view stays visible until playback begins.
		videoPlayerHelper.pause();
		arVideo.setARViewTouchEventListener(new ARViewTouchEventListener() {

			@Override
			public void onTouchUp() {
			}

			@Override
			public void onTouchDown() {
				HiSceneARFragment.getInstance().joinIn();
				setDeletable(true);
			}
		});
		addSubARView(arVideo);
		loadView.setScale(0.5f);
		addSubARView(loadView);
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.btn_join);
		ARButton button = new ARButton();
		button.setBitmapTexture(bitmap);
		button.setOffsetXY(0.f, -1.f);
		button.setScale(0.7f);
		button.setARViewTouchEventListener(new ARViewTouchEventListener() {

			@Override
			public void onTouchUp() {
			}

			@Override
			public void onTouchDown() {
				// Unlike a touch on the video itself, the button pauses playback before joining.
				videoPlayerHelper.pause();
				HiSceneARFragment.getInstance().joinIn();
				setDeletable(true);
			}
		});
		addSubARView(button);
	}

	@Override
	public void onWidgetDetected() {
	}

	@Override
	public void onWidgetDisappear() {
	}

	@Override
	public void onWidgetDestroy() {
		arVideo = null;
		videoPlayerHelper.deinit();
		videoPlayerHelper = null;
	}

	/**
	 * Both touch checks read arVideo, so they are valid only between onWidgetCreate and
	 * onWidgetDestroy.
	 */
	public boolean isTouchOutSideWhenDisappear() {
		return !arVideo.isPointInside(intersectionPoint[0],
				intersectionPoint[1])
				&& result.mStatus == STATUS.DISAPPEAR;
	}

	public boolean isTouchInSideWhenPlaying() {
		return arVideo.isPointInside(intersectionPoint[0], intersectionPoint[1])
				&& videoPlayerHelper.mCurrentState == MEDIA_STATE.PLAYING;
	}

	@Override
	public void render(GL10 gl) {
		if (videoPlayerHelper.mCurrentState == MEDIA_STATE.PLAYING) {
			loadView.bIsHidden = true;
		}
		super.render(gl);
	}

	public void setUrl(String Url) {
		url = Url;
	}

}
