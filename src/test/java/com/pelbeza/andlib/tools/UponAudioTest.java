/*
 * Tests UponAudio's static players: effects go through a shared SoundPool, and background music
 * uses a MediaPlayer per resource id. The FailingLoads shadow can make SoundPool loads fail. Every
 * ShadowMediaPlayer created is collected in players, so started() counts those in the STARTED
 * state. tearDown resets the flag and releases UponAudio, so static players and pools do not carry
 * over between tests.
 */
package com.pelbeza.andlib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = UponAudioTest.FailingLoads.class)
public class UponAudioTest {
	// Any file resource stands in for a sound; the shadows do not decode it.
	static final int RES = com.prinotix.yaopai.R.drawable.icon_small;
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Filled in creation order by the create listener; players.get(0) is the first MediaPlayer
	 * UponAudio made.
	 */
	List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		// Every source reports a 1000 ms duration with no preparation delay, so preparing
		// completes when the looper runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown() {
		FailingLoads.failing = false;
		UponAudio.release();
	}

	/** A SoundPool whose loads fail (return 0) while failing is set. */
	@Implements(SoundPool.class)
	public static class FailingLoads extends ShadowSoundPool {
		/**
		 * Static, so it applies to every shadowed pool, including one made after the flag is set.
		 */
		static boolean failing;

		@Implementation
		protected int load(Context context, int resId, int priority) {
			// 0 is SoundPool's failed-load sound id.
			return failing ? 0 : super.load(context, resId, priority);
		}
	}

	@Test
	public void effectThatFailsToLoadIsNotPlayed() {
		FailingLoads.failing = true;
		UponAudio.playEffect(context, RES);
		// The pool is a private static field, so it is read by reflection.
		SoundPool pool = ReflectionHelpers.getStaticField(UponAudio.class, "soundPool");
		assertFalse(shadowOf(pool).wasResourcePlayed(RES));
	}

	@Test
	public void effectsPlayOnAFreshPoolAfterRelease() {
		// Captured before release, so the pool that is released afterwards can be checked
		// separately from the new one.
		SoundPool released = ReflectionHelpers.getStaticField(UponAudio.class, "soundPool");
		UponAudio.preloadEffect(context, RES);
		UponAudio.release();
		UponAudio.playEffect(context, RES);
		SoundPool pool = ReflectionHelpers.getStaticField(UponAudio.class, "soundPool");
		assertFalse(shadowOf(released).wasResourcePlayed(RES));
		assertTrue(shadowOf(pool).wasResourcePlayed(RES));
	}

	@Test
	public void twoAsyncPlaysLoopOneTrackThatStops() {
		// Two asynchronous requests for one resource end with a single started player.
		UponAudio.playBkgMusicAsync(context, RES);
		UponAudio.playBkgMusicAsync(context, RES);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, started());
		// Stopping by resource id leaves no player started.
		UponAudio.stopBkgMusic(RES);
		assertEquals(0, started());
	}

	@Test
	public void musicPlaysAgainAfterStop() {
		UponAudio.playBkgMusicSync(context, RES);
		// Calls in a wrong state fail as on a device, through the error listener.
		players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		UponAudio.stopBkgMusic(RES);
		UponAudio.playBkgMusicSync(context, RES);
		shadowOf(Looper.getMainLooper()).idle();
		// resId2Player maps the resource id to its player, which is playing again after the stop.
		assertTrue(UponAudio.resId2Player.get(RES).isPlaying());
	}

	/**
	 * Counts the shadows whose state is STARTED.
	 */
	int started() {
		int n = 0;
		for (ShadowMediaPlayer player : players)
			if (player.getState() == ShadowMediaPlayer.State.STARTED)
				n++;
		return n;
	}
}
