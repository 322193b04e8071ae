/*
 * Keeps the session values of the last reply and the device location in static fields and builds
 * requests from them: getHeaderMap for posted requests, signBuilder for query strings. Both
 * compute the same md5 sign, so the setters must run before the next request is built, or it is
 * signed with stale values. Until any reply arrives the three session strings are empty.
 */
package com.bradelix.net;

import com.bradelix.utils.HostSettings;
import com.bradelix.utils.Md5Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Addresses and request signing of the AR cloud. Each reply carries the server time (stm), a
 * session sign (S) and a nonce (N) that the next request sends back, with the device location.
 */
public class HisceneApi {
	private static String serverTimestamp = "";
	private static String sessionSign = "";
	private static String nonce = "";
	private static double latitude;
	private static double longitude;

	public static String getAuthUrl() {
		return HostSettings.url("http://ar-cloud.example/v1/auth");
	}

	public static String getVideoUrl() {
		return HostSettings.url("http://ar-cloud.example/v1/video_url");
	}

	public static void setServerTimestamp(String stm) {
		serverTimestamp = stm;
	}

	public static void setSessionSign(String s) {
		sessionSign = s;
	}

	public static void setNonce(String n) {
		nonce = n;
	}

	public static void setLatitude(double lat) {
		latitude = lat;
	}

	public static void setLongitude(double lng) {
		longitude = lng;
	}

	/**
	 * md5 of app key, server time, nonce, session sign and app secret.
	 */
	private static String sign() {
		HiSceneOauth oauth = HiSceneOauth.getInstance();
		// Changing the order of the joined parts changes the sign.
		return Md5Utils.md5(oauth.getAppKey() + serverTimestamp + nonce + sessionSign + oauth.getAppSecret());
	}

	public static Map<String, String> getHeaderMap() {
		Map<String, String> headers = new HashMap<String, String>();
		// String.valueOf turns a key not yet set into the text "null".
		headers.put("appkey", String.valueOf(HiSceneOauth.getInstance().getAppKey()));
		headers.put("stm", serverTimestamp);
		headers.put("N", nonce);
		headers.put("S", sessionSign);
		headers.put("sign", sign());
		// Latitude and longitude stay 0.0 until their setters run.
		headers.put("lat", String.valueOf(latitude));
		headers.put("lng", String.valueOf(longitude));
		return headers;
	}

	public static HttpPost createAuthPost(String url) {
		HttpPost post = new HttpPost(url);
		for (Map.Entry<String, String> e : getHeaderMap().entrySet()) {
			post.addHeader(e.getKey(), e.getValue());
		}
		return post;
	}

	public static MultipartEntity newRequestBody() {
		return new MultipartEntity();
	}

	/**
	 * Appends the signed query (after a URL that ends with "?").
	 */
	public static StringBuilder signBuilder(StringBuilder url) {
		// Unlike the headers, the query carries neither S nor the location, though S still enters
		// the sign. Example: "...?source=a&id=b&" gains "appkey=K&stm=T&N=R&sign=" followed by the
		// md5.
		return url.append("appkey=").append(HiSceneOauth.getInstance().getAppKey())
				.append("&stm=").append(serverTimestamp)
				.append("&N=").append(nonce)
				.append("&sign=").append(sign());
	}
}
