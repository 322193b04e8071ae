/*
 * Lets a TabHost host activities under Robolectric. startActivity builds each tab id's activity
 * once and keeps it in started, then makes it the front one, pausing the old front first if the
 * host is resumed. resumed follows the host's dispatchResume and dispatchPause, and only the front
 * activity is ever resumed. The empty nested shadows keep the platform's TabHost and TabSpec code
 * running.
 */
package robohost;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part for embedded activities (a TabHost whose tabs are activities): Robolectric cannot
 * launch an activity through ActivityThread.startActivityNow and replaces TabHost with a view-less
 * model. This runs each embedded activity with Robolectric's ActivityController, resumes only the
 * one in front, hands its window to the TabHost, and lets the platform's own TabHost code run.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	/**
	 * Controllers are stored by tab id, and an id's activity is reused on every later switch to
	 * it.
	 */
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
	private ActivityController<? extends Activity> front;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> activity = started.get(id);
		if (activity == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Only create, start and postCreate run here. Resume waits until the activity is in
			// front and the host itself is resumed.
			activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
			started.put(id, activity);
		}
		if (front != activity) {
			if (front != null && resumed)
				front.pause();
			front = activity;
			if (resumed)
				front.resume();
		}
		// The front activity's window is returned so the TabHost can use its decor view as the tab
		// content.
		return front.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return front == null ? null : front.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return started.containsKey(id) ? started.get(id).get() : null;
	}

	/**
	 * Does nothing: each activity is created in startActivity instead.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (front != null)
			front.resume();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		resumed = false;
		if (front != null)
			front.pause();
	}

	/** The platform's TabHost, not Robolectric's model of it. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
