/*
 * Plays the shared video player on an AR video quad, with a loading indicator over it until
 * playback begins. init must be called before onWidgetCreate to supply the context and the loading
 * view. Creation takes the player from MediaEngine, registers this widget for completion events on
 * its MediaPlayer and pauses it. Releasing a touch marks the widget deletable. Destroy
 * deinitialises the shared player.
 */
package com.bradelix.arwidget;

import android.content.Context;
import android.media.MediaPlayer;

import com.bradelix.VideoPlayback.MEDIA_STATE;
import com.bradelix.VideoPlayback.VideoPlayerHelper;
import com.bradelix.arview.ARLoadingView;
import com.bradelix.arview.ARVideo;
import com.bradelix.arview.ARViewTouchEventListener;
import com.bradelix.media.MediaEngine;

import javax.microedition.khronos.opengles.GL10;

public class ARVideoWidget2 extends ARWidget implements MediaPlayer.OnCompletionListener, ARViewTouchEventListener {
    public Context context;
    private ARLoadingView loadingView;

    @Override
    public void init(Context context) {
        this.context = context;
        loadingView = new ARLoadingView(context);
    }

    private VideoPlayerHelper videoPlayerHelper = null;
    public MediaPlayer mediaPlayer = null;
    private ARVideo arVideo = null;
    public float videoRatio = 1.f;

    /*--------------standard interface-----------------*/
    @Override
    public void onTouchDown() {
    }

    @Override
    public void render(GL10 gl) {
        // The loader is hidden as soon as the player reports PLAYING, before the base class draws
        // the sub-views for this frame.
        if(videoPlayerHelper.mCurrentState == MEDIA_STATE.PLAYING){
            loadingView.bIsHidden = true;
        }
        super.render(gl);
    }

    @Override
    public void onTouchUp() {
        setDeletable(true);
    }

    @Override
    public void onWidgetCreate() {

        videoPlayerHelper = MediaEngine.instance().getVideoPlayer();
        // The raw MediaPlayer is kept in a public field, and this widget becomes its completion
        // listener. Completion events are received but ignored.
        mediaPlayer = videoPlayerHelper.mMediaPlayer;
        mediaPlayer.setOnCompletionListener(this);

        arVideo = new ARVideo();
        arVideo.bIsTouchEnable = true;
        arVideo.bIsAnimationOn = false;
        arVideo.videoRatio = videoRatio;
        arVideo.mVideoPlayerHelper = videoPlayerHelper;
        // The player is paused at creation, so playback depends on code outside this class.
        videoPlayerHelper.pause();
        addSubARView(arVideo);
        loadingView.setScale(0.5f);
        addSubARView(loadingView);
    }

    @Override
    public void onWidgetDestroy() {
        arVideo = null;
        // Runs after ARWidget.onDestroy has destroyed the sub-views, and leaves the shared player
        // deinitialised.
        videoPlayerHelper.deinit();
        videoPlayerHelper = null;
    }

    @Override
    public void onWidgetDetected() {

    }

    @Override
    public void onWidgetDisappear() {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

}
