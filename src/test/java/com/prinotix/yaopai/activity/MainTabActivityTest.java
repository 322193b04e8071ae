/*
 * Checks MainTabActivity's five tabs and its AR button, with the local servers started once per
 * class. The first test checks the new-message mark and the new-user gift dialog, then clicks the
 * tabs in turn and checks that each shows its content. The second walks the AR button through its
 * checks: no back camera, then mock locations allowed, then a return from the settings screen that
 * lands on the AR tab.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.view.NewUesrDialog;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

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

	/**
	 * Returns the text of the R.id.message view in the most recent dialog. It throws a null
	 * pointer exception when no dialog has been shown.
	 */
	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void firstLaunchShowsTheGiftAndEveryTabOpens() throws Exception {
		// Saved before the activity is built, so the fifth tab's new-message icon is visible from
		// the first layout.
		YaopaiApp.getInstance().sharedPreferencesUtil.saveBoolean("hasNewMessage", true);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals(View.VISIBLE, tabs.getTabWidget().getChildAt(4).findViewById(R.id.new_message_icon).getVisibility());
		AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof NewUesrDialog);
		assertEquals("新用户验证手机即送咖啡优惠券一张！", dialogMessage());

		// Content ids by tab index; 0 means only the tab's own view is checked. Tab 2 is left out
		// of the click order, and the second test shows the AR button reaching it.
		int[] content = { R.id.home_host, R.id.check_in_host, 0, 0, 0 };
		for (int i : new int[] { 1, 3, 4, 0 }) {
			tabs.getTabWidget().getChildAt(i).performClick();
			assertEquals(i, tabs.getCurrentTab());
			assertNotNull(content[i] == 0 ? tabs.getCurrentView() : tabs.getCurrentView().findViewById(content[i]));
		}
	}

	@Test
	public void arButtonChecksTheCameraAndMockLocations() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View arButton = main.findViewById(R.id.ar_home);
		arButton.performClick();
		assertEquals("您的设备没有后置摄像头", dialogMessage());

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// With one back-facing camera registered, the camera check passes and the mock-location
		// check comes next.
		ShadowCamera.addCameraInfo(0, back);
		Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
		arButton.performClick();
		assertEquals("检测到设备开启[允许模拟位置]。必须关闭才能继续使用示例应用，现在去设置吗？", dialogMessage());

		// Mock locations are turned off before OK, so the check passes when the settings screen
		// returns.
		Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(2, tabs.getCurrentTab());
		View arTab = tabs.getCurrentView();
		assertEquals(View.GONE, arButton.getVisibility());
		main.setSelectTab(-1);
		assertEquals(View.VISIBLE, arButton.getVisibility());
		AppRun.stopAnimations(arTab);
	}
}
