/*
 * Checks that YaopaiApi signs its requests. auth obtains a token first; then get passes the full
 * request URL to its callback. The test splits that query, Base64-decodes the d parameter (itself
 * a query string), recomputes the signature with YaopaiNativeEncryption from the same fields and
 * compares it with the one sent, along with the token. The servers are started once for the class
 * and stopped after it.
 */
package com.prinotix.yaopai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.util.AppCommonUtil;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.yaopai.utils.YaopaiNativeEncryption;

import local.server.Servers;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YaopaiApiTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	private static void idleUntil(boolean[] done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s. It fails with "no answer" if the flag is still
		// unset.
		for (int i = 0; i < 500 && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no answer", done[0]);
	}

	/** A query value as sent, not decoded (the signature blob d holds '+' and '/'). */
	private static String param(String query, String key) {
		// The match needs key=, so the key d does not match a pair such as data=1. The first match
		// wins, and a missing key gives null.
		for (String pair : query.split("&"))
			if (pair.startsWith(key + "="))
				return pair.substring(key.length() + 1);
		return null;
	}

	@Test
	public void requestCarriesSignatureAndToken() throws Exception {
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals.
		final boolean[] authed = { false };
		YaopaiApi.setauthListener(new YaopaiApi.authListener() {
			@Override
			public void onAuthSuccess() {
				authed[0] = true;
			}
		});
		// auth runs before get so that the token is set when the request is signed.
		YaopaiApi.auth();
		idleUntil(authed);

		final String[] url = { null };
		final boolean[] done = { false };
		YaopaiApi.get(new AndQuery(YaopaiApp.getInstance()), "api/city/all.get", new YaoPaiCallback() {
			@Override
			protected void onSuccess(String u, JSONObject json) {
				url[0] = u;
				done[0] = true;
			}
		});
		idleUntil(done);

		String query = url[0].substring(url[0].indexOf('?') + 1);
		// Decoded with NO_WRAP; the resulting text holds timestamp, nonce, signature and token.
		String d = new String(Base64.decode(param(query, "d"), Base64.NO_WRAP));
		assertEquals(YaopaiApp.getInstance().version, param(query, "version"));
		// Fields come from both levels: timestamp and nonce from d; longitude, latitude, nettype
		// and version from the outer query.
		String signature = new YaopaiNativeEncryption().authEncryption(
				String.valueOf(AppCommonUtil.getCRC(null)), param(d, "timestamp"), param(d, "nonce"),
				param(query, "longitude"), param(query, "latitude"), param(query, "nettype"),
				param(query, "version"));
		assertEquals(signature, param(d, "signature"));
		assertEquals(YaopaiApi.token, param(d, "token"));
		// Guards against the equality passing on two empty tokens.
		assertTrue(YaopaiApi.token.length() > 0);
	}
}
