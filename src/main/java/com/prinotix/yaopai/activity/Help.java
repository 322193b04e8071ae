/*
 * Shows the bundled help.html page in a WebView. Tapping the title five times replaces it with the
 * value of AppCommonUtil.getCRC(null).
 */
package com.prinotix.yaopai.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.util.AppCommonUtil;

public class Help extends BaseActivity implements View.OnClickListener {
	TextView title;
	/**
	 * Counts title taps. It is reset to 0 in initValue.
	 */
	int clickCount;
	@Override
	public int contentView() {
		return R.layout.a_help;
	}

	@Override
	public void findViewsById() {
		title = findTextView(R.id.help_title);
	}

	@Override
	public void initValue() {
		clickCount = 0;
		WebView web = (WebView) findViewById(R.id.web_view);
		web.loadUrl("file:///android_asset/help.html");
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		title.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			clickCount++;
			// Only the fifth tap changes the title. Later taps raise the count past 5 and do
			// nothing.
			if(clickCount==5){
				title.setText(""+AppCommonUtil.getCRC(null));
			}
					
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			onBackPressed();
		}
	}

}
