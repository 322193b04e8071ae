package com.bradelix.arwidget;

import android.content.Context;
import android.content.Intent;

import com.bradelix.data.Instance;
import com.bradelix.data.Resource;
import com.bradelix.out.demo.MySurfaceVideo;

import org.json.JSONObject;

/**
 * Launches MySurfaceVideo as soon as the widget is created, passing the first resource's "source"
 * and "content" values.
 */
public class VideoIntentWidget extends ARWidget {

	private Context context;

	@Override
	public void init(Context ctx) {
		context = ctx;
	}

	@Override
	public void onWidgetCreate() {
		// The instance and resource lookups sit outside the try, so a missing one propagates;
		// setDeletable runs only after a successful launch.
		Resource resource = (Resource) ((Instance) cloudRecoResult.getInstances()
				.get(0)).getResources().get(0);
		String s = resource.getResource_data();
		try {
			JSONObject json = new JSONObject(s);
			String s1 = json.optString("source");
			String s2 = json.optString("content");
			Intent intent = new Intent(context, MySurfaceVideo.class);
			intent.putExtra("source", s1);
			intent.putExtra("content", s2);
			context.startActivity(intent);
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
