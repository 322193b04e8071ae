/*
 * Checks the me tab's MyFragmentActivity against the local servers. After login, the fragment in
 * R.id.fragment_container switches from the login form, MyFragment, to the profile,
 * MyInfoFragment, and it switches back after sign-out. A saved session that the server does not
 * know also ends on the form.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.fragment.MyFragment;
import com.prinotix.yaopai.activity.fragment.MyInfoFragment;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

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

	/**
	 * Returns the class of the fragment now in the container, which the tests compare to tell the
	 * form from the profile.
	 */
	static Class<?> shown(MyFragmentActivity me) {
		return me.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
	}

	@Test
	public void loginShowsProfileAndSignOutShowsForm() throws Exception {
		// Cleared first, so the later equality can only hold if logging in set the push alias.
		JPushInterface.alias = null;
		final MyFragmentActivity me = Robolectric.buildActivity(MyFragmentActivity.class).setup().get();
		assertEquals(MyFragment.class, shown(me));
		((TextView) me.findViewById(R.id.login_email)).setText("demo@example.com");
		((TextView) me.findViewById(R.id.login_password)).setText("123456");
		me.findViewById(R.id.login_btn).performClick();
		// Also waits for the integral count, since the profile fragment can show before the user's
		// info has filled it.
		AppRun.until(() -> shown(me) == MyInfoFragment.class
				&& "500".equals(((TextView) me.findViewById(R.id.my_integral_num)).getText().toString()));
		assertEquals("demo", ((TextView) me.findViewById(R.id.my_nickname)).getText().toString());
		assertEquals("push alias from the user's info", YaopaiApp.deviceInfo, JPushInterface.alias);

		me.findViewById(R.id.logout_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		AppRun.until(() -> shown(me) == MyFragment.class);
		assertFalse(YaopaiApp.getInstance().isLogin());
	}

	@Test
	public void goneSessionReturnsToLoginForm() throws Exception {
		YaopaiApp.SID_VALUE = "no-such-session";
		YaopaiApp.EMAIL_VALUE = "demo@example.com";
		// The saved session is read when the activity starts; the form then ends up prefilled with
		// the saved account.
		YaopaiApp.getInstance().saveUesrLoginInfo(YaopaiApp.SID_VALUE, YaopaiApp.EMAIL_VALUE);
		final MyFragmentActivity me = Robolectric.buildActivity(MyFragmentActivity.class).setup().get();
		AppRun.until(() -> shown(me) == MyFragment.class);
		assertEquals("demo@example.com", ((TextView) me.findViewById(R.id.login_email)).getText().toString());
	}
}
