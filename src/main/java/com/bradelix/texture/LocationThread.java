/*
 * Runs one blocking HTTP request off the calling thread and parses the JSON reply. On status 0 it
 * stores the first result's coordinates through HisceneApi's static setters. Any failure, such as
 * a missing or empty "result" array, is caught and printed.
 */
package com.bradelix.texture;

import com.bradelix.net.HisceneApi;
import com.bradelix.utils.HttpUtil2;
import com.bradelix.utils.SystemOut;

import org.json.JSONArray;
import org.json.JSONObject;

class LocationThread extends Thread {
	private final String url;

	LocationThread(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		try {
			String result = HttpUtil2.request(url);
			JSONObject json = new JSONObject(result);
			// optInt gives 0 when "status" is absent, so a reply without that key is handled like
			// status 0.
			int status = json.optInt("status");
			// Only status 0 is used; the first result's x is the longitude and y the latitude.
			if (status == 0) {
				JSONArray results = json.getJSONArray("result");
				double x = results.getJSONObject(0).optDouble("x");
				HisceneApi.setLongitude(x);
				double y = results.getJSONObject(0).optDouble("y");
				HisceneApi.setLatitude(y);
				SystemOut.println("hiscenelocation" + x + y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
