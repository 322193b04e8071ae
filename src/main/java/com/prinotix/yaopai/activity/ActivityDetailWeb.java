/*
 * Shows a prize's details in a WebView and offers one action for it: using a coupon or claiming a
 * physical prize. initValue reads the prize id, type, gift type and status from the intent, builds
 * the page URL with id, session and version query values, shows the button that fits the status
 * and gift type, and configures the WebView. The use button sends a request whose success dialog
 * flags the gift list for refresh and goes back, while the claim button opens ExchangeGiftUserInfo
 * with the gift id.
 */
package com.prinotix.yaopai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.bradelix.utils.HostSettings;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONObject;

public class ActivityDetailWeb extends BaseActivity {
	private int status;// 奖品状态
	private TextView useBtn;// 使用抵用券的按钮
	private RelativeLayout useLayout; // 使用抵用券
	private TextView getBtn;// 领取实物奖品的按钮
	/**
	 * These stay empty unless the intent carries an id; they are then read from the type and
	 * gift_type extras.
	 */
	private String type = "";
	private String giftType = "";
	ProgressBar progressBar;
	WebView webView;
	String id = "";
	/**
	 * Set in initValue, so it points at the most recently created screen until that screen is
	 * destroyed.
	 */
	public static ActivityDetailWeb instance = null;

	@Override
	public int contentView() {
		return R.layout.a_activity_detail_web;
	}

	@Override
	public void findViewsById() {
		useBtn = findTextView(R.id.use_btn);
		useLayout = (RelativeLayout) findViewById(R.id.use_layout);
		getBtn = findTextView(R.id.get_btn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initValue() {
		instance = this;
		webView.getSettings().setAllowFileAccess(true);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int density = metric.densityDpi; // 屏幕密度（120 / 160 / 240）

		// Only low, medium and high densities get an explicit zoom; any other density keeps the
		// WebView default.
		if (density == DisplayMetrics.DENSITY_LOW) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (density == DisplayMetrics.DENSITY_HIGH) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		webView.getSettings().setUseWideViewPort(true);
		Intent intent = getIntent();
		String activityUrl = HostSettings.url("https://app-server.example/api/activity/gotprizeinfo.get");
		// All prize extras are read only when an id extra is present; without it the URL gets no
		// id and no action button is shown.
		if (intent.hasExtra("id")) {

			type = intent.getStringExtra("type");
			giftType = intent.getStringExtra("gift_type");
			id = intent.getStringExtra("id");
			status = intent.getIntExtra("status", 0);
			activityUrl = activityUrl + "?id=" + id;

			// Coupons show the use layout for status 1 or 2; physical prizes show the claim button
			// only for status 1; every other combination shows neither.
			if (status == 1 || status == 2) {
				if ("COUPON".equals(giftType)) {
					useLayout.setVisibility(View.VISIBLE);
				} else if ("PHYSICAL".equals(giftType) && status == 1) {
					getBtn.setVisibility(View.VISIBLE);
				}
			}
		}
		// Each query value is joined with ? if the URL has none yet, else &: with id 7 and sid abc
		// the URL ends ?id=7&sid=abc&version=..., and with no id and no sid it ends ?version=....
		if (YaopaiApp.SID_VALUE != null && !YaopaiApp.SID_VALUE.equals("")) {
			if (activityUrl.indexOf("?") == -1) {
				activityUrl += "?sid=" + YaopaiApp.SID_VALUE;
			} else {
				activityUrl += "&sid=" + YaopaiApp.SID_VALUE;
			}
		}
		activityUrl += (activityUrl.indexOf("?") == -1 ? "?" : "&") + "version=" + YaopaiApp.getInstance().version;
		webView.loadUrl(activityUrl);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.getContentHeight();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigated link is loaded in this same WebView; returning true stops the
				// system from handling it.
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar hides once loading reaches 100 and otherwise shows the current
				// percentage.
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
		useBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendUseRequest();
			}
		});

		getBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityDetailWeb.this, ExchangeGiftUserInfo.class);
				intent.putExtra("giftid", id);
				startActivity(intent);
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	// 发送使用请求
	final void sendUseRequest() {
		// The request carries the prize id and the upper-cased type from the intent.
		ChainMap map = ChainMap.create("id", id);
		map.put("type", type.toUpperCase());

		MyLoadingView.showLoadingDialog(this, "正在使用");
		YaopaiApi.get(aq, "api/user/useMyGift.json", map, new YaoPaiCallback() {

			@Override
			protected void onSuccess(String url, JSONObject json) {
				// A non-zero retCode shows the server comment as a toast; zero shows it in a
				// prompt whose OK flags MyGiftActivity for refresh and goes back.
				int retCode = json.optInt("retCode");
				String comment = json.optString("comment");
				if (retCode != 0) {

					Toast.makeText(ActivityDetailWeb.this, comment, Toast.LENGTH_SHORT).show();
				} else {
					showPropmtDialog(comment);
					myDialog.setOkBtnOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MyGiftActivity.isNeedRefresh = true;
							onBackPressed();
						}
					});
				}
			}

			@Override
			protected void onComplete(String url, JSONObject json, AjaxStatus status) {
				super.onComplete(url, json, status);
				// Closes the loading dialog opened before the request.
				MyLoadingView.cancelDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so destroying an older screen leaves a newer
		// screen's reference intact.
		if (instance == this) {
			instance = null;
		}
	}
}
