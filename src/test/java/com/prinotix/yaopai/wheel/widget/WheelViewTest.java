/*
 * Checks WheelView's change notifications and drag selection on a three-item wheel with five
 * visible rows. Each notification appends the old index, the new index and a space to changes, so
 * the final string lists every change in order.
 */
package com.prinotix.yaopai.wheel.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {
	final StringBuilder changes = new StringBuilder();

	@Test
	public void everySetNotifiesAndDraggingOneItemDownSelectsThePrevious() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		new FrameLayout(RuntimeEnvironment.getApplication()).addView(wheel);
		wheel.setVisibleItems(5);
		wheel.setAdapter(new ArrayWheelAdapter<String>(new ArrayList<String>(Arrays.asList("a", "b", "c"))));
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.append(oldValue).append(newValue).append(' ');
			}
		});
		// restoring the saved index 0 on a new wheel must still fill the dependent wheels
		wheel.setCurrentItem(0);
		// Index 9 is past the three items and lands on the last one, c, notifying 0 to 2.
		wheel.setCurrentItem(9);
		assertEquals("c", wheel.getCurrentText());

		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
		// Five rows are visible, so one item's height is a fifth of the measured height. A drag of
		// exactly that distance moves the wheel by one item.
		int itemHeight = wheel.getMeasuredHeight() / 5;
		drag(wheel, 200, 200 + itemHeight);
		assertEquals(1, wheel.getCurrentItem());
		// "00" is setting the already current 0, which still notifies, "02" is the clamped set,
		// and "21" is the drag from c back to b.
		assertEquals("00 02 21 ", changes.toString());
	}

	/**
	 * drag sends DOWN at fromY, then MOVE and UP at toY, straight to onTouchEvent, and recycles
	 * each event after use.
	 */
	static void drag(View v, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			MotionEvent ev = MotionEvent.obtain(now, now, action, 10, action == MotionEvent.ACTION_DOWN ? fromY : toY, 0);
			v.onTouchEvent(ev);
			ev.recycle();
		}
	}
}
