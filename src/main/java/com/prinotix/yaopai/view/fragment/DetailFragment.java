/*
 * Renders an activity's description as HTML in a transparent WebView with JavaScript on. Pages can
 * call runOnAndroidJavaScript through the bridge named myjs to open an http or https address in
 * another app. findViewsById must have run before init, which loads the HTML.
 */
package com.prinotix.yaopai.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.core.BaseFragment;
import com.prinotix.yaopai.json.data.ActivityListItems;
import com.prinotix.yaopai.util.StringUtil;

/**
 * 用WebView显示活动描述的Fragment
 * 
 */
public class DetailFragment extends BaseFragment {
	private WebView detailWebView;
	
	@Override
	protected int contentView() {
		return R.layout.f_view_detail;
	}

	@Override
	public void findViewsById() {
		detailWebView = (WebView) findViewById(R.id.text_webview);
	}

	@Override
	public void initValue() {
		detailWebView.getSettings().setJavaScriptEnabled(true);
		detailWebView.setBackgroundColor(Color.TRANSPARENT);
		// Before Android 4.2 a page can reach every public method of the bridge by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			detailWebView.addJavascriptInterface(new runJavaScript(), "myjs");
		}
	}

	@Override
	public void initListener() {
	}

	public void init(ActivityListItems item) {
		// Appending "" turns a null description into the text "null" rather than failing.
		detailWebView.loadDataWithBaseURL(null, StringUtil.getHtmlData(item.getDescription()+""), "text/html", "utf-8", null);
	}

	final class runJavaScript {
		public runJavaScript() {
		}

		@JavascriptInterface
		public void runOnAndroidJavaScript(String url) {
			// The description comes from the server, so the bridge opens web addresses only.
			String scheme = Uri.parse(url).getScheme();
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return;
			}
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			// The MIME type is guessed from the address's file extension: for a URL ending in .mp4
			// the extension is mp4. With no known extension the type is null and the intent
			// carries only the address.
			String ext = MimeTypeMap.getFileExtensionFromUrl(url);
			String type = mime.getMimeTypeFromExtension(ext);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), type);
			startActivity(intent);
		}
	}
}
