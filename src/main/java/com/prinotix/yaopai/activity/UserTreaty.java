/*
 * Shows the bundled clause.html asset in a WebView, with a back button that leaves through
 * onBackPressed.
 */
package com.prinotix.yaopai.activity;

import android.view.View;
import android.webkit.WebView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.core.BaseActivity;

public class UserTreaty extends BaseActivity implements View.OnClickListener {

	@Override
	public int contentView() {
		return R.layout.a_uesr_treaty;
	}

	@Override
	public void findViewsById() {
		
	}

	@Override
	public void initValue() {
		// The WebView is looked up here because findViewsById is left empty.
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.loadUrl("file:///android_asset/clause.html");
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
