/*
 * Checks NotificationMessage against the local servers. After a login, the list shows the two
 * messages newest first and clears the new-message mark. The back button of a screen opened from a
 * push goes to the main tab while that tab is running, and to Welcome once it is stopped.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessageTest {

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
		// the main tab's loading spinner turns forever: frames run only as the clock is advanced
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void messagesListNewestFirstAndClearTheMark() throws Exception {
		// The flag is saved after login so that the test can see the screen clear it.
		Net.login("demo@example.com", "123456");
		YaopaiApp.getInstance().sharedPreferencesUtil.saveBoolean("hasNewMessage", true);
		NotificationMessage messages = Robolectric.buildActivity(NotificationMessage.class).setup().get();
		final ListView list = (ListView) messages.findViewById(R.id.msg_list);
		// Two data rows besides the headers and footers.
		AppRun.until(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2 + list.getFooterViewsCount());
		// getView with no recycled view builds the first data row even without a layout pass.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("积分到账", ((TextView) row.findViewById(R.id.msg_title)).getText().toString());
		assertEquals("2015-03-02 09:30", ((TextView) row.findViewById(R.id.date_title)).getText().toString());
		assertFalse(YaopaiApp.getInstance().isHasNewNotification());
	}

	@Test
	public void backFromAPushGoesToTheMainTabOrTheStart() throws Exception {
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		// isFromNotiFy marks the screen as opened from a push; both presses below use this same
		// intent.
		Intent push = new Intent().putExtra("isFromNotiFy", true);
		Robolectric.buildActivity(NotificationMessage.class, push).setup().get().findViewById(R.id.back_btn).performClick();
		assertEquals(MainTabActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

		// The main tab's state is the only difference between the two presses; stopped now, it is
		// no longer where back leads.
		main.pause().stop();
		Robolectric.buildActivity(NotificationMessage.class, push).setup().get().onBackPressed();
		assertEquals(Welcome.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}
}
