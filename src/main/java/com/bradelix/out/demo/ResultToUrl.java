/*
 * Singleton that builds the query string for a video lookup from a resource's source and content
 * id, URL-encoding both as UTF-8.
 */
package com.bradelix.out.demo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns a recognised video resource (its source and content id) into the query of the cloud's
 * video address lookup; null when there is nothing to look up.
 */
public class ResultToUrl {
	private static ResultToUrl instance;

	public static synchronized ResultToUrl getInstance() {
		if (instance == null) {
			instance = new ResultToUrl();
		}
		return instance;
	}

	public String getVideoUrl(String source, String content) {
		// An empty source still passes; only a null source or a null or empty content gives null.
		if (source == null || content == null || content.length() == 0) {
			return null;
		}
		try {
			// For source "s" and content "x/1" the result is "source=s&id=x%2F1". Every Java
			// platform must support UTF-8, so the catch does not trigger.
			return "source=" + URLEncoder.encode(source, "UTF-8") + "&id=" + URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
