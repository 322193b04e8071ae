package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.view.MyLoadingView;

import local.server.Servers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditMyInfoTest {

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

	@After
	public void closeLoading() {
		MyLoadingView.cancelDialog();
	}

	/** The editor as the me tab opens it, with the user's info. */
	static EditMyInfoActivity openEditor() throws Exception {
		Net.login("demo@example.com", "123456");
		final MyFragmentActivity me = Robolectric.buildActivity(MyFragmentActivity.class).setup().get();
		AppRun.until(() -> "demo".equals(((TextView) me.findViewById(R.id.my_nickname)).getText().toString()));
		me.findViewById(R.id.user_info_layout).performClick();
		Intent edit = shadowOf(me).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(EditMyInfoActivity.class, edit).setup().get();
	}

	@Test
	public void croppedPhotoNameAndSexAreSaved() throws Exception {
		EditMyInfoActivity editor = openEditor();
		((TextView) editor.findViewById(R.id.my_name)).setText("张三");
		editor.findViewById(R.id.my_sex).performClick();
		editor.findViewById(R.id.prompt_female).performClick();
		editor.findViewById(R.id.album_button).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(editor).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(121, 123, Bitmap.Config.ARGB_8888)));
		editor.findViewById(R.id.save_btn).performClick();

		AppRun.until(() -> Net.dialogText().contains("50"));
		JSONObject info = Net.info();
		assertEquals("张三", info.getString("name"));
		assertEquals(2, info.getInt("sex"));
		assertTrue(info.getString("photo"), info.getString("photo").startsWith("http://127.0.0.1:"));
		assertEquals(550, info.getInt("integration"));
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		EditMyInfoActivity editor = openEditor();
		editor.findViewById(R.id.change_password).performClick();
		final ChangePassword change = Robolectric.buildActivity(ChangePassword.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		((TextView) change.findViewById(R.id.old_password)).setText("wrong-one");
		((TextView) change.findViewById(R.id.new_password1)).setText("654321");
		((TextView) change.findViewById(R.id.new_password2)).setText("654321");
		change.findViewById(R.id.save_btn).performClick();
		AppRun.until(() -> "原密码错误".equals(Net.dialogText()));

		((TextView) change.findViewById(R.id.old_password)).setText("123456");
		change.findViewById(R.id.save_btn).performClick();
		AppRun.until(change::isFinishing);
		Net.login("demo@example.com", "654321");
	}
}
