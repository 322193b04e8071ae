/*
 * Shows play and pause buttons on the target and drives the AudioEngine's shared MediaPlayer
 * through a small PlayState machine. render polls the engine on every frame while LOADING; once
 * the engine is prepared it takes the player, registers for completion and starts playing. init
 * must run before onWidgetCreate, which reads mContext for the button icons.
 */
package com.bradelix.arwidget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.bradelix.arview.ARButton;
import com.bradelix.media.AudioEngine;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the target's sound (prepared by AudioEngine) once it is ready, with a play and a pause
 * button on the target.
 */
public class ARMusicWidget extends ARWidget implements MediaPlayer.OnCompletionListener {
	public Context mContext;
	/**
	 * LOADING until the engine is prepared; after completion it becomes STOP, which continuePlay
	 * refuses, so only replay restarts a finished sound.
	 */
	PlayState state = PlayState.LOADING;
	long curTime = 0;
	long preTime = 0;
	private MediaPlayer player;

	@Override
	public void init(Context context) {
		mContext = context;
	}

	@Override
	public void onWidgetCreate() {
		ARButton playButton = new ARButton();
		playButton.setBitmapTexture(BitmapFactory.decodeResource(mContext.getResources(), android.R.drawable.ic_media_play));
		// Play sits on the left and pause on the right, each at 0.4 scale.
		playButton.setOffsetXY(-0.5f, 0f);
		playButton.setScale(0.4f);
		playButton.setARViewTouchEventListener(new PlayTouchListener(this));
		addSubARView(playButton);
		ARButton pauseButton = new ARButton();
		pauseButton.setBitmapTexture(BitmapFactory.decodeResource(mContext.getResources(), android.R.drawable.ic_media_pause));
		pauseButton.setOffsetXY(0.5f, 0f);
		pauseButton.setScale(0.4f);
		pauseButton.setARViewTouchEventListener(new PauseTouchListener(this));
		addSubARView(pauseButton);
	}

	@Override
	public void render(GL10 gl) {
		// Checked on every frame; the first prepared frame leaves LOADING, so the player is taken
		// only once.
		if (state == PlayState.LOADING && AudioEngine.isPrepared()) {
			player = AudioEngine.getPlayer();
			player.setOnCompletionListener(this);
			continuePlay();
		}
		super.render(gl);
	}

	void pause() {
		if (player != null && state == PlayState.PLAYING) {
			player.pause();
			state = PlayState.PAUSE;
		}
	}

	void continuePlay() {
		// Starts from LOADING or PAUSE; does nothing while playing or after the sound has ended.
		if (player != null && state != PlayState.PLAYING && state != PlayState.STOP) {
			player.start();
			state = PlayState.PLAYING;
		}
	}

	void replay() {
		if (player != null) {
			// Rewinds first, so it starts from 0 in any state, including STOP.
			player.seekTo(0);
			player.start();
			state = PlayState.PLAYING;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		state = PlayState.STOP;
	}

	@Override
	public void onWidgetDestroy() {
		// Pauses only if playing; the engine's player is dropped here, not released.
		pause();
		player = null;
	}

	@Override
	public void onWidgetDetected() {
	}

	@Override
	public void onWidgetDisappear() {
	}
}
