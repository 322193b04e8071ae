/*
 * Runs the AR tab end to end against local servers. licence() sets up storage, a paused
 * choreographer, one back camera, a stub OAuth model and a fresh tracker. openScanner opens
 * MainTabActivity, taps the AR button, waits for the prefetch to write the key files, makes the GL
 * surface callbacks by hand and waits for EXPLORE. show() feeds a synthetic NV21 frame through the
 * camera preview callback. Tests then follow dialogs, started intents and server state through Net
 * and AppRun.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import HSAR.HSARToolkit;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradelix.camera.CameraHolder;
import com.bradelix.data.Apis;
import com.bradelix.data.OauthModel;
import com.bradelix.net.HiSceneOauth;
import com.bradelix.texture.AR_STATE;
import com.bradelix.utils.AppPaths;
import com.bradelix.utils.HostSettings;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.view.LoginDialog;
import com.prinotix.yaopai.view.MyImageDialog;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import local.server.AppServer;
import local.server.Servers;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ARTabTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** Behind the licence the cloud refuses the app; the test hands the SDK a model. */
	@Before
	public void licence() {
		// Reports external storage as mounted for code that checks before writing there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Frames run as the test's clock moves, so the scan loop does not run the clock on by itself.
		ShadowChoreographer.setPaused(true);
		// One back-facing camera at index 0 for CameraHolder to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		HiSceneOauth.getInstance().init(YaopaiApp.getInstance(), "YOUR_APP_ID", "YOUR_APP_KEY");
		Apis apis = new Apis();
		apis.setRecognizeUrl(HostSettings.url("http://ar-cloud.example/v1/reco"));
		apis.setKeys(HostSettings.url("http://ar-cloud.example/v1/keys"));
		apis.setGet_prefetches(HostSettings.url("http://ar-cloud.example/v1/prefetches"));
		OauthModel model = new OauthModel();
		model.setRetCode("0");
		model.setApis(apis);
		HiSceneOauth.setOauthModel(model);
		// The tracker starts afresh, as in a new process.
		HSARToolkit.instance().mImageTracker.mYuv = null;
	}

	@After
	public void closeLoading() {
		// Closes the static loading dialog, so one test's dialog is not still up in the next test.
		MyLoadingView.cancelDialog();
	}

	/** An NV21 640x480 camera frame showing the image upright on the portrait screen. */
	static byte[] frame(String image) {
		// A mid-gray 640x480 luminance plane. The image is turned 90 degrees counter-clockwise and
		// centred at row 240 and column 320.
		Mat gray = new Mat(480, 640, CvType.CV_8UC1, new Scalar(128));
		Mat target = Imgcodecs.imread(image, Imgcodecs.IMREAD_GRAYSCALE);
		Mat turned = new Mat();
		Core.rotate(target, turned, Core.ROTATE_90_COUNTERCLOCKWISE);
		turned.copyTo(gray.submat(240 - turned.rows() / 2, 240 + turned.rows() / 2, 320 - turned.cols() / 2, 320 + turned.cols() / 2));
		// 640*480*3/2 = 460800 bytes. The chroma bytes stay at 128, which is neutral, and only the
		// Y plane is copied from the gray image.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		byte[] y = new byte[640 * 480];
		gray.get(0, 0, y);
		System.arraycopy(y, 0, nv21, 0, y.length);
		return nv21;
	}

	/**
	 * Kept so tests can switch tabs, or pause and resume, on the same activity.
	 */
	ActivityController<MainTabActivity> main;

	/** The AR tab opened by its button, recognising with the targets its prefetch leaves. */
	HiSceneARFragment openScanner() throws Exception {
		main = Robolectric.buildActivity(MainTabActivity.class).setup();
		// The tab takes the AR items the main tab has by then (the user opens it after the start).
		AppRun.until(() -> !main.get().getArItems().isEmpty());
		main.get().findViewById(R.id.ar_home).performClick();
		final HiSceneARFragment ar = HiSceneARFragment.getInstance();
		// Both posters' key files must exist before the tracker can recognise either one.
		await(() -> new File(AppPaths.getKeyPath("poster1")).exists() && new File(AppPaths.getKeyPath("poster2")).exists());
		// No real GL surface exists, so the surface and renderer callbacks are called by hand at a
		// portrait size of 1080x1920.
		ar.surfaceCreated(ar.glSurfaceView.getHolder());
		ar.surfaceChanged(ar.glSurfaceView.getHolder(), 0, 1080, 1920);
		HSARToolkit.instance().hsarRenderer.onSurfaceCreated(null, null);
		HSARToolkit.instance().hsarRenderer.onSurfaceChanged(null, 1080, 1920);
		await(() -> ar.state == AR_STATE.EXPLORE);
		return ar;
	}

	/** Waits on the SDK's threads with the clock moving slowly, so the scan timeout stays far off. */
	static void await(Callable<Boolean> done) throws Exception {
		// Each round moves the looper clock by 5 ms and sleeps 20 ms, so 1000 rounds move the
		// clock at most 5 s over about 20 s of real time. It fails with "timed out".
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	static void show(String target) {
		// The frame is built from the prefetched image of the target on disk.
		shadowOf(CameraHolder.instance().open()).invokePreviewCallback(frame(AppPaths.getImagePath(target)));
	}

	@Test
	public void scannedPosterWithVideoJoinsAndWins() throws Exception {
		// Videos report a 10 s duration, so playback does not end during the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		Net.login("demo@example.com", "123456");
		final HiSceneARFragment ar = openScanner();
		// A poster without video makes no widget: its answer comes, then scanning finds any poster again.
		show("poster2");
		// poster2 brings up the not-yet-started message.
		await(() -> "活动尚未开始".equals(Net.dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// The dialog's dismissal (which clears the activity) is handled before the next poster shows.
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> ar.state == AR_STATE.EXPLORE);
		show("poster1");
		await(() -> ar.state == AR_STATE.PLAYING);
		// No GL thread runs, so frames are drawn by hand before the tap.
		HSARToolkit.instance().hsarRenderer.onDrawFrame(null);
		HSARToolkit.instance().hsarRenderer.onDrawFrame(null);
		// Taps the middle of the 1080x1920 screen.
		ar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));

		Intent win = AppRun.nextStarted();
		assertEquals(AwardWin.class.getName(), win.getComponent().getClassName());
		assertEquals("1", win.getStringExtra("activityId"));
		AwardWin page = Robolectric.buildActivity(AwardWin.class, win).setup().get();
		assertEquals("20积分", ((TextView) page.findViewById(R.id.gift_name)).getText().toString());
		// The award shows 20 points on the page, and the server then reports 520 integration for
		// the user.
		assertEquals(520, Net.info().getInt("integration"));
	}

	@Test
	public void loggedOutScanAsksForLogin() throws Exception {
		// Empty login info makes the user logged out, so a scan asks for a login.
		YaopaiApp.getInstance().saveUesrLoginInfo("", "");
		openScanner();
		show("poster2");
		AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void phoneVerificationThenRetriesTheAward() throws Exception {
		// A fresh account without a checked phone, so a scan sends the user to phone verification.
		Net.call("api/user/register.post", ChainMap.create("email", "scan@example.com").put("password", "123456"));
		Net.login("scan@example.com", "123456");
		final HiSceneARFragment ar = openScanner();
		// Leaving the AR tab and coming back returns the scanner to EXPLORE.
		main.get().setSelectTab(0);
		main.get().setSelectTab(2);
		await(() -> ar.state == AR_STATE.EXPLORE);
		show("poster2");
		assertEquals(VerifyMobileNum.class.getName(), AppRun.nextStarted().getComponent().getClassName());

		Net.call("api/user/idycode.get", ChainMap.create("mobile", "13900000001"));
		// Verifies the phone using the code the app server recorded as sent to that number.
		Net.call("api/user/mobileCheck.json", ChainMap.create("mobile", "13900000001").put("code", AppServer.codeSentTo("13900000001")));
		// Pausing and resuming retries the award, which now reaches the not-yet-started message.
		main.pause().resume();
		AppRun.until(() -> "活动尚未开始".equals(Net.dialogText()));
	}

	@Test
	public void recreatedTabHasOneScannerWithTheArItems() throws Exception {
		main = Robolectric.buildActivity(MainTabActivity.class).setup();
		AppRun.until(() -> !main.get().getArItems().isEmpty());
		Bundle saved = new Bundle();
		Robolectric.buildActivity(HiSceneARActivity.class).setup().saveInstanceState(saved).pause().stop().destroy();
		HiSceneARActivity tab = Robolectric.buildActivity(HiSceneARActivity.class).setup(saved).get();
		// The container holds exactly one scanner, with the same AR items as the main tab.
		assertEquals(1, ((ViewGroup) tab.findViewById(R.id.contain)).getChildCount());
		assertEquals(main.get().getArItems(), HiSceneARFragment.getInstance().arItems);
	}

	@Test
	public void scanTimeoutTipsAskForTheTargetsAgain() throws Exception {
		openScanner();
		// No frame is shown, so the scan runs until its timeout tip dialog appears.
		AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof MyImageDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.update).performClick();
		// Tapping update refetches the targets and ends with the update-succeeded toast.
		AppRun.until(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
