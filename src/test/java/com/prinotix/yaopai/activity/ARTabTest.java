package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import HSAR.HSARToolkit;

import android.hardware.Camera;
import android.os.Environment;
import android.widget.TabHost;

import com.bradelix.camera.CameraHolder;
import com.bradelix.data.Apis;
import com.bradelix.data.OauthModel;
import com.bradelix.net.HiSceneOauth;
import com.bradelix.texture.AR_STATE;
import com.bradelix.utils.HostSettings;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.view.MyLoadingView;

import java.io.File;
import java.util.Arrays;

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
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
	}

	@After
	public void closeLoading() {
		MyLoadingView.cancelDialog();
	}

	/** An NV21 640x480 camera frame showing the image upright on the portrait screen. */
	static byte[] frame(String image) {
		Mat gray = new Mat(480, 640, CvType.CV_8UC1, new Scalar(128));
		Mat target = Imgcodecs.imread(image, Imgcodecs.IMREAD_GRAYSCALE);
		Imgproc.resize(target, target, new Size(300, 400));
		Mat turned = new Mat();
		Core.rotate(target, turned, Core.ROTATE_90_COUNTERCLOCKWISE);
		turned.copyTo(gray.submat(90, 390, 120, 520));
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		byte[] y = new byte[640 * 480];
		gray.get(0, 0, y);
		System.arraycopy(y, 0, nv21, 0, y.length);
		return nv21;
	}

	@Test
	public void scannedPosterWithVideoJoinsAndWins() throws Exception {
		Net.login("demo@example.com", "123456");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.ar_home).performClick();
		final HiSceneARFragment ar = HiSceneARFragment.getInstance();
		System.out.println("DBG tab " + ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab() + " " + ar);
		AppRun.until(() -> new File(com.bradelix.utils.AppPaths.getKeyPath("poster1")).exists());
		ar.surfaceCreated(ar.glSurfaceView.getHolder());
		ar.surfaceChanged(ar.glSurfaceView.getHolder(), 0, 1080, 1920);
		HSARToolkit toolkit = HSARToolkit.instance();
		toolkit.hsarRenderer.onSurfaceCreated(null, null);
		toolkit.hsarRenderer.onSurfaceChanged(null, 1080, 1920);
		AppRun.until(() -> ar.state == AR_STATE.EXPLORE);
		System.out.println("DBG explore");
		shadowOf(CameraHolder.instance().open()).invokePreviewCallback(frame(com.bradelix.utils.AppPaths.getImagePath("poster1")));
		AppRun.until(() -> ar.state == AR_STATE.PLAYING);
		System.out.println("DBG playing " + toolkit.mState.mTrackableResultMap);
	}
}
