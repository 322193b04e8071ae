/*
 * Keeps one static MediaPlayer for the current sound. prepareAsync replaces any earlier player and
 * starts loading in the background; the prepared listener then sets the flag that isPrepared
 * reads. All methods lock on the class, so a swap and a read never interleave.
 */
package com.bradelix.media;

import android.media.MediaPlayer;

/**
 * Prepares a recognised target's sound (resource type 10) ahead of its widget, which plays it
 * through getPlayer.
 */
public class AudioEngine {
	private static MediaPlayer player;
	private static boolean prepared;

	public static synchronized void prepareAsync(String url) {
		if (player != null) {
			// The earlier player is released before it is replaced, so only one player holds media
			// resources at a time.
			player.release();
		}
		prepared = false;
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// On a bad url the new player is released and dropped, so getPlayer returns null and
			// isPrepared false.
			player.release();
			player = null;
		}
	}

	public static synchronized MediaPlayer getPlayer() {
		return player;
	}

	public static synchronized boolean isPrepared() {
		return player != null && prepared;
	}
}
