/*
 * Checks NearbyBaiduMap with the device location fixed by system properties for the whole class.
 * The first fix puts station markers on the map, and a tap on the user's station lists its
 * activities. A row opens ActivityDetail, and the location button re-centres a map that was moved
 * away.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.json.data.MetroStation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NearbyBaiduMapTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
		// The user stands at 王府井 from the app's start on.
		System.setProperty("location.latitude", "39.9088");
		System.setProperty("location.longitude", "116.4117");
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void stationMarkerListsItsActivitiesWhichOpenTheDetail() throws Exception {
		// Welcome runs first and its started intent is read off, so the next started intent read
		// later is the detail's.
		Robolectric.buildActivity(Welcome.class).setup();
		AppRun.nextStarted();

		ActivityController<NearbyBaiduMap> controller = Robolectric.buildActivity(NearbyBaiduMap.class).setup();
		final NearbyBaiduMap map = controller.get();
		MapView mapView = (MapView) map.findViewById(R.id.nearby_baidu_map);
		// The first fix shows the user's own station (王府井) with its neighbours west and east.
		AppRun.until(() -> map.markerMap.size() > 0);
		Set<String> shown = new HashSet<>();
		for (MetroStation station : map.markerMap.values())
			shown.add(station.getStation_name());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("王府井", "天安门东", "东单")));
		// The user's coordinates are projected to screen pixels so that the tap lands on the 王府井
		// marker; only an ACTION_UP is sent.
		Point at = mapView.getMap().getProjection().toScreenLocation(new LatLng(39.9088, 116.4117));
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x, at.y, 0));
		assertEquals("王府井", ((TextView) map.findViewById(R.id.metro_name)).getText().toString());

		final ListView list = (ListView) map.findViewById(R.id.listview_on_map);
		// Counts data rows only, leaving out header and footer views.
		AppRun.until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// The first data row sits right after the header views.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = AppRun.nextStarted();
		assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("activityListItems").contains("春日摇拍节"));

		// Back from the detail, 定位 re-centres the map that was moved away.
		controller.pause();
		Robolectric.buildActivity(ActivityDetail.class, detail).setup().pause();
		controller.resume();
		// Moves the map to another point at zoom 16 so that the re-centring can be seen.
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(39.95, 116.45)).zoom(16).build()));
		map.findViewById(R.id.my_location).performClick();
		// The map counts as centred when the user's point projects to the middle of the view, with
		// width and height halved by integer division.
		AppRun.until(() -> mapView.getMap().getProjection().toScreenLocation(new LatLng(39.9088, 116.4117))
				.equals(mapView.getWidth() / 2, mapView.getHeight() / 2));
	}
}
