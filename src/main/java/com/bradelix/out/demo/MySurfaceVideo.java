/*
 * Plays a single video on a SurfaceView through a MediaPlayer and closes itself when loading
 * fails. onCreate builds the player and looks up views by resource name; once the surface exists,
 * surfaceCreated calls setVideoUrl, which either parses the intent's content directly or resolves
 * it on a worker thread and hands over to mHandler. play sets the data source and prepares
 * asynchronously, and onPrepared sizes the views, restores curPosition and starts. Taps on
 * default_video move between the VIDEO_STATE values, and onPause releases the player so that the
 * next surface creation loads the source again.
 */
package com.bradelix.out.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bradelix.data.VideoUrl;
import com.bradelix.net.HisceneApi;
import com.bradelix.net.VideoUrlTask;

public class MySurfaceVideo extends Activity implements OnPreparedListener,
	 OnErrorListener, OnCompletionListener, android.view.View.OnClickListener, OnBufferingUpdateListener, Callback {
	/**
	 * Decides what a tap on default_video does in onClick.
	 */
	private enum VIDEO_STATE {
		PLAYING, 
		PAUSE, 
		STOP
	}

	/**
	 * Cleared in onPause once a URI is known and never set back here, so later prepares seek to
	 * curPosition but show btn_play instead of starting.
	 */
	private boolean isNeedPlay = true;
	private VIDEO_STATE state;
	private MediaPlayer mMediaPlayer;
	Uri mUri;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private ImageView btn_play;
	private ImageView btn_replay;
	private ImageView default_video;
	private int screenHeight;
	private int screenWidth;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Saved by pause, reset to 0 by onCompletion, and used by onPrepared to seek back after the
	 * player is rebuilt.
	 */
	private int curPosition;
	private Thread getUrlThread;
	/**
	 * Written by the lookup thread before it posts to mHandler, which reads it to choose between
	 * playing and closing.
	 */
	int urlStatus;
	Handler mHandler;

	public MySurfaceVideo() {
		state = VIDEO_STATE.PLAYING;
		urlStatus = 1;
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
					// urlStatus is -1 only after a failed lookup; then a toast is shown and the
					// activity closes instead of playing.
					if (urlStatus == -1) {
						Toast.makeText(MySurfaceVideo.this, "\u89C6\u9891\u6570\u636E\u51FA\u9519",
							Toast.LENGTH_SHORT).show();
						finish();
					} else {
						play();
					}
			}
		};
	}

	private void initHolder() {
		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@SuppressWarnings("deprecation")
	private void initMediaPlayer() {
		// Registers this activity for all player callbacks; play needs mMediaPlayer to exist
		// before it calls setDataSource.
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
		} catch (Exception exception) {
		}
	}

	protected void onResume() {
		mPreview.setVisibility(View.VISIBLE);
		super.onResume();
	}

	protected void onPause() {
		// Runs first so the position is saved while the player still exists, before it is released
		// below.
		pause();
		if (mUri != null) {
			isNeedPlay = false;
			mPreview.setVisibility(View.INVISIBLE);
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
		btn_play.setVisibility(View.GONE);
		btn_replay.setVisibility(View.GONE);
		super.onPause();
	}

	/**
	 * Any orientation other than landscape, including undefined, is treated as portrait.
	 */
	private boolean isLandscape() {
		Configuration configuration = getResources().getConfiguration();
		int orientation = configuration.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			return true;
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			return false;
		return false;
	}

	/**
	 * Video dimensions are read only while still zero, so later calls reuse the first values; with
	 * either one zero no sizing is done.
	 */
	private void measureDefaultVideoSize(MediaPlayer mediaplayer) {
		if (mediaplayer != null) {
			if (mVideoWidth == 0)
				mVideoWidth = mediaplayer.getVideoWidth();
			if (mVideoHeight == 0)
				mVideoHeight = mediaplayer.getVideoHeight();
			if (mVideoWidth == 0 || mVideoHeight == 0)
				return;
			android.view.ViewGroup.LayoutParams layoutparams = default_video
				.getLayoutParams();
			// screenWidth and screenHeight are read in onCreate in either orientation, so landscape
			// takes the longer as width. Example: 1080x1920 screen, 1280x720 video gives a
			// landscape width of 1920 and height 1920*720/1280 = 1080.
			if (isLandscape()) {
				if (mVideoWidth == 0) {
					Toast.makeText(this, "\u89C6\u9891\u6570\u636E\u51FA\u9519",
						Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				layoutparams.width = Math.max(screenWidth, screenHeight);
				layoutparams.height = (layoutparams.width * mVideoHeight)
					/ mVideoWidth;
				int height = Math.min(screenWidth, screenHeight);
				// The surface keeps the video aspect at the shorter screen side: height 1080 with
				// 1280x720 video gives width 1080*1280/720 = 1920.
				holder.setFixedSize((height * mVideoWidth) / mVideoHeight, height);
			} else {
				if (mVideoWidth == 0) {
					Toast.makeText(this, "\u89C6\u9891\u6570\u636E\u51FA\u9519",
						Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				// Portrait uses the full screen width; with width 1080 and a 1280x720 video the
				// height is 1080*720/1280 = 607 after integer division.
				layoutparams.width = screenWidth;
				layoutparams.height = (layoutparams.width * mVideoHeight)
					/ mVideoWidth;
				holder.setFixedSize(layoutparams.width, layoutparams.height);
			}
			default_video.setLayoutParams(layoutparams);
		}
	}

	/**
	 * Marks the source as "hiscene" so setVideoUrl uses the URL directly without a lookup.
	 */
	public static void palyVideoWithUrl(Context context, String url) {
		Intent intent = new Intent(context, MySurfaceVideo.class);
		intent.putExtra("source", "hiscene");
		intent.putExtra("content", url);
		context.startActivity(intent);
	}

	private void setVideoUrl() {
		Intent intent = getIntent();
		final String source = intent.getStringExtra("source");
		final String content = intent.getStringExtra("content");
		if ("hiscene".equals(source)) {
			mUri = Uri.parse(content);
			play();
		} else {
			// Resolves the video address off the UI thread, then hands over to mHandler
			getUrlThread = new Thread(new Runnable() {

				public void run() {
					// A null or empty query counts as failure; otherwise VideoUrlTask runs on this
					// same thread and its result is used directly.
					String query = ResultToUrl.getInstance().getVideoUrl(source, content);
					if (query == null || query.length() == 0) {
						urlStatus = -1;
					} else {
						urlStatus = 1;
						VideoUrl videoUrl = (VideoUrl) (new VideoUrlTask())
							.execute(HisceneApi.getVideoUrl(),
								query);
						if (videoUrl == null) {
							urlStatus = -1;
						} else {
							if (videoUrl == null
								|| videoUrl.getRetCode() == null
								|| !videoUrl.getRetCode()
									.equals("0")) {
								urlStatus = -1;
							} else {
								String uri = videoUrl.getVideoUrl();
								urlStatus = 1;
								// mUri is set before the message is posted, so the handler's play
								// call sees it.
								mUri = Uri.parse(uri);
							}
						}
					}
					// Always posted, success or not; the handler checks urlStatus.
					mHandler.sendEmptyMessage(0);
				}
			});
			getUrlThread.start();
		}
	}

	/**
	 * Acts only from PAUSE, so a tap during loading or after completion does nothing here.
	 */
	protected void continuePlay() {
		if (state == VIDEO_STATE.PAUSE) {
			state = VIDEO_STATE.PLAYING;
			btn_play.setVisibility(View.GONE);
			mMediaPlayer.start();
		}
	}

	public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
	}

	public void onClick(View view) {
		// The id is looked up by name on each click; clicks on other views are ignored.
		int defaultVideoId = com.bradelix.utils.ResourceIdLookup.getResourceId(getPackageName(), "id",
			"default_video");
		if (view.getId() == defaultVideoId) {
			switch (state) {
			case PLAYING:
				pause();
				break;
			case PAUSE:
				continuePlay();
				break;
			case STOP:
				if (mUri != null)
					replay();
				break;
			default:
				break;
			}
		}
	}

	public void onCompletion(MediaPlayer mediaplayer) {
		// Reset so a later prepare does not seek into a finished video.
		curPosition = 0;
		btn_replay.setVisibility(View.VISIBLE);
		state = VIDEO_STATE.STOP;
	}

	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Sizes are recomputed because measureDefaultVideoSize branches on the current
		// orientation.
		if (mMediaPlayer != null)
			measureDefaultVideoSize(mMediaPlayer);
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Window.FEATURE_NO_TITLE must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initMediaPlayer();
		setContentView(com.bradelix.utils.ResourceIdLookup.getResourceId(getPackageName(), "layout",
			"hiscene_lay_video"));
		// The screen size is read once here, in whatever orientation the activity starts in.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mPreview = (SurfaceView) findViewById(com.bradelix.utils.ResourceIdLookup.getResourceId(
			getPackageName(), "id", "my_video"));
		default_video = (ImageView) findViewById(com.bradelix.utils.ResourceIdLookup.getResourceId(
			getPackageName(), "id", "default_video"));
		btn_play = (ImageView) findViewById(com.bradelix.utils.ResourceIdLookup.getResourceId(
			getPackageName(), "id", "btn_play"));
		btn_replay = (ImageView) findViewById(com.bradelix.utils.ResourceIdLookup.getResourceId(
			getPackageName(), "id", "btn_replay"));
		initHolder();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		// The activity closes on any player error; returning false also lets the player call
		// onCompletion.
		finish();
		return false;
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		measureDefaultVideoSize(mMediaPlayer);
		// The click listener is attached only after preparation, so taps during loading have no
		// effect.
		default_video.setOnClickListener(this);
		default_video.setImageBitmap(null);
		// If the video reports no size, nothing is started and the screen stays idle.
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			if (curPosition > 0)
				mMediaPlayer.seekTo(curPosition);
			if (isNeedPlay)
				mMediaPlayer.start();
			else
				btn_play.setVisibility(View.VISIBLE);
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing window focus pauses playback just as onPause does.
		if (!hasFocus)
			pause();
	}

	protected void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			state = VIDEO_STATE.PAUSE;
			curPosition = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();
			btn_play.setVisibility(View.VISIBLE);
		}
		// Also asks any running URL lookup thread to interrupt.
		if (getUrlThread != null)
			getUrlThread.interrupt();
	}

	protected void play() {
		// Binds the current holder; without a URI the method does nothing further.
		if (mMediaPlayer != null)
			mMediaPlayer.setDisplay(holder);
		if (mUri != null) {
			btn_play.setVisibility(View.GONE);
			btn_replay.setVisibility(View.GONE);
			try {
				mMediaPlayer.setDataSource(this, mUri);
				mMediaPlayer.prepareAsync();
			} catch (Exception exception) {
				Toast.makeText(this, "\u89C6\u9891\u6570\u636E\u51FA\u9519",
					Toast.LENGTH_SHORT).show();
				finish();
				exception.printStackTrace();
			}
			// Only stop enables btn_play again.
			btn_play.setEnabled(false);
		}
	}

	protected void replay() {
		btn_replay.setVisibility(View.GONE);
		state = VIDEO_STATE.PLAYING;
		// While playing, a replay rewinds; after completion, start plays the video again from the
		// beginning.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.seekTo(0);
		} else {
			btn_play.setVisibility(View.GONE);
			mMediaPlayer.start();
		}
	}

	protected void stop() {
		// Acts only while playing; the player is released, so play cannot be used until
		// surfaceCreated rebuilds it.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			btn_play.setEnabled(true);
			state = VIDEO_STATE.STOP;
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		// Keeps the latest holder so play binds the current surface.
		holder = surfaceholder;
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// Runs on every surface creation; after onPause released the player, it is rebuilt here
		// and the source is loaded or looked up again.
		holder = surfaceholder;
		if (mMediaPlayer == null)
			initMediaPlayer();
		setVideoUrl();
	}

	/**
	 * The player is released in onPause and onDestroy.
	 */
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

}
