/*
 * Test helpers shared by the activity tests. freshProcess resets static singletons and marks the
 * SD card mounted before each test. until pumps the main looper while other threads such as the
 * loopback servers answer, and nextStarted builds on it to wait for the application's next started
 * activity. stopAnimations cancels view animations so none outlive a test.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.util.DBInstance;
import com.prinotix.yaopai.util.LocationUtils;
import com.prinotix.yaopai.view.MyLoadingView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Lets the main looper and the loopback servers run while a test waits for the app. */
final class AppRun {

	private AppRun() {
	}

	/**
	 * Static state as a new process has it (Robolectric keeps statics from test to test), with an SD
	 * card in.
	 */
	static void freshProcess() {
		MyLoadingView.setInstance(null);
		InfoModel.setInstance(null);
		HiSceneARFragment.setInstance(null);
		MyFragmentActivity.instance = null;
		YaopaiApp.inArFragment = false;
		ReflectionHelpers.setStaticField(MainTabActivity.class, "instance", null);
		ReflectionHelpers.setStaticField(DBInstance.class, "metroStationDb", null);
		LocationUtils.getInstance().setOnLocationListener(null);
		// Every test sees a mounted card, whatever state a previous test left.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		boolean met = false;
		// The condition is checked before each round, so one that already holds costs nothing. At
		// most 400 rounds of 50 ms looper time give 20 s of simulated time, with at least 4 s of
		// real sleep, before the assertion fails.
		for (int i = 0; i < 400 && !(met = condition.call()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep lets background threads, such as the servers and network callbacks,
			// make progress between looper passes.
			Thread.sleep(10);
		}
		assertTrue("timed out", met);
	}

	/** Ends the views' animations (an endless one would keep the looper busy in later tests). */
	static void stopAnimations(View view) {
		if (view.getAnimation() != null)
			view.getAnimation().cancel();
		// The loop recurses into children only for view groups; a plain view stops after its own
		// animation.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			stopAnimations(((ViewGroup) view).getChildAt(i));
	}

	/** The next activity the app starts, waiting for it. */
	static Intent nextStarted() throws Exception {
		// A one-element array lets the lambda store the intent it pops, because a lambda cannot
		// assign a local variable.
		final Intent[] next = { null };
		// getNextStartedActivity consumes the intent, so the value is captured by the same call
		// that finds it.
		until(() -> (next[0] = shadowOf(YaopaiApp.getInstance()).getNextStartedActivity()) != null);
		return next[0];
	}
}
