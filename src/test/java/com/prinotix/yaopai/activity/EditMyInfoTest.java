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

import local.server.Servers;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

	/** The editor as the me tab opens it, with the user's info. */
	static EditMyInfoActivity openEditor() throws Exception {
		Net.login("demo@example.com", "123456");
		final MyFragmentActivity me = Robolectric.buildActivity(MyFragmentActivity.class).setup().get();
		Net.idleUntil(() -> "demo".equals(((TextView) me.findViewById(R.id.my_nickname)).getText().toString()));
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

		Net.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().contains("50"));
		JSONObject info = Net.info();
		assertEquals("张三", info.getString("name"));
		assertEquals(2, info.getInt("sex"));
		assertTrue(info.getString("photo"), info.getString("photo").startsWith("http://127.0.0.1:"));
		assertEquals(550, info.getInt("integration"));
	}
}
