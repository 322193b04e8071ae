/*
 * Opens a page, link or HTML snippet passed in the intent inside an in-app WebView, with a title
 * bar and a load progress bar. The url extra takes precedence over link, and link over data. Only
 * url gets session and version parameters appended.
 */
package com.prinotix.yaopai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.util.StringUtil;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleBar;
	WebView webView;
	ProgressBar progressBar;

	@Override
	public int contentView() {
		return R.layout.a_webview;
	}

	@Override
	public void findViewsById() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webview);
		titleBar = (TextView) findViewById(R.id.title_text);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initValue() {
		Intent intent = getIntent();
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setUseWideViewPort(true);

		if (intent.hasExtra("title")) {
			String title = intent.getStringExtra("title");
			try {
				// A title extra that is null or empty falls back to the default label; with no
				// title extra at all, the layout's own text stays.
				if (title == null || "".equals(title)) {
					titleBar.setText("浏览器");
				} else {
					titleBar.setText(title);
				}
			} catch (Exception e) {
			}
		}
		if (intent.hasExtra("url")) {
			String url = intent.getStringExtra("url");
			if (YaopaiApp.SID_VALUE != null
					&& !YaopaiApp.SID_VALUE.equals("")) {
				if (url.indexOf("?")==-1) {
					url+="?sid="+YaopaiApp.SID_VALUE;
					
				}else {
					url+="&sid="+YaopaiApp.SID_VALUE;
				}
			}
			// version is appended whether or not a sid was added.
			url+=(url.indexOf("?")==-1?"?":"&")+"version="+YaopaiApp.getInstance().version;

			webView.loadUrl(url);
		} else if (intent.hasExtra("link")) {
			String link = intent.getStringExtra("link");
			webView.loadUrl(link);
		} else if (intent.hasExtra("data")) {
			String data = intent.getStringExtra("data");
			// The raw text is wrapped by StringUtil.getHtmlData and loaded with a null base URL.
			webView.loadDataWithBaseURL(null, StringUtil.getHtmlData(data),
					"text/html", "utf-8", null);
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.getContentHeight();
			}

			// Loads every followed link in this same WebView and returns true, so navigation stays
			// inside the app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url
			) {
				view.loadUrl(url);
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar is hidden only at 100 and shows again as soon as a new load reports
				// less.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				progressBar.postInvalidate();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			onBackPressed();
		}
	}

}
