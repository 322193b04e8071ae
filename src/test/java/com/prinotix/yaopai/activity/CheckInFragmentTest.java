/*
 * Opens the main tab screen against the loopback servers, switches to the second tab, and checks
 * its list of check-in activities. It verifies the row texts, the ribbon drawn on an ended
 * activity, and that tapping a row puts an ActivityDetailFragment into the tab's check_in_host
 * container.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.fragment.ActivityDetailFragment;
import com.prinotix.yaopai.json.data.City;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckInFragmentTest {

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
	public void checkInTabListsRegActivitiesWithRibbonsAndOpensOne() throws Exception {
		// The current city is replaced by a parsed City with id 1 before the main screen is built,
		// since freshProcess leaves it as earlier tests set it.
		YaopaiApp.getInstance().curCity = JSON.parseObject("{\"id\":1,\"name\":\"北京\"}", City.class);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(1).performClick();
		final ListView list = (ListView) tabs.getCurrentView().findViewById(R.id.gift_list);
		// Header and footer views are subtracted so only data rows count. The rows come from the
		// servers, so the test waits for exactly two.
		AppRun.until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

		// Adapter position headers+1 is the second data row. Building its view directly gives a
		// row to inspect whether or not it is on screen.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("冬季签到", ((TextView) row.findViewById(R.id.gift_title)).getText().toString());
		assertEquals("签到送礼：5积分", ((TextView) row.findViewById(R.id.activity_gift)).getText().toString());
		// getCreatedFromResId reports which drawable resource the mark image's background was made
		// from.
		assertEquals(R.drawable.end_ribbon, shadowOf(row.findViewById(R.id.mark_img).getBackground()).getCreatedFromResId());

		// The position given is the first data row's. The tab's host activity is reached through
		// the list's context.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		final CheckInFragmentActivity host = (CheckInFragmentActivity) list.getContext();
		// The detail fragment appears in check_in_host later, so the test waits for it.
		AppRun.until(() -> host.getSupportFragmentManager().findFragmentById(R.id.check_in_host) instanceof ActivityDetailFragment);
	}
}
