/*
 * Shows a prize detail page in a WebView. The page address is built through HostSettings, with an
 * optional id and a signature query string appended. Links are kept inside the same view, and a
 * progress bar tracks the page load.
 */
package com.prinotix.yaopai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bradelix.utils.HostSettings;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.core.BaseActivity;

public class GiftDetailWeb extends BaseActivity{
	ProgressBar progressBar;
	WebView webView;
	@Override
	public int contentView() {
		return R.layout.a_gift_detail_web;
	}

	@Override
	public void findViewsById() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
	}
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initValue() {
    	WebSettings webSettings = webView.getSettings();
    	webSettings.setAllowFileAccess(true);
    	webSettings.setUseWideViewPort(true);
    	String url = HostSettings.url("https://gifts.example/api/activity/prize.get");
    	Intent intent = getIntent();
    	// With an id the query is ?id=X&signature, without one it is ?signature; the signature
    	// always comes last.
    	if(intent.hasExtra("id")){
    		url += "?id="+intent.getStringExtra("id");
    		url += "&"+YaopaiApi.getSignatureValue(new StringBuilder());
    	}else{
    		url += "?"+YaopaiApi.getSignatureValue(new StringBuilder());
    	}
		webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {          
            public void onPageFinished(WebView view, String url) {   
                super.onPageFinished(view, url);  
                webView.getContentHeight();  
            };  
          
            /** 
             * 所有链接都在当前WebView中打开 
             */  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   
                // Loading the link here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);  
                return true;  
            };  
        });
        webView.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		super.onProgressChanged(view, newProgress);
        		// Below 100 the bar shows the current percentage; at 100 it is hidden.
        		if (newProgress < 100) {
        			progressBar.setVisibility(View.VISIBLE);
        			progressBar.setProgress(newProgress);
        		} else {
        			progressBar.setVisibility(View.GONE);
        		}
        		progressBar.postInvalidate();
        	}

        });
        webView.getSettings().setJavaScriptEnabled(true);  
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
