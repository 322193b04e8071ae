/*
 * Checks Register against the local servers. A mobile sign-up logs in and passes the number to
 * VerifyMobileNum. There, the code the server sent is entered back, which earns the new-user gift
 * and leads to MyGiftActivity. An email sign-up for a taken account is refused, and switching
 * modes keeps each mode's text.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;

import local.server.AppServer;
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
public class RegisterTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/**
	 * mode is the id of the mode button. It is clicked before the fields are filled, so the text
	 * goes into that mode.
	 */
	private static Register register(int mode, String account, String password) {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		register.findViewById(mode).performClick();
		((EditText) register.findViewById(R.id.register_id)).setText(account);
		((EditText) register.findViewById(R.id.register_password)).setText(password);
		register.findViewById(R.id.register_btn).performClick();
		return register;
	}

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void registerByMobileThenVerifyItForTheNewUserGift() throws Exception {
		Register register = register(R.id.mobile_btn, "13900000001", "abcdef");
		Intent next = AppRun.nextStarted();
		assertEquals(VerifyMobileNum.class.getName(), next.getComponent().getClassName());
		// Register finishes itself, and the user is already logged in before the number is
		// verified.
		assertTrue(register.isFinishing() && YaopaiApp.getInstance().isLogin());

		VerifyMobileNum verify = Robolectric.buildActivity(VerifyMobileNum.class, next).setup().get();
		assertEquals("13900000001", ((EditText) verify.findViewById(R.id.login_phone)).getText().toString());
		verify.findViewById(R.id.send_code_btn).performClick();
		// AppServer.codeSentTo gives the code the server sent to that number, and it is non-null
		// once the send request has arrived.
		AppRun.until(() -> AppServer.codeSentTo("13900000001") != null);
		// The countdown's first tick is a looper message, which the server's answer may beat.
		AppRun.until(() -> ((TextView) verify.findViewById(R.id.send_code_btn)).getText().toString().startsWith("重新获取"));
		((EditText) verify.findViewById(R.id.code_edit)).setText(AppServer.codeSentTo("13900000001"));
		verify.findViewById(R.id.verify_btn).performClick();
		// The gift dialog shows after the server's answer to the code, so the test waits for it.
		AppRun.until(() -> verify.myDialog != null && verify.myDialog.isShowing());
		assertEquals("恭喜您获得新用户礼品：新用户咖啡券", ((TextView) verify.myDialog.findViewById(R.id.message)).getText().toString());
		// The next start after the dismiss is MyGiftActivity.
		verify.myDialog.dismiss();
		assertEquals(MyGiftActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	@Test
	public void emailModeKeepsEachModesTextAndReportsATakenAccount() throws Exception {
		Register register = register(R.id.email_btn, "demo@example.com", "123456");
		AppRun.until(() -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
		EditText account = (EditText) register.findViewById(R.id.register_id);
		register.findViewById(R.id.mobile_btn).performClick();
		// Mobile mode shows its own hint, and back in email mode the account typed earlier is
		// restored.
		assertEquals("输入11位手机号码", account.getHint().toString());
		register.findViewById(R.id.email_btn).performClick();
		assertEquals("demo@example.com", account.getText().toString());
	}
}
