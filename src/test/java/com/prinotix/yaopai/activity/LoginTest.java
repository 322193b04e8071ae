/*
 * Checks the Login screen against the local servers. Reached from the new-user gift dialog, a
 * login succeeds, finishes the screen and loads the user's info. A malformed account or a wrong
 * password leaves the form open and the app logged out.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.core.InfoModel;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * Builds a Login from the given intent, fills both fields and clicks login. The toast shadow
	 * is reset first, so the latest toast can only come from this click.
	 */
	private static Login submit(Intent intent, String account, String password) throws Exception {
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_email)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void loginFromTheNewUserGiftKeepsTheSessionAndInfo() throws Exception {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof NewUesrDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_login).performClick();

		// The intent started by the dialog's login button is reused, so the Login screen gets
		// whatever extras the dialog put in it.
		Login login = submit(AppRun.nextStarted(), "13800000000", "123456");
		AppRun.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isFinishing());
		assertTrue(YaopaiApp.getInstance().isLogin());
		assertEquals("演示用户", InfoModel.getInstance().getInfoJson().getString("name"));
	}

	@Test
	public void badAccountOrPasswordKeepsTheForm() throws Exception {
		Login login = submit(new Intent(), "demo", "123456");
		// Checked at once, with no wait: "demo" is rejected straight away, while the wrong
		// password below needs the server's answer.
		assertEquals("请输入有效的用户名或密码", ShadowToast.getTextOfLatestToast());
		login = submit(new Intent(), "demo@example.com", "654321");
		AppRun.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(YaopaiApp.getInstance().isLogin());
	}
}
