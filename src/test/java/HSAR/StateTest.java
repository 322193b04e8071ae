package HSAR;

import static org.junit.Assert.*;

import android.app.Application;

import com.bradelix.arwidget.ARWidget;
import com.bradelix.arwidget.creator.WidgetCreator;
import com.bradelix.renderer.HSARRenderer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateTest {

	/** A widget at scale 0.6 whose callbacks can fail. */
	static class Widget extends ARWidget {
		RuntimeException failCreate, failDestroy;

		Widget() {
			pose.scale = 0.6f;
		}

		public void onWidgetCreate() {
			if (failCreate != null)
				throw failCreate;
		}

		public void onWidgetDetected() {
		}

		public void onWidgetDisappear() {
		}

		public void onWidgetDestroy() {
			if (failDestroy != null)
				throw failDestroy;
		}
	}

	/** A state whose widget creator hands out the given widget. */
	static State creating(final Widget widget) {
		State state = new State();
		state.mWidgetCreator = new WidgetCreator() {
			public List<ARWidget> createWidgets(TrackableResult result) {
				widget.updateTrackableResult(result);
				List<ARWidget> widgets = new ArrayList<ARWidget>();
				widgets.add(widget);
				return widgets;
			}
		};
		return state;
	}

	/** The tracker finds one 200x100 target. */
	static void track(State state) {
		TrackerResult found = new TrackerResult();
		found.targetID = "poster.jpg";
		found.targetWidth = 200;
		found.targetHeight = 100;
		state.updateStateWithTrackableResult(new TrackerResult[] { found }, 1);
	}

	/** A widget configured at 0.6 of the target's half width stays so after the first frame. */
	@Test
	public void widgetKeepsItsScaleFrameAfterFrame() {
		Widget widget = new Widget();
		State state = creating(widget);
		for (int frame = 0; frame < 3; frame++) {
			track(state);
			state.renderWidgets(null);
		}
		assertEquals(0.6f, widget.getARStateCopy().scale, 1e-5);
	}

	/** A widget callback that throws under the state's locks leaves them free for the other threads. */
	@Test
	public void widgetFailingToDestroyOrCreateLeavesTheLocksFree() {
		Widget widget = new Widget();
		widget.setDeletable(true);
		widget.failDestroy = new IllegalStateException("destroy");
		State state = creating(widget);
		try {
			track(state);
			fail();
		} catch (IllegalStateException e) {
		}
		assertFalse(state.mapLock.isLocked());
		assertFalse(state.mTrackableResultMap.get("poster.jpg").widgetListLock.isLocked());

		TrackableResult result = new TrackableResult();
		result.onCreate();
		Widget late = new Widget();
		late.failCreate = new IllegalStateException("create");
		try {
			result.addARWidget(late);
			fail();
		} catch (IllegalStateException e) {
		}
		assertFalse(result.widgetListLock.isLocked());
	}

	/** Toggling the pose filter while the tracking thread holds the map waits for it. */
	@Test
	public void poseFilterWaitsForTheTrackingUpdate() throws Exception {
		final State state = creating(new Widget());
		track(state);
		state.mapLock.lock();
		Thread toggle = new Thread(() -> state.setPoseFilterOn(true));
		toggle.start();
		for (int i = 0; i < 500 && !state.mapLock.hasQueuedThread(toggle); i++)
			Thread.sleep(10);
		assertTrue(state.mapLock.hasQueuedThread(toggle));
		state.mapLock.unlock();
		toggle.join();
		assertTrue(state.mTrackableResultMap.get("poster.jpg").isPoseFilterOn());
	}

	/** A start that fails before the renderer is set is done in full by the next call. */
	@Test
	public void trackerSetUpRunsAgainAfterAFailedStart() {
		OpenCVLoader.initDebug();
		HSARToolkit toolkit = new HSARToolkit();
		final List<String> previews = new ArrayList<String>();
		toolkit.setOnCreatePreviewListener(new HSARToolkit.OnCreatePreviewListener() {
			public void onCreatePreview() {
				previews.add("created");
			}

			public void onPreviewInitial() {
			}
		});
		toolkit.setFrameSize(640, 480);
		toolkit.setScreenSize(1920, 1080);
		// The renderer is not there yet.
		assertFalse(toolkit.initAfterOpenCVLoaded());
		toolkit.hsarRenderer = new HSARRenderer(toolkit);
		assertTrue(toolkit.initAfterOpenCVLoaded());
		assertTrue(toolkit.initialized);
		assertEquals("[created]", previews.toString());
	}
}
