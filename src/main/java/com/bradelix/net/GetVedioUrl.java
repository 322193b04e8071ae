/*
 * Builds the lookup query, signs it, sends it with HttpUtil2 and reads retCode and videoUrl from
 * the JSON reply.
 */
package com.bradelix.net;

import com.bradelix.utils.HttpUtil2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the cloud for the playable address of a video held by another source; null when it has
 * none or cannot be reached.
 */
public class GetVedioUrl {

	public static String getVedioUrl(String source, String id) throws UnsupportedEncodingException, JSONException {
		// Both values are URL-encoded, a space becoming "+". The trailing "&" lets signBuilder
		// append its parameters straight on.
		String url = HisceneApi.getVideoUrl() + "?source=" + URLEncoder.encode(source, "UTF-8") + "&id="
				+ URLEncoder.encode(id, "UTF-8") + "&";
		String result;
		try {
			result = HttpUtil2.request(HisceneApi.signBuilder(new StringBuilder(url)).toString());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		JSONObject json = new JSONObject(result);
		// retCode is compared as text; any other value, or none, yields null.
		return "0".equals(json.optString("retCode")) ? json.getString("videoUrl") : null;
	}
}
