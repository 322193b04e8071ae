/*
 * Hosts the check-in screen as a stack of fragments in one container. initValue pushes
 * CheckInFragment as the bottom entry. Back presses and switching to another main tab pop any
 * levels pushed above it.
 */
package com.prinotix.yaopai.activity;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.activity.fragment.CheckInFragment;
import com.prinotix.yaopai.core.BaseFragmentActivity;

/**
 * 签到页：把CheckInFragment放进check_in_host
 */
public class CheckInFragmentActivity extends BaseFragmentActivity implements
		MainTabActivity.OnTabSelectListener {

	@Override
	public int contentView() {
		return R.layout.f_check_in_host;
	}

	@Override
	public void findViewsById() {

	}

	@Override
	public void initValue() {
		CheckInFragment fragment = new CheckInFragment();
		fragment.setBaseFragmentActivity(this);
		// Type 1 pushes onto an empty stack, so this fragment becomes the bottom entry, which pops
		// never remove.
		go2Content(fragment, 1, R.id.check_in_host, false);
	}

	@Override
	public void initListener() {
		// Registers with MainTabActivity's shared instance under index 1, the same index
		// onTabSelect treats as its own tab.
		MainTabActivity.getInstance().setOnTabSelectListener(this, 1);
	}

	@Override
	public void onTabSelect(int index, boolean isCurrentSelect) {
		// Any other tab drops one level without animation; with only the check-in fragment left,
		// go2Content returns without a change.
		if (index != 1) {
			go2Content(null, 3, R.id.check_in_host, false);
		}
	}

	@Override
	public void onBackPressed() {
		if (fragmentList.size() > 1) {
			go2Content(null, 3, R.id.check_in_host, true);
		} else
			super.onBackPressed();
	}

}
