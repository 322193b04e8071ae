/*
 * Checks how the web screens build their addresses by reading the last URL each screen's WebView
 * loaded. loaded builds a screen from an intent and returns that URL. The browser test covers an
 * empty session, a set session, a URL with its own query, and the link extra. The gift test checks
 * the address prefix and a d parameter. No servers are started, since only the requested address
 * is compared.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	static String loaded(Class<? extends Activity> screen, Intent intent) {
		Activity page = Robolectric.buildActivity(screen, intent).setup().get();
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void browserAddsSessionAndVersionToAUrl() {
		String version = YaopaiApp.getInstance().version;
		// With an empty SID_VALUE, sid is left out and only version is appended after '?'. With
		// "s1", sid and version are appended with '&' after the URL's own query.
		YaopaiApp.SID_VALUE = "";
		// An empty title extra leads to the default title 浏览器 (browser).
		Activity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("title", "").putExtra("url", "http://h.example/page")).setup().get();
		assertEquals("浏览器", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		assertEquals("http://h.example/page?version=" + version, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		YaopaiApp.SID_VALUE = "s1";
		assertEquals("http://h.example/page?a=1&sid=s1&version=" + version,
				loaded(WebViewActivity.class, new Intent().putExtra("url", "http://h.example/page?a=1")));
		// A URL passed as link is loaded exactly as given, with neither sid nor version added.
		assertEquals("http://h.example/link", loaded(WebViewActivity.class, new Intent().putExtra("link", "http://h.example/link")));
	}

	@Test
	public void giftPageAddressIsSigned() {
		String url = loaded(GiftDetailWeb.class, new Intent().putExtra("id", "2"));
		assertTrue(url, url.startsWith("https://gifts.example/api/activity/prize.get?id=2&version="));
		assertTrue(url, url.contains("&d="));
	}
}
