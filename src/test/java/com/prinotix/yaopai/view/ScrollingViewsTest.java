/*
 * Drives custom scrolling views with hand-made touch events and direct scroll calls, all under the
 * base Application. touch sends one event at x 10 and the given y, using the current uptime. The
 * tests check four things: MyLinearLayout follows a downward drag, TopImageScrollView ignores a
 * drag when not at the top, TopImageMoreListView asks for more only once per page, and
 * TextCarouselView's handler is empty after its screen is destroyed.
 */
package com.prinotix.yaopai.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.prinotix.yaopai.json.data.ScrollMsg;
import com.prinotix.yaopai.view.listview.TopImageMoreListView;
import com.prinotix.yaopai.view.listview.TopImageScrollView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollingViewsTest {

	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void myLinearLayoutFollowsADragDown() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MyLinearLayout layout = new MyLinearLayout(activity, null);
		// The layout is built in code, not inflated, so onFinishInflate is called by hand.
		layout.onFinishInflate();
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView iv1 = new ImageView(activity);
		RelativeLayout iv2 = new RelativeLayout(activity);
		layout.addView(iv1, new LinearLayout.LayoutParams(480, 300));
		layout.addView(iv2, new LinearLayout.LayoutParams(480, 200));
		layout.setIv1(iv1);
		layout.setIv2(iv2);
		// Measuring and laying out at 480 by 800 gives the children real bounds before the drag:
		// iv1 spans 0 to 300, and iv2 starts at 300.
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, 800);
		touch(layout, MotionEvent.ACTION_DOWN, 100);
		touch(layout, MotionEvent.ACTION_MOVE, 350);
		// 250 px of finger move pulls the lower view 100 px down, and the upper one stretches.
		assertEquals(400, iv2.getTop());
		// iv1's height follows iv2's top: 300 plus the same 100 px.
		assertEquals(400, iv1.getHeight());
	}

	@Test
	public void topImageScrollViewStretchesOnlyWhenScrolledToTheTop() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		TopImageScrollView scroll = new TopImageScrollView(activity);
		View page = new View(activity);
		page.setLayoutParams(new LinearLayout.LayoutParams(480, 3000));
		scroll.addView(page);
		activity.setContentView(scroll, new ViewGroup.LayoutParams(480, 800));
		// Idling runs the layout pass, so the scroll view has a height before it is scrolled.
		shadowOf(Looper.getMainLooper()).idle();
		// At 1000 px down, the 300 px finger move below must leave the top image's height
		// unchanged.
		scroll.scrollTo(0, 1000);
		int height = scroll.getImgView().getLayoutParams().height;
		touch(scroll, MotionEvent.ACTION_DOWN, 100);
		touch(scroll, MotionEvent.ACTION_MOVE, 400);
		assertEquals(height, scroll.getImgView().getLayoutParams().height);
	}

	@Test
	public void topImageMoreListViewAsksOnceForAPageStillLoading() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		TopImageMoreListView list = new TopImageMoreListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[30]));
		final int[] asked = { 0 };
		list.setMoreListener(() -> asked[0]++);
		// Header, 30 rows and footer: the footer shows, the list moves up a little, then down again.
		list.onScroll(list, 20, 12, 32);
		list.onScroll(list, 18, 12, 32);
		list.onScroll(list, 20, 12, 32);
		assertEquals(1, asked[0]);
	}

	@Test
	public void textCarouselStopsWithItsScreen() throws Exception {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		TextCarouselView carousel = new TextCarouselView(screen.get(), null);
		screen.get().setContentView(carousel);
		carousel.setTexts(Arrays.asList(JSON.parseObject("{\"title\":\"春日摇拍节开始啦\"}", ScrollMsg.class),
				JSON.parseObject("{\"title\":\"积分兑换上新\"}", ScrollMsg.class)));
		// The handler is taken before the screen is destroyed so its queue can still be checked
		// afterwards.
		Handler ticks = ReflectionHelpers.getField(carousel, "mHanlder");
		screen.pause().stop().destroy();
		Thread.sleep(2500);
		assertFalse(ticks.hasMessages(0) || ticks.hasMessages(1));
	}
}
