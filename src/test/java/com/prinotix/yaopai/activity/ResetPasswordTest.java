/*
 * Drives the password reset screen through one SMS reset. A code is requested for a mobile number,
 * then the form is sent three times and the dialog is read after each one. fill types the code and
 * both password fields and clicks save. dialog returns the message of the screen's myDialog once
 * it is showing. The order is: a wrong code, then the real code (from AppServer.codeSentTo for the
 * same number) with mismatched passwords, then a matching pair. The servers run for the whole
 * class, and each test begins with AppRun.freshProcess.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.prinotix.yaopai.R;

import local.server.AppServer;
import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	private static void fill(ResetPassword reset, String code, String password, String again) {
		((EditText) reset.findViewById(R.id.reset_code)).setText(code);
		((EditText) reset.findViewById(R.id.newpassword)).setText(password);
		((EditText) reset.findViewById(R.id.newpassword1)).setText(again);
		reset.findViewById(R.id.save_btn).performClick();
	}

	private static String dialog(ResetPassword reset) throws Exception {
		AppRun.until(() -> reset.myDialog != null && reset.myDialog.isShowing());
		return ((TextView) reset.myDialog.findViewById(R.id.message)).getText().toString();
	}

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void codeBySmsSetsTheNewPassword() throws Exception {
		ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
		((EditText) reset.findViewById(R.id.reset_email)).setText("13800000000");
		reset.findViewById(R.id.send_code_btn).performClick();
		AppRun.until(() -> "短信已发送至您的手机，请根据提示来重置密码。".equals(ShadowToast.getTextOfLatestToast()));

		fill(reset, "000000", "654321", "654321");
		assertEquals("验证码错误", dialog(reset));
		// The wrong-code dialog is dismissed so that the next dialog call waits for a dialog to
		// show again instead of reading this one.
		reset.myDialog.dismiss();
		fill(reset, AppServer.codeSentTo("13800000000"), "654321", "65432");
		assertEquals("两次输入的密码不一致", dialog(reset));
		fill(reset, AppServer.codeSentTo("13800000000"), "654321", "654321");
		// The mismatch dialog was never dismissed, so it stays showing with its old text. The
		// comparison itself is therefore the waiting condition, and it holds only once the success
		// text arrives.
		AppRun.until(() -> "密码修改成功".equals(dialog(reset)));
		reset.myDialog.findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(reset.isFinishing());
	}
}
