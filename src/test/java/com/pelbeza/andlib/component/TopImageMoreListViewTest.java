/*
 * Checks TopImageMoreListView's stretchy header. Dragging grows the height of the background view,
 * but only once that view has been handed over with setBgView. setUp puts a 100-high view in the
 * header, attaches the list to an activity and idles the looper so layout is done before any
 * touch. touch sends events through dispatchTouchEvent, so the list's whole dispatch path runs.
 */
package com.pelbeza.andlib.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopImageMoreListViewTest {
	TopImageMoreListView list;
	View bg;

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RelativeLayout header = new RelativeLayout(activity);
		bg = new View(activity);
		header.addView(bg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100));
		list = new TopImageMoreListView(activity, header);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		activity.setContentView(list);
		// Completes the layout pass, so the header has measured sizes when the drag starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void touchWithoutBackgroundViewOnlyScrolls() {
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 250);
		touch(MotionEvent.ACTION_UP, 250);
		// With no background view set, the same drag leaves the view at its original 100.
		assertEquals(100, bg.getLayoutParams().height);
	}

	@Test
	public void dragOnHeaderStretchesBackgroundView() {
		list.setBgView(bg);
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 250);
		// the bottom follows the finger at 2/5: 100 + 250 / 2.5
		assertEquals(200, bg.getLayoutParams().height);
	}

	/**
	 * Uses dispatchTouchEvent rather than onTouchEvent, so any interception in the list also runs.
	 */
	void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, 10, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
