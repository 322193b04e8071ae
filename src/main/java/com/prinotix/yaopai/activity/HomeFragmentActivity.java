/*
 * Hosts the home tab, placing a HomeFragment in R.id.home_host through go2Content and registering
 * with MainTabActivity as the listener for tab 0. Reselecting the home tab calls go2Content mode 3
 * and then mode 2 with a new HomeFragment. Selecting another tab calls only mode 3. Back calls
 * go2Content mode 3 while fragmentList holds more than one entry, and otherwise uses the default
 * back handling.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.activity.fragment.HomeFragment;
import com.prinotix.yaopai.core.BaseFragmentActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * [获取Fragment并显示]
 */
public class HomeFragmentActivity extends BaseFragmentActivity implements
		MainTabActivity.OnTabSelectListener {

	/**
	 * The Umeng share service under the "com.umeng.share" key. It is used here only to find SSO
	 * handlers in onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	public int contentView() {
		return R.layout.a_home;
	}

	@Override
	public void findViewsById() {

	}

	@Override
	public void initValue() {
		HomeFragment fragment = new HomeFragment();
		fragment.setBaseFragmentActivity(this);
		go2Content(fragment, 1, R.id.home_host, false);
	}

	@Override
	public void initListener() {
		MainTabActivity.getInstance().setOnTabSelectListener(this, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig()
				.getSsoHandler(requestCode);
		// Results with no matching SSO handler get only the superclass handling.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode,
					resultCode, data);
		}

	}

	@Override
	public void onTabSelect(int index, boolean isCurrentSelect) {
		if (index == 0) {
			// Selecting the home tab when it is already current calls mode 3, then installs a new
			// HomeFragment with mode 2.
			if (isCurrentSelect) {
				go2Content(null, 3, R.id.home_host, false);
				HomeFragment frag = new HomeFragment();
				frag.setBaseFragmentActivity(this);
				go2Content(frag, 2, R.id.home_host, false);
			}
		} else {
			go2Content(null, 3, R.id.home_host, false);
		}

	}

	@Override
	public void onBackPressed() {
		// With more than one fragment in fragmentList, back calls go2Content mode 3 with true
		// instead of leaving the activity.
		if (fragmentList.size() > 1) {
			go2Content(null, 3, R.id.home_host, true);
		} else
			super.onBackPressed();
	}

}
