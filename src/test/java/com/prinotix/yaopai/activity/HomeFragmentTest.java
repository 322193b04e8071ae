package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.fragment.ActivityDetailFragment;
import com.prinotix.yaopai.activity.fragment.HomeFragment;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View home = ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentView();
		final ViewGroup cards = (ViewGroup) home.findViewById(R.id.content_layout);
		final ListView messages = (ListView) home.findViewById(R.id.msg_list);
		AppRun.until(() -> cards.getChildCount() == 2 && messages.getCount() == 2);
		assertEquals("春日摇拍节", ((TextView) cards.getChildAt(0).findViewById(R.id.activity_title)).getText().toString());

		home.findViewById(R.id.msg_layout_open).performClick();
		messages.measure(0, 0);
		messages.layout(0, 0, 480, 400);
		messages.performItemClick(messages.getChildAt(1), 1, 1);
		Intent web = shadowOf(YaopaiApp.getInstance()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("data").contains("积分商城上新"));

		cards.getChildAt(1).performClick();
		HomeFragmentActivity host = (HomeFragmentActivity) cards.getContext();
		AppRun.until(() -> host.getSupportFragmentManager().findFragmentById(R.id.home_host) instanceof ActivityDetailFragment);
		host.onBackPressed();
		AppRun.until(() -> host.getSupportFragmentManager().findFragmentById(R.id.home_host) instanceof HomeFragment);
	}
}
