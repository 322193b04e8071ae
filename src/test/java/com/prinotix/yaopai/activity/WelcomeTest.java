/*
 * Covers the launch screen's first-run and returning paths against the local servers. A first run
 * stores the metro stations and goes to the guide, even when the station list is empty. A stored
 * city leads to the main tabs with a city replaced by geocoding. The last test deletes the device
 * id file and checks that two initDeviceInfo calls give the same id. Each test starts with
 * AppRun.freshProcess.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.json.data.City;
import com.prinotix.yaopai.json.data.MetroStation;
import com.prinotix.yaopai.util.DBInstance;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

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
	public void firstRunStoresStationsAndGoesToGuide() throws Exception {
		Robolectric.buildActivity(Welcome.class).setup();
		assertEquals(GuideActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// The expected station count comes from the same seed file the server answers from, so
		// this check follows the seed when it changes.
		String seed = new String(Files.readAllBytes(Paths.get("stubs/local/server/seed.json")), "UTF-8");
		assertEquals(JSON.parseObject(seed).getJSONArray("stations").size(),
				DBInstance.getMetroStationDataDB().findAll(MetroStation.class).size());
	}

	@Test
	public void firstRunWithNoStationsStillGoesToGuide() throws Exception {
		// The object returned by Servers.start holds the seed as a field, and its station list is
		// swapped in place. The finally block puts the original array back so later tests see all
		// stations.
		JSONObject seed = ReflectionHelpers.getField(Servers.start(), "seed");
		JSONArray stations = seed.getJSONArray("stations");
		seed.put("stations", new JSONArray());
		try {
			Robolectric.buildActivity(Welcome.class).setup();
			assertEquals(GuideActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		} finally {
			seed.put("stations", stations);
		}
	}

	@Test
	public void storedCityGoesToMainTabWithTheGeocodedCity() throws Exception {
		YaopaiApp app = YaopaiApp.getInstance();
		// The city list must be present before the city is saved and Welcome starts.
		AppRun.until(() -> !app.cities.isEmpty());
		app.curCity = JSON.parseObject("{\"id\":1,\"name\":\"北京\",\"code\":\"131\"}", City.class);
		app.saveCityInfo();
		Robolectric.buildActivity(Welcome.class).setup();
		assertEquals(MainTabActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// 北京 (Beijing) was stored, yet 上海 (Shanghai) is expected, so Welcome must replace the
		// saved city with the one it geocodes.
		assertEquals("上海", app.curCity.getName());
	}

	@Test
	public void deviceIdIsTheSameOnTheNextStart() {
		// With the file deleted, the first call has to produce an id, and the second call must
		// come back with that same value instead of a new one.
		new File(Environment.getExternalStorageDirectory(), "android/android_system.text").delete();
		YaopaiApp.deviceInfo = null;
		ReflectionHelpers.callInstanceMethod(YaopaiApp.getInstance(), "initDeviceInfo");
		String first = YaopaiApp.deviceInfo;
		YaopaiApp.deviceInfo = null;
		ReflectionHelpers.callInstanceMethod(YaopaiApp.getInstance(), "initDeviceInfo");
		assertEquals(first, YaopaiApp.deviceInfo);
	}
}
