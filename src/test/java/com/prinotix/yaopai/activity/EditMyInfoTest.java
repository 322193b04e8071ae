/*
 * Drives the profile editor against the loopback servers, reached as a user would: logging in,
 * opening the me screen and tapping the user info area. The tests save a cropped album photo
 * together with name, sex and birthday; save a camera photo written to the SD card; and change the
 * password, ending with a login using the new one. Results are checked through Net.info and dialog
 * text. MediaScanner is a stub content provider for the call the camera path makes, and a loading
 * dialog left open is cancelled after each test.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.view.MyLoadingView;

import java.io.File;
import java.io.FileOutputStream;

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
import org.robolectric.annotation.GraphicsMode;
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
		// The me screen shows the nickname only after its user request returns, so the test waits
		// for it before tapping into the editor.
		AppRun.until(() -> "demo".equals(((TextView) me.findViewById(R.id.my_nickname)).getText().toString()));
		me.findViewById(R.id.user_info_layout).performClick();
		// The editor is started for a result, so its intent is read from the started-for-result
		// queue and the editor is built from that same intent.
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
		// Each stage's result is fed back with receiveResult against the intent that was started.
		// The album pick returns a content URI, which makes the editor start a crop, and the
		// crop's result carries a bitmap in its data extra.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(editor).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(121, 123, Bitmap.Config.ARGB_8888)));
		editor.findViewById(R.id.my_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 6 is July. The saved birthday is
		// 1991-07-23 and is shown as 1991年07月23日 when the editor reopens.
		picker.updateDate(1991, 6, 23);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		editor.findViewById(R.id.save_btn).performClick();

		// The save is done once a dialog containing 50 shows; the info read after that holds
		// integration 550.
		AppRun.until(() -> Net.dialogText().contains("50"));
		JSONObject info = Net.info();
		assertEquals("张三", info.getString("name"));
		// Choosing female is stored as sex 2.
		assertEquals(2, info.getInt("sex"));
		assertTrue(info.getString("photo"), info.getString("photo").startsWith("http://127.0.0.1:"));
		assertEquals(550, info.getInt("integration"));
		assertEquals("1991-07-23", info.getString("birthday"));
		// A second openEditor logs in and opens the editor anew, so the birthday shown is the one
		// read back from the server, not the one typed.
		assertEquals("1991年07月23日", ((TextView) openEditor().findViewById(R.id.my_birthday)).getText().toString());
	}

	/** The device's media scanner, which a camera intent's file:// output passes through below API 30. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String authority, String method, String arg, Bundle extras) {
			// Returns the file named by arg as a file URI under EXTRA_STREAM; the other methods of
			// this provider answer nothing.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoIsCopiedShownAndUploaded() throws Exception {
		// The camera's picture, made first, so native graphics start on the main thread.
		Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		// Registered under the media authority, the stub answers the editor's provider call there.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		final EditMyInfoActivity editor = openEditor();
		final String before = Net.info().getString("photo");
		editor.findViewById(R.id.camera_select_button).performClick();
		Intent take = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The output URI is a file URI, so getPath gives the file the test then writes, as a
		// camera app would.
		String output = ((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The camera is another app: it can write on the SD card, not in this app's files.
		assertTrue(output, output.startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The JPEG is written before the result is delivered, so the file exists when the editor
		// handles the result.
		try (FileOutputStream out = new FileOutputStream(output)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The data intent is null, so the picture exists only in the output file.
		shadowOf(editor).receiveResult(take, Activity.RESULT_OK, null);
		// imagePath is filled later, off the result call. The copy it names decodes 200 pixels
		// wide, the width of the picture written above.
		AppRun.until(() -> editor.imagePath != null);
		assertEquals(200, BitmapFactory.decodeFile(editor.imagePath).getWidth());
		editor.findViewById(R.id.save_btn).performClick();
		// The wait ends when the stored photo URL differs from the one read before the save.
		AppRun.until(() -> !before.equals(Net.info().getString("photo")));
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
		// A wrong old password gets the 原密码错误 dialog and leaves the screen open, so the same form
		// is retried below with the right one.
		AppRun.until(() -> "原密码错误".equals(Net.dialogText()));

		((TextView) change.findViewById(R.id.old_password)).setText("123456");
		change.findViewById(R.id.save_btn).performClick();
		// A successful change finishes the screen. The login that follows uses the new password.
		AppRun.until(change::isFinishing);
		Net.login("demo@example.com", "654321");
	}
}
