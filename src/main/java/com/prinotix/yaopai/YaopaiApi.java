/*
 * Builds each request URL from the possibly remapped HOST, the path and a freshly made signature
 * query, then sends it through AndQuery as JSON. auth fetches a token into a static field and then
 * tells the single registered listener. Other requests read shared app state (login, session id,
 * city, location, network type, version) at call time.
 */
package com.prinotix.yaopai;

import com.baidu.location.BDLocation;
import com.bradelix.utils.HostSettings;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.util.LocationUtils;
import com.prinotix.yaopai.util.NetworkUtils;
import com.prinotix.yaopai.util.YaoPaiArrangement;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.tools.ChainMap;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 接口请求: every path goes to the app server with the signature parameters in its query; a call
 * with parameters is a form POST and carries the session id and the current city id unless it
 * names them itself.
 */
public class YaopaiApi {

	/**
	 * Passed through HostSettings.url on every call, so a matching host system property can point
	 * requests elsewhere.
	 */
	public static final String HOST = "https://app-server.example/";

	/** 接口令牌, handed out by api/auth.get and sent inside the signature. */
	public static String token;

	/**
	 * A single listener: setauthListener replaces any earlier one, and null removes it.
	 */
	private static authListener listener;

	public interface authListener {
		void onAuthSuccess();
	}

	public static void setauthListener(authListener authListener) {
		listener = authListener;
	}

	/**
	 * Only onSuccess is overridden, so the token is replaced and the listener told on success
	 * alone.
	 */
	public static void auth() {
		get(new AndQuery(YaopaiApp.getInstance()), "api/auth.get", new YaoPaiCallback() {
			@Override
			protected void onSuccess(String url, JSONObject json) {
				// A missing token field still replaces the old token, with optString's default
				// value.
				token = json.optString("token");
				if (listener != null) {
					listener.onAuthSuccess();
				}
			}
		});
	}

	/**
	 * No parameters, so AndQuery sends a GET, and sid and city are not added.
	 */
	public static void get(AndQuery aq, String path, YaoPaiCallback callback) {
		aq.ajaxJson(url(path), callback);
	}

	public static void get(AndQuery aq, String path, ChainMap params, YaoPaiCallback callback) {
		// A caller-given sid or city wins; sid is added only when logged in, while city is always
		// filled from the current city id.
		if (!params.map().containsKey("sid") && YaopaiApp.getInstance().isLogin()) {
			params.put("sid", YaopaiApp.SID_VALUE);
		}
		if (!params.map().containsKey("city")) {
			params.put("city", YaopaiApp.getInstance().getCurCityId() + "");
		}
		aq.ajaxJson(url(path), params.map(), callback);
	}

	private static String url(String path) {
		// A new signature for each URL, so every request carries its own time and random string.
		return HostSettings.url(HOST) + path + "?" + getSignatureValue(new StringBuilder());
	}

	/**
	 * version, longitude, latitude, nettype and the encoded signature d, as query text without a
	 * leading "&".
	 */
	public static String getSignatureValue(StringBuilder builder) {
		YaopaiApp app = YaopaiApp.getInstance();
		BDLocation location = LocationUtils.getInstance().getLocation();
		ArrayList<String> data = new ArrayList<String>();
		// Entries in order: time in milliseconds, six random characters, longitude, latitude,
		// network type, version; with no location both coordinates are "0".
		data.add(String.valueOf(System.currentTimeMillis()));
		data.add(YaoPaiArrangement.randomString(6));
		data.add(location == null ? "0" : String.valueOf(location.getLongitude()));
		data.add(location == null ? "0" : String.valueOf(location.getLatitude()));
		data.add(String.valueOf(NetworkUtils.getNetworkType(app)));
		data.add(app.version);
		// url passes an empty builder, so its result is the signature text alone.
		return new YaoPaiArrangement().getSignatureValue(builder, data).toString();
	}
}
