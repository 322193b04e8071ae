/*
 * Builds a fresh Apache HttpClient with the same timeouts for every request, and sends GET, form
 * POST and header-only requests through one private execute. That method reads the body as UTF-8
 * and turns any status other than 200 into an IOException. No client or connection is shared
 * between calls.
 */
package com.bradelix.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP calls of the SDK. The request methods return the body of a 200 reply and throw an
 * IOException for any other status.
 */
public class HttpUtil2 {
	/**
	 * Milliseconds, used both as the connection timeout and as the socket read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * A new client for each call; ImageHelper also uses it directly to read raw bytes.
	 */
	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	public static String request(String url) throws IOException {
		return execute(new HttpGet(url));
	}

	/**
	 * POSTs params as a form.
	 */
	public static String request(String url, HashMap<String, String> params) throws IOException {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null map sends an empty form body; names and values are URL-encoded as UTF-8.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return execute(post);
	}

	public static String requestWithHeaders(String url, boolean isPost, Map<String, String> headers)
			throws ClientProtocolException, IOException {
		// A POST built here carries no entity, only the given headers.
		HttpRequestBase request = isPost ? new HttpPost(url) : new HttpGet(url);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				request.addHeader(e.getKey(), e.getValue());
			}
		}
		return execute(request);
	}

	private static String execute(HttpRequestBase request) throws IOException {
		HttpResponse response = getHttpClient().execute(request);
		int status = response.getStatusLine().getStatusCode();
		// The body is read before the status check, so the entity is consumed on error replies
		// too; a reply without an entity reads as an empty string.
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		if (status != 200) {
			// The message holds the status and the request URI, not the body that was read.
			throw new IOException("HTTP " + status + " " + request.getURI());
		}
		return body;
	}
}
