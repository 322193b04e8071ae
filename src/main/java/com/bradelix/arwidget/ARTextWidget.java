/*
 * Puts a label button with the first recognised instance's name on the target, and reads the page
 * url from that instance's first resource as the content value of its JSON.
 */
package com.bradelix.arwidget;

import android.content.Context;
import com.bradelix.data.Instance;

import org.json.JSONObject;

/**
 * Shows the target's name on it; a touch opens the page of its first resource (url).
 */
public class ARTextWidget extends ARWidget {
	public Context mContext;
	public String url;

	@Override
	public void init(Context context) {
		mContext = context;
	}

	@Override
	public void onWidgetCreate() {
		// This get is outside the try, so an empty instance list makes onWidgetCreate fail, while
		// a missing resource or bad JSON only leaves url null.
		Instance instance = cloudRecoResult.getInstances().get(0);
		try {
			url = new JSONObject(instance.getResources().get(0).getResource_data()).optString("content");
		} catch (Exception e) {
			e.printStackTrace();
		}
		addSubARView(ARWebWidget.textButton(mContext, instance.getName(), new ARTextTouchListener(this)));
	}

	@Override
	public void onWidgetDestroy() {
	}

	@Override
	public void onWidgetDetected() {
	}

	@Override
	public void onWidgetDisappear() {
	}
}
