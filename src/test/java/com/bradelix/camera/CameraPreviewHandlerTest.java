/*
 * Drives the recognition path end to end under Robolectric. Target files are written to the app
 * paths, the fragment and renderer are brought up by hand, and camera frames are fed through the
 * shadow camera. The first test follows one target through recognition, widget creation, drawing,
 * a tap that starts the video activity, and loss of the target, then checks that the shadow player
 * plays the URL. The second opens the video activity directly in landscape and checks that the
 * default video view spans the screen width.
 */
package com.bradelix.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import HSAR.HSARToolkit;
import HSAR.STATUS;
import HSAR.TrackableResult;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.bradelix.arwidget.ARWidget;
import com.bradelix.arwidget.VideoWidget;
import com.bradelix.data.RecoData;
import com.bradelix.media.MediaEngine;
import com.bradelix.out.OnDistinguish;
import com.bradelix.out.OnRecognizeListener;
import com.bradelix.out.demo.MySurfaceVideo;
import com.bradelix.texture.AR_STATE;
import com.bradelix.texture.RecoARFragment;
import com.bradelix.utils.AppPaths;
import com.bradelix.utils.FileUtils2;
import com.bradelix.utils.SdkInitializer;
import com.prinotix.yaopai.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraPreviewHandlerTest {
	static final String VIDEO = "http://ar-cloud.example/v1/video/poster.mp4";
	/**
	 * Events are appended in order, and assertions compare the list's whole string form.
	 */
	static final List<String> events = new CopyOnWriteArrayList<String>();

	/** The host's AR screen: a video widget for every recognised target. */
	public static class VideoARFragment extends RecoARFragment {
		/**
		 * Every recognised target gets a fresh VideoWidget, whatever its data.
		 */
		@Override
		public ARWidget createARWidget(RecoData data) {
			return new VideoWidget();
		}

		@Override
		public void onWidgetDisappear(ARWidget widget) {
			// Records the loss for await, then keeps the base behaviour.
			events.add("lost");
			super.onWidgetDisappear(widget);
		}
	}

	/**
	 * Polls up to 800 times at 25 ms, about 20 s, running queued main-looper work each round; on
	 * timeout it returns quietly and leaves the following assertions to fail.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An NV21 640x480 camera frame, gray, showing the target upright on the portrait screen. */
	static byte[] frame(Mat target) {
		// Mid-gray, 480 rows by 640 columns, the landscape camera frame.
		Mat gray = new Mat(480, 640, CvType.CV_8UC1, new Scalar(128));
		if (target != null) {
			Mat turned = new Mat();
			// A quarter turn lays the portrait-upright target sideways in the landscape frame; the
			// 400×300 target becomes 300 wide and 400 tall, centred at rows 40 to 440 and columns
			// 170 to 470.
			Core.rotate(target, turned, Core.ROTATE_90_COUNTERCLOCKWISE);
			turned.copyTo(gray.submat(40, 440, 170, 470));
		}
		// NV21 is a full Y plane followed by interleaved chroma at quarter resolution, so it takes
		// 1.5 bytes per pixel; filling with 128 leaves the chroma neutral.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		byte[] y = new byte[640 * 480];
		// Only the Y plane is copied from the gray image, so the frame has no colour.
		gray.get(0, 0, y);
		System.arraycopy(y, 0, nv21, 0, y.length);
		return nv21;
	}

	@Test
	public void frameShowingATargetBringsItsVideoWidgetWhoseTapPlaysTheVideo() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every shadow player reports a 10 s duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// Each created player reports a 640×360 video and is kept so the last one can be
			// checked.
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
			players.add(player);
		});
		OnDistinguish.getInstance().setOnRecognizeListener(new OnRecognizeListener() {
			public void onRecoSuccess(RecoData recoData) {
				events.add("success " + recoData.getResourceList().get(0).getResource_data());
			}

			public void onRecoFail(int errorCode) {
				events.add("fail " + errorCode);
			}
		});
		// The target as a prefetch leaves it: image, key and recognition result; the tracker starts
		// afresh, as in a new process.
		OpenCVLoader.initDebug();
		HSARToolkit.instance().mImageTracker.mYuv = null;
		SdkInitializer.instance().init();
		// The fixed seed makes the pattern repeatable; nearest-neighbour scaling of 20×15 to
		// 400×300 keeps 20 px blocks with hard edges.
		Mat target = new Mat(15, 20, CvType.CV_8UC1);
		Core.setRNGSeed(7);
		Core.randu(target, 0, 255);
		Imgproc.resize(target, target, new Size(400, 300), 0, 0, Imgproc.INTER_NEAREST);
		Imgcodecs.imwrite(AppPaths.getImagePath("poster"), target);
		FileUtils2.writeFile(AppPaths.getKeyPath("poster"), "HSKEY");
		// The recognition result has one instance whose single resource carries the video URL as
		// an escaped JSON string in resource_data.
		FileUtils2.writeFile(AppPaths.getJsonPath("poster"), "{\"instances\":[{\"name\":\"Poster\",\"effect_owner\":0,\"material\":{\"id\":\"poster\"},"
				+ "\"resources\":[{\"resource_type\":2,\"resource_data\":\"{\\\"source\\\":\\\"hiscene\\\",\\\"content\\\":\\\"" + VIDEO + "\\\"}\"}]}],\"retCode\":0}");

		// A bare FragmentActivity hosts the fragment.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final VideoARFragment fragment = new VideoARFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Surface and renderer callbacks are invoked by hand with a portrait 1080×1920 size.
		fragment.surfaceCreated(fragment.glSurfaceView.getHolder());
		fragment.surfaceChanged(fragment.glSurfaceView.getHolder(), 0, 1080, 1920);
		final HSARToolkit toolkit = HSARToolkit.instance();
		toolkit.hsarRenderer.onSurfaceCreated(null, null);
		toolkit.hsarRenderer.onSurfaceChanged(null, 1080, 1920);
		// The fragment must reach EXPLORE before any frame is sent.
		await(() -> fragment.state == AR_STATE.EXPLORE);

		// Feeds the target frame through the shadow camera's preview callback.
		shadowOf(CameraHolder.instance().open()).invokePreviewCallback(frame(target));
		// Waits for three effects together: a recognise event, the tracked entry under the image's
		// file name, and the video player loaded with the URL.
		await(() -> events.size() > 0 && toolkit.mState.mTrackableResultMap.containsKey("poster.jpg")
				&& VIDEO.equals(MediaEngine.instance().getVideoPlayer().mMovieUrl));
		TrackableResult tracked = toolkit.mState.mTrackableResultMap.get("poster.jpg");
		assertEquals(STATUS.DETECTED, tracked.mStatus);
		// Exactly one event is expected: the success, carrying the resource data unescaped.
		assertEquals("[success {\"source\":\"hiscene\",\"content\":\"" + VIDEO + "\"}]", events.toString());
		VideoWidget widget = (VideoWidget) tracked.mARWidgetList.get(0);

		// Two frames are drawn before the widget's pose is checked.
		toolkit.hsarRenderer.onDrawFrame(null);
		toolkit.hsarRenderer.onDrawFrame(null);
		assertNotNull("drawn at the target's pose", widget.pPose);
		// A touch at the screen centre, 540,960 on 1080×1920, where the centred target's widget is
		// drawn.
		fragment.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
		// The tap must start MySurfaceVideo with the URL as the content extra.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MySurfaceVideo.class.getName(), started.getComponent().getClassName());
		assertEquals(VIDEO, started.getStringExtra("content"));

		// A frame without the target makes it disappear; the fragment's override records the loss.
		shadowOf(CameraHolder.instance().open()).invokePreviewCallback(frame(null));
		await(() -> events.contains("lost") && toolkit.mState.mTrackableResultMap.isEmpty());
		assertEquals(STATUS.DISAPPEAR, tracked.mStatus);
		assertTrue("removed once tapped", toolkit.mState.mTrackableResultMap.isEmpty());

		// The started intent is replayed into a real activity so playback can be checked.
		MySurfaceVideo video = Robolectric.buildActivity(MySurfaceVideo.class, started).setup().get();
		video.surfaceCreated(((SurfaceView) video.findViewById(R.id.my_video)).getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		// The newest player is the one the video activity created.
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(VIDEO), shadowOf(player).getDataSource());
	}

	@Test
	@Config(qualifiers = "land")
	public void videoOpenedInLandscapeSpansTheLongSide() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
		Intent intent = new Intent().putExtra("source", "hiscene").putExtra("content", VIDEO);
		MySurfaceVideo video = Robolectric.buildActivity(MySurfaceVideo.class, intent).setup().get();
		video.surfaceCreated(((SurfaceView) video.findViewById(R.id.my_video)).getHolder());
		shadowOf(Looper.getMainLooper()).idle();

		int width = video.getWindowManager().getDefaultDisplay().getWidth();
		assertTrue(width > video.getWindowManager().getDefaultDisplay().getHeight());
		// The default video view's layout width must equal the display width.
		assertEquals(width, video.findViewById(R.id.default_video).getLayoutParams().width);
	}
}
