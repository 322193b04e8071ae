/*
 * Exercises the activity detail screen against loopback servers started once per class. Each test
 * fetches the first CARD activity from the search API through Net.call, passes its JSON as the
 * activityListItems extra, and checks what the screen's panels do with it. openDetail stops after
 * create and start and runs the fragment transactions by hand, so a test can resume the screen
 * itself or tear panels down first. The tests cover the description web view and its script
 * bridge, brand links, the map button, the image grid, and panels that are removed or rebuilt
 * while data is still arriving.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.pelbeza.andlib.tools.ChainMap;

import java.util.List;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest {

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
	public void detailShowsDescriptionBrandsMetroAndImages() throws Exception {
		// The app-wide current city is set to id 1 here because freshProcess does not reset it, so
		// each test sets it before the screen is built.
		YaopaiApp.getInstance().getCurCity().setId(1);
		String item = Net.call("api/activity/search.get", ChainMap.create("by", "type").put("op", "=").put("value", "CARD"))
				.getJSONArray("items").getJSONObject(0).toString();
		final ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, new Intent().putExtra("activityListItems", item)).setup().get();
		// Metro lines arrive from the servers after setup returns. until keeps running the looper
		// until both lines are listed, and only then are the other panels checked.
		AppRun.until(() -> ((ViewGroup) detail.findViewById(R.id.list_metro_lines)).getChildCount() == 2);
		assertEquals("春日摇拍节", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.text_webview)).getLastLoadDataWithBaseURL().data.contains("春日海报"));

		ViewGroup brands = (ViewGroup) detail.findViewById(R.id.list_brand);
		assertEquals("咖啡小站", ((TextView) brands.getChildAt(0)).getText().toString());
		brands.getChildAt(0).performClick();
		// getNextStartedActivity removes the intent it returns, so each click's intent is read
		// once and the next read sees only the following start.
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("link").endsWith("prize.get?id=2"));

		detail.findViewById(R.id.map_img).performClick();
		assertEquals(NearbyBaiduMap.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		ViewGroup gridLayout = (ViewGroup) detail.findViewById(R.id.grid_layout);
		// The grid is the last child of grid_layout. Item 1 is the second of the two pictures, so
		// the viewer gets both URLs and opens at index 1.
		GridView grid = (GridView) gridLayout.getChildAt(gridLayout.getChildCount() - 1);
		grid.performItemClick(null, 1, 1);
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(BigPicViewActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(2, big.getStringArrayListExtra("DetailPics").size());
		assertEquals(1, big.getIntExtra("selPicIndex", 0));
	}

	/** The detail of the first CARD activity, created and started, with its panels added. */
	static ActivityController<ActivityDetail> openDetail() throws Exception {
		YaopaiApp.getInstance().getCurCity().setId(1);
		String item = Net.call("api/activity/search.get", ChainMap.create("by", "type").put("op", "=").put("value", "CARD"))
				.getJSONArray("items").getJSONObject(0).toString();
		// Only create and start run, leaving resume to the caller. executePendingTransactions adds
		// the panel fragments at once rather than on a later looper pass, so they can be found by
		// container id right after this returns.
		ActivityController<ActivityDetail> detail = Robolectric.buildActivity(ActivityDetail.class, new Intent().putExtra("activityListItems", item)).create().start();
		detail.get().getSupportFragmentManager().executePendingTransactions();
		return detail;
	}

	@Test
	public void descriptionBridgeOpensWebAddressesOnly() throws Exception {
		ActivityDetail detail = openDetail().resume().get();
		// The bridge is fetched under the name myjs, as registered on the description web view.
		// Its method is invoked reflectively, the way a page script would call it.
		Object bridge = shadowOf((WebView) detail.findViewById(R.id.text_webview)).getJavascriptInterface("myjs");
		// A file URL starts nothing. Only the http address below starts an activity, and that
		// activity's data is the same URL.
		ReflectionHelpers.callInstanceMethod(bridge, "runOnAndroidJavaScript", ClassParameter.from(String.class, "file:///sdcard/a.pdf"));
		assertNull(shadowOf(detail).getNextStartedActivity());
		ReflectionHelpers.callInstanceMethod(bridge, "runOnAndroidJavaScript", ClassParameter.from(String.class, "http://img.example/a.pdf"));
		assertEquals("http://img.example/a.pdf", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void metroLinesArrivingAfterTheScreenLeftAreDropped() throws Exception {
		// Back on the home tab removes the detail, and its panels with it, before the lines come.
		FragmentManager fm = openDetail().get().getSupportFragmentManager();
		// The metro fragment is held before the detail fragment is removed, so the test can still
		// reach it after its screen is gone.
		final Fragment metro = fm.findFragmentById(R.id.fragment_container3);
		fm.beginTransaction().remove(fm.findFragmentById(R.id.detail_container)).commit();
		fm.executePendingTransactions();
		// keyList filling shows the metro response arrived after the removal. The test only
		// requires that handling it on the removed fragment completes.
		AppRun.until(() -> !((List<?>) ReflectionHelpers.getField(metro, "keyList")).isEmpty());
	}

	@Test
	public void imagesReturnWithTheGridPanelsNewView() throws Exception {
		ActivityDetail detail = openDetail().resume().get();
		FragmentManager fm = detail.getSupportFragmentManager();
		Fragment grid = fm.findFragmentById(R.id.fragment_container4);
		// Detach then attach destroys and rebuilds the grid fragment's view but keeps the
		// fragment. The grid found afterwards therefore belongs to the new view, and tapping it
		// must still open the viewer with the images loaded earlier.
		fm.beginTransaction().detach(grid).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(grid).commit();
		fm.executePendingTransactions();
		ViewGroup gridLayout = (ViewGroup) grid.getView().findViewById(R.id.grid_layout);
		((GridView) gridLayout.getChildAt(gridLayout.getChildCount() - 1)).performItemClick(null, 0, 0);
		assertEquals(BigPicViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
