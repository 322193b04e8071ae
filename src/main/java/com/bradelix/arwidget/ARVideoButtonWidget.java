/*
 * Shows a video quad with a loading indicator over it and a button below it, all as sub-views of
 * one widget. init must run before onWidgetCreate, because creation uses the stored context and
 * the loading view built there. Creation takes the shared player from MediaEngine and pauses it.
 * render hides the loader once that player reports PLAYING. Releasing a touch on the widget marks
 * it deletable.
 */
package com.bradelix.arwidget;

import android.content.Context;
import android.view.View;

import com.bradelix.VideoPlayback.MEDIA_STATE;
import com.bradelix.VideoPlayback.VideoPlayerHelper;
import com.bradelix.arview.ARButton;
import com.bradelix.arview.ARLoadingView;
import com.bradelix.arview.ARVideo;
import com.bradelix.arview.ARViewTouchEventListener;
import com.bradelix.media.MediaEngine;
import com.bradelix.utils.AppCommonUtil;
import com.bradelix.utils.SystemOut;

import javax.microedition.khronos.opengles.GL10;

/**
 * 此例会在视频控件之外再添加一个按钮控件
 */
public class ARVideoButtonWidget extends ARWidget implements ARViewTouchEventListener {
    public Context context;
    private ARLoadingView loadingView;

    @Override
    public void init(Context context) {
        this.context = context;
        loadingView = new ARLoadingView(context);
    }

    private VideoPlayerHelper videoPlayerHelper = null;
    private ARVideo arVideo = null;
    public float videoRatio = 1.f;

    /*--------------standard interface-----------------*/
    @Override
    public void onWidgetDetected() {

    }

    //这里初始化视频对象
    @Override
    public void onWidgetCreate() {

        // The player is the shared MediaEngine instance. It is paused here, so this widget never
        // starts playback itself.
        videoPlayerHelper = MediaEngine.instance().getVideoPlayer();
        arVideo = new ARVideo();
        arVideo.bIsTouchEnable = true;
        arVideo.bIsAnimationOn = false;
        arVideo.videoRatio = videoRatio;
        arVideo.mVideoPlayerHelper = videoPlayerHelper;
        videoPlayerHelper.pause();
        arVideo.setARViewTouchEventListener(new ARVideoButtonTouchListener(this));
        addSubARView(arVideo);

        loadingView.setScale(0.5f);
        addSubARView(loadingView);

        // The button comes from the layout named demo_ar_button at 190 by 50, is moved down one
        // unit, is scaled to 0.9, and sends its touches to WebTouchListener.
        View button = AppCommonUtil.findViewByLayoutName(context, "demo_ar_button");
        ARButton arButton = new ARButton();
        arButton.setView(context, button, 190, 50);
        arButton.setOffsetXY(0f, -1.f);
        arButton.setScale(0.9f);
        arButton.setARViewTouchEventListener(new WebTouchListener(this));
        addSubARView(arButton);

    }

    @Override
    public void onWidgetDestroy() {
        arVideo = null;
        // deinit is called on the shared player, so nothing in this widget may use
        // videoPlayerHelper after destroy.
        videoPlayerHelper.deinit();
        videoPlayerHelper = null;
    }

    @Override
    public void onWidgetDisappear() {

    }

    @Override
    public void render(GL10 gl) {
        // Once playback starts the loader is hidden, and this class never shows it again.
        if(videoPlayerHelper.mCurrentState == MEDIA_STATE.PLAYING){
            loadingView.bIsHidden = true;
        }
        super.render(gl);
    }

    @Override
    public void onTouchDown() {
        SystemOut.println("onTouchDown");
    }

    @Override
    public void onTouchUp() {
        // Releasing a touch marks the whole widget finished.
        setDeletable(true);
    }

}
