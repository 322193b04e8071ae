package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prinotix.yaopai.YaopaiApp;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Lets the main looper and the loopback servers run while a test waits for the app. */
final class AppRun {

	private AppRun() {
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		boolean met = false;
		for (int i = 0; i < 400 && !(met = condition.call()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue("timed out", met);
	}

	/** The next activity the app starts, waiting for it. */
	static Intent nextStarted() throws Exception {
		final Intent[] next = { null };
		until(() -> (next[0] = shadowOf(YaopaiApp.getInstance()).getNextStartedActivity()) != null);
		return next[0];
	}
}
