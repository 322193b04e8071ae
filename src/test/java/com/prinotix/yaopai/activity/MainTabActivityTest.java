package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TabHost;

import com.prinotix.yaopai.view.NewUesrDialog;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void firstLaunchShowsFiveTabsAndTheNewUserGift() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, host.getTabWidget().getTabCount());
		AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof NewUesrDialog);
		for (int i = 4; i >= 0; i--) {
			host.getTabWidget().getChildAt(i).performClick();
			System.out.println("DBG tab " + i + " " + host.getCurrentTab() + " " + host.getCurrentView().getContext());
		}
	}
}
