/*
 * Adds one label button built from a TextView; textButton is also used by ARTextWidget.
 */
package com.bradelix.arwidget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.bradelix.arview.ARButton;
import com.bradelix.arview.ARViewTouchEventListener;

/**
 * A button on the target, labelled with the target's name, that opens the page of its first
 * resource.
 */
public class ARWebWidget extends ARWidget {
	public Context mContext;

	@Override
	public void init(Context context) {
		mContext = context;
	}

	@Override
	public void onWidgetCreate() {
		addSubARView(textButton(mContext, cloudRecoResult.getInstances().get(0).getName(), new ARWebTouchListener(this)));
	}

	static ARButton textButton(Context context, String text, ARViewTouchEventListener listener) {
		// setView draws the TextView into a 256 x 64 bitmap, a 4:1 texture, so ARViewGLInit
		// multiplies scaleY by 64/256, turning 1 into 0.25.
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(0xCC1565C0);
		label.setGravity(Gravity.CENTER);
		ARButton button = new ARButton();
		button.setView(context, label, 256, 64);
		button.setARViewTouchEventListener(listener);
		return button;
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
