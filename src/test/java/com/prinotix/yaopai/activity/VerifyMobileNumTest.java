/*
 * Runs the mobile verification screen through its refusals and its resend timer in one test. An
 * invalid number gets a dialog at once, and a valid number gets a code from the server. The send
 * button reads 重新获取 (get again) once 61 seconds of main-looper time pass, and a wrong code ends in
 * a 验证码错误 (wrong code) toast.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.prinotix.yaopai.R;

import java.time.Duration;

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
public class VerifyMobileNumTest {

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
	public void badNumberOrCodeIsRefusedAndTheCodeCanBeAskedAgainAfterAMinute() throws Exception {
		VerifyMobileNum verify = Robolectric.buildActivity(VerifyMobileNum.class).setup().get();
		EditText phone = (EditText) verify.findViewById(R.id.login_phone);
		TextView send = (TextView) verify.findViewById(R.id.send_code_btn);
		phone.setText("12345678901");
		send.performClick();
		// This is read right after the click with no waiting, so the refusal is expected to happen
		// synchronously, before any request is sent.
		assertEquals("请输入正确的手机号码", ((TextView) verify.myDialog.findViewById(R.id.message)).getText().toString());

		phone.setText("13700000002");
		send.performClick();
		AppRun.until(() -> AppServer.codeSentTo("13700000002") != null);
		// Idling the main looper for 61 seconds moves the screen's countdown past one minute
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", send.getText().toString());

		((EditText) verify.findViewById(R.id.code_edit)).setText("000000");
		verify.findViewById(R.id.verify_btn).performClick();
		AppRun.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}
}
