/*
 * Checks the city picker from its two entry paths. From the guide, the chosen city is stored and
 * the main tabs open. From the check-in tab, the new city shows on both tabs after returning.
 * choose builds the picker from a given intent, expects a three-row list from the server, clicks
 * one row and requires the picker to finish. The second test pauses the main tabs around the pick
 * and resumes them afterwards, so the tabs see the change through their resume path.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.json.data.City;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** Picks a city in the list the intent opens, once the list has come from the server. */
	private static SelectCityActivity choose(Intent intent, int position) throws Exception {
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.activity_select_city_lv);
		// Three is the number of cities the server's list must hold. The positions used below give
		// 广州 (Guangzhou) for 2 and 上海 (Shanghai) for 1.
		AppRun.until(() -> list.getCount() == 3);
		list.performItemClick(null, position, position);
		assertTrue(select.isFinishing());
		return select;
	}

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void firstChoiceIsStoredAndOpensTheMainTab() throws Exception {
		choose(new Intent(YaopaiApp.getInstance(), SelectCityActivity.class).putExtra("fromActivity", GuideActivity.class.getName()), 2);
		assertEquals(MainTabActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// Clearing curCity makes getCityInfoBySharedPreferences read the stored choice back, so
		// the name check proves the pick was persisted and not just held in memory.
		YaopaiApp.getInstance().curCity = null;
		assertTrue(YaopaiApp.getInstance().getCityInfoBySharedPreferences());
		assertEquals("广州", YaopaiApp.getInstance().curCity.getName());
	}

	@Test
	public void changeFromTheCheckInTabRefreshesBothTabs() throws Exception {
		// The tabs start on 北京 (Beijing, id 1), whose check-in list has two entries, so the later
		// drop to zero shows that the switch took effect.
		YaopaiApp.getInstance().curCity = JSON.parseObject("{\"id\":1,\"name\":\"北京\"}", City.class);
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(1).performClick();
		final ListView checkIns = (ListView) tabs.getCurrentView().findViewById(R.id.gift_list);
		// Only data rows are counted: the list's header and footer views are subtracted from
		// getCount.
		AppRun.until(() -> checkIns.getCount() - checkIns.getHeaderViewsCount() - checkIns.getFooterViewsCount() == 2);
		tabs.getCurrentView().findViewById(R.id.city_btn).performClick();
		Intent select = AppRun.nextStarted();
		// The main tabs are paused while the picker is in front and resumed after it finishes, as
		// they would be when the picker covers them.
		main.pause();
		choose(select, 1);
		main.resume();
		assertEquals("上海", ((TextView) tabs.getCurrentView().findViewById(R.id.city_btn)).getText().toString());
		// 上海 has no check-in activity and one card.
		AppRun.until(() -> checkIns.getCount() - checkIns.getHeaderViewsCount() - checkIns.getFooterViewsCount() == 0);
		tabs.getTabWidget().getChildAt(0).performClick();
		assertEquals("上海", ((TextView) tabs.getCurrentView().findViewById(R.id.city_btn)).getText().toString());
		final ViewGroup cards = (ViewGroup) tabs.getCurrentView().findViewById(R.id.content_layout);
		AppRun.until(() -> cards.getChildCount() == 1
				&& "外滩寻宝".equals(((TextView) cards.getChildAt(0).findViewById(R.id.activity_title)).getText().toString()));
	}
}
