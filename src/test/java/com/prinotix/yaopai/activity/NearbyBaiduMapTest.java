package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.prinotix.yaopai.R;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyBaiduMapTest {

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
	public void stationMarkerListsItsActivitiesWhichOpenTheDetail() throws Exception {
		Robolectric.buildActivity(Welcome.class).setup();
		AppRun.nextStarted();

		NearbyBaiduMap map = Robolectric.buildActivity(NearbyBaiduMap.class).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.nearby_baidu_map);
		// Robolectric runs the first fix before the map is laid out; locating again finds the stations on screen.
		map.findViewById(R.id.my_location).performClick();
		AppRun.until(() -> map.markerMap.size() > 0);
		Point at = mapView.getMap().getProjection().toScreenLocation(new LatLng(31.2336, 121.4754));
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x, at.y, 0));
		assertEquals("人民广场", ((TextView) map.findViewById(R.id.metro_name)).getText().toString());

		final ListView list = (ListView) map.findViewById(R.id.listview_on_map);
		AppRun.until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = AppRun.nextStarted();
		assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("activityListItems").contains("外滩寻宝"));
	}
}
