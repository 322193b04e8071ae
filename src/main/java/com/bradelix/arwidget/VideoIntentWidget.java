/*
 * Turns a recognized target into a video launch. When the widget is created, it parses the first
 * instance's first resource data as JSON. It then starts MySurfaceVideo with the "source" and
 * "content" strings as extras. init must run first so the Context exists, and the other lifecycle
 * hooks do nothing.
 */
package com.bradelix.arwidget;

import android.content.Context;
import android.content.Intent;

import com.bradelix.data.Resource;
import com.bradelix.out.demo.MySurfaceVideo;

import org.json.JSONObject;

public class VideoIntentWidget extends ARWidget {

	private Context context;

	@Override
	public void init(Context ctx) {
		context = ctx;
	}

	@Override
	public void onWidgetCreate() {
		// Needs at least one instance holding at least one resource; an empty list throws here,
		// before the try block.
		Resource resource = cloudRecoResult.getInstances()
				.get(0).getResources().get(0);
		String data = resource.getResource_data();
		try {
			JSONObject json = new JSONObject(data);
			// optString yields an empty string for a missing key, so absent fields don't throw.
			String source = json.optString("source");
			String content = json.optString("content");
			Intent intent = new Intent(context, MySurfaceVideo.class);
			intent.putExtra("source", source);
			intent.putExtra("content", content);
			context.startActivity(intent);
			// Reached only after startActivity returns, so a JSON parse failure leaves the widget
			// not deletable.
			setDeletable(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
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
