/*
 * Sends real requests through YaopaiApi.get to the local servers and records which YaoPaiCallback
 * hooks fire. Probe sets a flag for each hook and keeps the JSON handed to onComplete. get starts
 * a request with a fresh Probe and blocks in await until onComplete has run. The tests cover a
 * session the server no longer knows, a too-old app version, and an unreachable host.
 */
package com.prinotix.yaopai.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.tools.ChainMap;

import local.server.Servers;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YaoPaiCallbackTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	/** Records what reached the callback. */
	static class Probe extends YaoPaiCallback {
		boolean success, netError, complete;
		JSONObject completed;

		@Override
		protected void onSuccess(String url, JSONObject json) {
			success = true;
		}

		@Override
		protected void onNetError(String url, AjaxStatus status) {
			// The base onNetError still runs, so the toast it shows is what the network test
			// compares.
			super.onNetError(url, status);
			netError = true;
		}

		@Override
		protected void onComplete(String url, JSONObject json, AjaxStatus status) {
			complete = true;
			completed = json;
		}

		Probe await() throws InterruptedException {
			// At most 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds,
			// so that callbacks posted to the main looper get run.
			for (int i = 0; i < 500 && !complete; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue("no answer", complete);
			return this;
		}
	}

	private Probe get(String path, ChainMap params) throws InterruptedException {
		Probe probe = new Probe();
		YaopaiApi.get(new AndQuery(YaopaiApp.getInstance()), path, params, probe);
		return probe.await();
	}

	@Test
	public void sessionGoneLogsOut() throws Exception {
		YaopaiApp app = YaopaiApp.getInstance();
		app.saveUesrLoginInfo("no-such-session", "a@b.c");
		assertTrue(app.isLogin());
		// onSuccess still fires for the unknown session, but the login is cleared as well.
		assertTrue(get("api/user/info.json", ChainMap.create("sid", "no-such-session")).success);
		assertFalse(app.isLogin());
	}

	@Test
	public void needUpdateHoldsBackOnSuccess() throws Exception {
		YaopaiApp app = YaopaiApp.getInstance();
		String version = app.version;
		// Version 0.9 makes the server set isNeedUpdate to 1. onSuccess is then held back, while
		// onComplete still receives the JSON.
		app.version = "0.9";
		try {
			Probe probe = get("api/city/all.get", ChainMap.create());
			assertFalse(probe.success);
			assertEquals(1, probe.completed.optInt("isNeedUpdate"));
		} finally {
			app.version = version;
		}
	}

	@Test
	public void networkErrorReachesOnNetErrorAndOnComplete() throws Exception {
		String host = System.getProperty("host.app-server.example");
		// Port 1 on loopback is expected to refuse the connection, so no JSON arrives and
		// completed stays null. The property is restored in finally.
		System.setProperty("host.app-server.example", "http://127.0.0.1:1");
		try {
			Probe probe = get("api/city/all.get", ChainMap.create());
			assertTrue(probe.netError);
			assertFalse(probe.success);
			assertNull(probe.completed);
			assertEquals(YaopaiApp.getInstance().getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("host.app-server.example", host);
		}
	}
}
