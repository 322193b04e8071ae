package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;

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
		YaopaiApp.getInstance().curCity = null;
		assertTrue(YaopaiApp.getInstance().getCityInfoBySharedPreferences());
		assertEquals("广州", YaopaiApp.getInstance().curCity.getName());
	}

	@Test
	public void changeFromTheCheckInTabRefreshesBothTabs() throws Exception {
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(1).performClick();
		tabs.getCurrentView().findViewById(R.id.city_btn).performClick();
		Intent select = AppRun.nextStarted();
		main.pause();
		choose(select, 2);
		main.resume();
		assertEquals("广州", ((TextView) tabs.getCurrentView().findViewById(R.id.city_btn)).getText().toString());
		tabs.getTabWidget().getChildAt(0).performClick();
		assertEquals("广州", ((TextView) tabs.getCurrentView().findViewById(R.id.city_btn)).getText().toString());
	}
}
