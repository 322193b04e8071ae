/*
 * A ModelAdapter subclass that adds nothing beyond passing the activity and layout id.
 */
package com.prinotix.yaopai.fragment.adpater;

import android.app.Activity;

import com.pelbeza.andlib.adapter.ModelAdapter;

public class ExchangeGiftsAdpater extends ModelAdapter {

	public ExchangeGiftsAdpater(Activity context, int layoutId) {
		super(context, layoutId);
	}
	
}
