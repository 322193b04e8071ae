/*
 * Exercises the home tab against the local servers, which start once per class. Cards and messages
 * load for the selected city, and a message opens WebViewActivity. A pull fetches the first page
 * again, a card opens its detail fragment, and back restores the home fragment. The second test
 * checks that asking for more cards repeatedly while a page loads adds that page only once. Both
 * tests change the server's activities list through reflection, so the second removes its
 * additions in finally to leave the data as the next test expects it.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.fragment.ActivityDetailFragment;
import com.prinotix.yaopai.activity.fragment.HomeFragment;
import com.prinotix.yaopai.json.data.City;
import com.prinotix.yaopai.view.MyImageScrollView;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void homeTabShowsMessagesAndCardsAndOpensThem() throws Exception {
		YaopaiApp.getInstance().curCity = JSON.parseObject("{\"id\":1,\"name\":\"北京\"}", City.class);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View home = ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentView();
		final ViewGroup cards = (ViewGroup) home.findViewById(R.id.content_layout);
		final ListView messages = (ListView) home.findViewById(R.id.msg_list);
		// Only the chosen city's cards.
		AppRun.until(() -> cards.getChildCount() == 1 && messages.getCount() == 2);
		assertEquals("春日摇拍节", ((TextView) cards.getChildAt(0).findViewById(R.id.activity_title)).getText().toString());

		home.findViewById(R.id.msg_layout_open).performClick();
		// The list is measured and laid out by hand at 480 by 400 so that it has child views;
		// without this, getChildAt(1) would return null.
		messages.measure(0, 0);
		messages.layout(0, 0, 480, 400);
		messages.performItemClick(messages.getChildAt(1), 1, 1);
		Intent web = shadowOf(YaopaiApp.getInstance()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("data").contains("积分商城上新"));
		home.findViewById(R.id.msg_layout_close).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.msg_layout_open).getVisibility());

		// Once all is loaded, a pull fetches page 0 again and shows a card added meanwhile.
		HomeFragmentActivity host = (HomeFragmentActivity) cards.getContext();
		final MyImageScrollView scroll = (MyImageScrollView) home.findViewById(R.id.my_scroll_view);
		((HomeFragment) host.getSupportFragmentManager().findFragmentById(R.id.home_host)).onMore();
		AppRun.until(() -> !scroll.isHasMore());
		// The list read here is the one the server answers from. The clone added next, with id 9,
		// therefore shows up on the next fetch without restarting anything.
		JSONArray activities = ReflectionHelpers.getField(Servers.start(), "activities");
		activities.add(((JSONObject) activities.getJSONObject(0).clone()).fluentPut("id", 9).fluentPut("name", "新春卡片"));
		long t = SystemClock.uptimeMillis();
		// A down at y 0, a move to y 1000 and an up, all with the same time, make a downward pull
		// on the scroll view.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
		AppRun.until(() -> cards.getChildCount() == 2);

		cards.getChildAt(1).performClick();
		AppRun.until(() -> host.getSupportFragmentManager().findFragmentById(R.id.home_host) instanceof ActivityDetailFragment);
		host.onBackPressed();
		AppRun.until(() -> host.getSupportFragmentManager().findFragmentById(R.id.home_host) instanceof HomeFragment);
	}

	@Test
	public void moreAskedAgainWhileAPageLoadsAddsItOnce() throws Exception {
		JSONArray activities = ReflectionHelpers.getField(Servers.start(), "activities");
		int seeded = activities.size();
		for (int i = 0; i < 12; i++)
			activities.add(((JSONObject) activities.getJSONObject(0).clone()).fluentPut("id", 100 + i).fluentPut("city", 3));
		try {
			YaopaiApp.getInstance().curCity = JSON.parseObject("{\"id\":3,\"name\":\"广州\"}", City.class);
			MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			final ViewGroup cards = (ViewGroup) ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentView().findViewById(R.id.content_layout);
			// Ten cards show at first, while the final count below is 12. So the first page holds
			// ten cards, and onMore has one more page of two to fetch.
			AppRun.until(() -> cards.getChildCount() == 10);
			HomeFragment home = (HomeFragment) ((HomeFragmentActivity) cards.getContext()).getSupportFragmentManager().findFragmentById(R.id.home_host);
			// Three calls in a row while the second page is still loading. If that page were added
			// more than once, the count would go past 12.
			home.onMore();
			home.onMore();
			home.onMore();
			AppRun.until(() -> cards.getChildCount() >= 12);
			// The pause and idle give any late duplicate answer time to arrive and be posted
			// before the exact count is checked.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(12, cards.getChildCount());
		} finally {
			// subList(seeded, size).clear() removes only the appended clones from the shared list.
			activities.subList(seeded, activities.size()).clear();
		}
	}
}
