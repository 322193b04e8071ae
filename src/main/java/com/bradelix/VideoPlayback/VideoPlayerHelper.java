/*
 * Wraps one MediaPlayer that draws its frames into a SurfaceTexture, and records its progress in
 * mCurrentState. init creates the player only when none exists, and both load and
 * setupSurfaceTexture call it, so either may run first; whichever runs second joins the surface to
 * the player. prepareAsync's callback moves NOT_READY to READY, and play starts the video from
 * there. The listener callbacks record completion and errors. Every method is synchronized on the
 * helper, so the GL thread and the player callbacks change the state one at a time.
 */
package com.bradelix.VideoPlayback;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * The video player whose frames the AR video widgets draw: a MediaPlayer rendering into a
 * SurfaceTexture on the widget's GL texture. load prepares a video; it is played once prepared.
 */
public class VideoPlayerHelper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * NOT_READY until onPrepared runs; play refuses NOT_READY and ERROR.
	 */
	public MEDIA_STATE mCurrentState = MEDIA_STATE.NOT_READY;
	public MediaPlayer mMediaPlayer = null;
	public String mMovieUrl = null;
	private SurfaceTexture mSurfaceTexture = null;
	private Surface mSurface = null;

	public synchronized void init() {
		// Does nothing when a player already exists, so repeated calls keep the current player and
		// its state.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mCurrentState = MEDIA_STATE.NOT_READY;
		}
	}

	/**
	 * Releases the player and its surface; the next load starts a new player.
	 */
	public synchronized void deinit() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		releaseSurface();
		mCurrentState = MEDIA_STATE.NOT_READY;
	}

	/**
	 * The surface and its texture are created and released together, so a null mSurface means both
	 * are gone.
	 */
	private void releaseSurface() {
		if (mSurface != null) {
			mSurface.release();
			mSurfaceTexture.release();
			mSurface = null;
			mSurfaceTexture = null;
		}
	}

	public synchronized boolean load(String url) {
		init();
		try {
			// reset returns a player that already held a video to its idle state, which
			// setDataSource needs before it can be called again.
			mMediaPlayer.reset();
			mMovieUrl = url;
			mCurrentState = MEDIA_STATE.NOT_READY;
			mMediaPlayer.setDataSource(url);
			// Only when setupSurfaceTexture has already made a surface; otherwise that method
			// attaches it later.
			if (mSurface != null) {
				mMediaPlayer.setSurface(mSurface);
			}
			// Returns before the video is ready; onPrepared sets READY later, and the widgets call
			// play when they see it.
			mMediaPlayer.prepareAsync();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			mCurrentState = MEDIA_STATE.ERROR;
			return false;
		}
	}

	public synchronized void unload() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
		mMovieUrl = null;
		mCurrentState = MEDIA_STATE.NOT_READY;
	}

	/**
	 * Lets the player draw into the GL texture textureId (on the GL thread).
	 */
	public synchronized void setupSurfaceTexture(int textureId) {
		// Drops any earlier surface first, so calling again with a new texture does not leave the
		// old surface and texture allocated.
		releaseSurface();
		mSurfaceTexture = new SurfaceTexture(textureId);
		mSurface = new Surface(mSurfaceTexture);
		init();
		mMediaPlayer.setSurface(mSurface);
	}

	/**
	 * Latches the newest video frame into the texture and gives its texture transform (on the GL
	 * thread).
	 */
	public synchronized boolean updateVideoData(float[] textureMatrix) {
		// False until setupSurfaceTexture has run, which tells the caller to skip drawing.
		if (mSurfaceTexture == null) {
			return false;
		}
		// updateTexImage needs the texture's GL context to be current, hence the GL thread.
		mSurfaceTexture.updateTexImage();
		mSurfaceTexture.getTransformMatrix(textureMatrix);
		return true;
	}

	public synchronized boolean play() {
		// Returns false while loading, after an error, or before any player exists; READY, PAUSED,
		// STOPPED, REACHED_END and PLAYING all reach start.
		if (mMediaPlayer == null || mCurrentState == MEDIA_STATE.NOT_READY || mCurrentState == MEDIA_STATE.ERROR) {
			return false;
		}
		// After completion the position is at the end, so it rewinds to play again from 0.
		if (mCurrentState == MEDIA_STATE.REACHED_END) {
			mMediaPlayer.seekTo(0);
		}
		mMediaPlayer.start();
		mCurrentState = MEDIA_STATE.PLAYING;
		return true;
	}

	public synchronized void pause() {
		if (mMediaPlayer != null && mCurrentState == MEDIA_STATE.PLAYING) {
			mMediaPlayer.pause();
			mCurrentState = MEDIA_STATE.PAUSED;
		}
	}

	public synchronized void stop() {
		// Stop is a pause plus a rewind to 0; the loaded video stays, so play can start it again
		// without load.
		if (mMediaPlayer != null && (mCurrentState == MEDIA_STATE.PLAYING || mCurrentState == MEDIA_STATE.PAUSED)) {
			mMediaPlayer.pause();
			mMediaPlayer.seekTo(0);
			mCurrentState = MEDIA_STATE.STOPPED;
		}
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		// Ignores a callback from any player other than the current one.
		if (mp == mMediaPlayer) {
			mCurrentState = MEDIA_STATE.READY;
		}
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		mCurrentState = MEDIA_STATE.REACHED_END;
	}

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		mCurrentState = MEDIA_STATE.ERROR;
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
}
