/*
 * Drives the guide pager in a Robolectric activity. It jumps to page index 3 and fakes a short
 * leftward drag. Then, through the app's shadow, it checks that exactly one start, of
 * SelectCityActivity, was recorded and that the guide finishes itself.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void swipeLeftOnLastPageOpensCitySelectionOnce() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
		pager.setCurrentItem(3, false);
		// Runs the main looper's pending tasks so the page jump has settled before any touch
		// arrives.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2;
		// x == 300 marks the first event as ACTION_DOWN. Each later event comes 10 ms after the
		// one before, so the drag moves 22 px left in 30 ms.
		for (float x : new float[] { 300, 298, 280, 278 })
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));

		assertEquals(SelectCityActivity.class.getName(),
				shadowOf(YaopaiApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
		// A second read that is null shows the swipe did not start the screen twice.
		assertNull(shadowOf(YaopaiApp.getInstance()).getNextStartedActivity());
		assertTrue(guide.isFinishing());
	}
}
