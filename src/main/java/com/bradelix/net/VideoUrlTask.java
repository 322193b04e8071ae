/*
 * Joins the address, "?", the query and "&", lets signBuilder add the signed parameters, sends the
 * request with HttpUtil2 and maps the JSON reply onto a VideoUrl with fastjson.
 */
package com.bradelix.net;

import com.alibaba.fastjson.JSON;
import com.bradelix.data.VideoUrl;
import com.bradelix.utils.HttpUtil2;

/**
 * Looks a video address up on the cloud, on the calling thread. query is the lookup's query
 * string ("source=..&id=.."); the result is a VideoUrl, or null when the cloud cannot be reached.
 */
public class VideoUrlTask {

	public Object execute(String url, String query) {
		try {
			String result = HttpUtil2.request(HisceneApi.signBuilder(new StringBuilder(url + "?" + query + "&")).toString());
			return JSON.parseObject(result, VideoUrl.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
