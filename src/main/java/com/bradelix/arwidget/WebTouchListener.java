/*
 * Opens a web page when an ARVideoButtonWidget is pressed. It reads the JSON "content" string of
 * the first instance's second resource as the URL. It starts WebViewActivity with that URL as the
 * "url" extra and then marks the widget deletable; touch-up is ignored.
 */
package com.bradelix.arwidget;

import android.content.Intent;

import com.bradelix.arview.ARViewTouchEventListener;
import com.bradelix.data.Resource;
import com.prinotix.yaopai.activity.WebViewActivity;
import com.bradelix.utils.SystemOut;

import org.json.JSONException;
import org.json.JSONObject;

class WebTouchListener implements ARViewTouchEventListener {
	final ARVideoButtonWidget widget;

	WebTouchListener(ARVideoButtonWidget buttonWidget) {
		widget = buttonWidget;
	}

	@Override
	public void onTouchDown() {
		// get(1) requires the first instance to carry at least two resources.
		Resource resource = widget.getCloudRecoResult().getInstances()
				.get(0).getResources().get(1);
		String data = resource.getResource_data();
		String url;
		try {
			url = (new JSONObject(data)).optString("content");
		} catch (JSONException e) {
			e.printStackTrace();
			// Data that isn't valid JSON falls back to this fixed URL, while a valid object
			// lacking "content" gives an empty string instead.
			url = "http://www.baidu.com";
		}
		Intent intent = new Intent(widget.context, WebViewActivity.class);
		intent.putExtra("url", url);
		SystemOut.println("---web---intent");
		widget.context.startActivity(intent);
		widget.setDeletable(true);
	}

	@Override
	public void onTouchUp() {
	}
}
