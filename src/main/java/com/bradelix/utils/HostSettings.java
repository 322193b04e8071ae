/*
 * Rewrites only the scheme-and-host part of a URL through a system property, keeping the path and
 * query as they were.
 */
package com.bradelix.utils;

/**
 * The one place where the outside hosts that the code names are read from settings. A URL keeps
 * its own scheme and host unless the system property "host." + its host (for example
 * host.app-server.example=http://127.0.0.1:8080) names another base.
 */
public final class HostSettings {

	private HostSettings() {
	}

	public static String url(String url) {
		int start = url.indexOf("://");
		if (start < 0)
			return url;
		int end = url.indexOf('/', start + 3);
		if (end < 0)
			end = url.length();
		String base = System.getProperty("host." + url.substring(start + 3, end));
		return base == null ? url : base + url.substring(end);
	}
}
