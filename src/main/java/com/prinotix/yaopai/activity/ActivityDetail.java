/*
 * Hosts an ActivityDetailFragment in the detail container, handing it an activity item parsed from
 * an optional JSON intent extra and routing the fragment's back button to onBackPressed, which
 * finishes this screen.
 */
package com.prinotix.yaopai.activity;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.activity.fragment.ActivityDetailFragment;
import com.prinotix.yaopai.core.BaseFragmentActivity;
import com.prinotix.yaopai.json.data.ActivityListItems;

public class ActivityDetail extends BaseFragmentActivity implements
		View.OnClickListener {

	@Override
	public int contentView() {
		return R.layout.a_activity_detail;
	}

	@Override
	public void findViewsById() {

	}

	@Override
	public void initValue() {

		ActivityDetailFragment fragment = new ActivityDetailFragment();

		if (getIntent().hasExtra("activityListItems")) {
			String jsonString = getIntent().getStringExtra("activityListItems");
			// Any parse failure is ignored, so the fragment is still added, just without an item.
			try {
				fragment.setActivityListItem(JSON.parseObject(jsonString,
						ActivityListItems.class));
			} catch (Exception e) {
			}
		}
		fragment.setOnBackClickListener(new ActivityDetailFragment.OnBackClickListener() {

			@Override
			public void onBackClick(View view) {
				onBackPressed();
			}
		});
		addFragmentToContainer(fragment, R.id.detail_container);
	}

	@Override
	public void initListener() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of using the default back handling.
		this.finish();
	}

}
