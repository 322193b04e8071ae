/*
 * Sends a tap on one tab indicator to MainTabActivity.setSelectTab for its fixed position;
 * negative positions are ignored.
 */
package com.prinotix.yaopai.activity;

import android.view.View;

class TabClickListener implements View.OnClickListener {

	final MainTabActivity activity;
	private final int position;

	TabClickListener(MainTabActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (position >= 0) {
			activity.setSelectTab(position);
		}
	}
};
