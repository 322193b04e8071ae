/*
 * Runs the app from its launcher screen under Robolectric and follows every activity it starts,
 * then prints and draws the last one. start optionally stores a city, launches Welcome through
 * show, and polls for the next started activity until 40 quiet rounds pass. show builds and sets
 * up each activity and prints what describe reports for it. run advances the main looper and
 * sleeps in step, so work on other threads can post back. describe lists the visible fragments
 * and, through activityOf, the activity behind the current tab.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.MainTabActivity;
import com.prinotix.yaopai.activity.Welcome;
import com.prinotix.yaopai.json.data.City;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts Yaopai as Android would, with Robolectric as the host and the loopback stand-ins
 * (local.server.Servers) as its servers: Robolectric creates YaopaiApp, this creates the launcher
 * Welcome and then each activity the app starts, lets the main looper run, prints each screen
 * reached and writes a PNG of the last one. Not a test; run it with
 *     mvn -q test -Dtest=YaopaiStart -Dsurefire.failIfNoSpecifiedTests=false
 * Options: -Dstart.city=上海 stores that city first (else a first run), -Dstart.tab=0..4 opens that
 * tab at the end, -Dstart.png=FILE (default: the build dir's yaopai-start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YaopaiStart {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	@Test
	public void start() throws Exception {
		YaopaiApp app = (YaopaiApp) RuntimeEnvironment.getApplication();
		// Native graphics are set up here on the main thread: the app's threads must not be first.
		Bitmap warm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		new Canvas(warm).drawColor(0xffffffff);
		warm.compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream());
		// External storage is reported as mounted, so the app's code that checks for it finds
		// storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String cityName = System.getProperty("start.city");
		// Only when a city is asked for, this waits up to 100 rounds of 100 ms for the city list
		// to load.
		for (int i = 0; cityName != null && app.cities.isEmpty() && i < 100; i++)
			run(100);
		// Every city whose name equals the option is saved. With no option or no match nothing is
		// stored, and the run is a first run.
		for (City city : app.cities)
			if (city.getName().equals(cityName)) {
				app.curCity = city;
				app.saveCityInfo();
			}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Welcome.class);
		Activity screen = show(launch);
		// Each round is 100 ms. quiet counts rounds without a new activity and resets on each one,
		// so the loop ends after 4 s with nothing new.
		for (int quiet = 0; quiet < 40; quiet++) {
			run(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// Each newly started activity becomes the screen that is described and drawn at
				// the end.
				screen = show(next);
				quiet = 0;
			}
		}
		// The tab is switched only if a MainTabActivity was reached. A start.tab that is not a
		// number makes parseInt throw.
		if (System.getProperty("start.tab") != null && MainTabActivity.getInstance() != null) {
			MainTabActivity.getInstance().setSelectTab(Integer.parseInt(System.getProperty("start.tab")));
			// 3000 ms gives the chosen tab time to load before the screen is described again.
			run(3000);
			System.out.println("screen: " + describe(screen));
		}
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the PNG matches the window.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + dialog.getClass().getSimpleName());
			View top = dialog.getWindow().getDecorView();
			// A showing dialog is drawn over the screen dimmed with black at alpha 0x99, centred
			// by half the size difference. For example, widths of 720 and 600 give (720 - 600) / 2
			// = 60 px across.
			canvas.drawColor(0x99000000);
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		// start.png is used when set. Otherwise yaopai-start.png goes into build.dir, or into
		// target when build.dir is unset.
		File png = new File(System.getProperty("start.png", System.getProperty("build.dir", "target") + "/yaopai-start.png"));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		run(500);
		System.out.println("screen: " + describe(activity));
		return activity;
	}

	/** Lets the main looper run for this long, on the clock and on the wall (for the network threads). */
	private static void run(long millis) throws InterruptedException {
		// The loop works in 50 ms steps, so millis is rounded up to a multiple of 50. For example,
		// 120 runs three steps, which is 150 ms.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** The activity, its visible fragments and, in a tab host, the current tab's activity. */
	private static String describe(Activity activity) {
		StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
		if (activity instanceof FragmentActivity) {
			// The added-fragment list is read through reflection. A null list skips the fragment
			// part.
			List<Fragment> added = ReflectionHelpers.getField(((FragmentActivity) activity).getSupportFragmentManager(), "mAdded");
			for (int i = 0; added != null && i < added.size(); i++)
				if (added.get(i).isVisible())
					text.append(" [").append(added.get(i).getClass().getSimpleName()).append(']');
		}
		View tabs = activity.findViewById(android.R.id.tabhost);
		Activity tab = tabs instanceof TabHost ? activityOf(((TabHost) tabs).getCurrentView()) : null;
		// Recurses into the tab's activity unless there is none or it is this activity, giving
		// text such as "A [F] > B".
		return tab == null || tab == activity ? text.toString() : text + " > " + describe(tab);
	}

	private static Activity activityOf(View view) {
		// Unwraps the view's context chain until an Activity turns up.
		for (Context c = view == null ? null : view.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext())
			if (c instanceof Activity)
				return (Activity) c;
		// With no Activity in the chain, the search goes on in the first child, following first
		// children only.
		return view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 ? activityOf(((ViewGroup) view).getChildAt(0)) : null;
	}
}
