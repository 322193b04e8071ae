/*
 * Shows the user's page as one of two fragments in fragment_container, picked by the app's login
 * state: MyFragment when logged out and MyInfoFragment when logged in. initValue adds the first
 * fragment and publishes the activity through the static instance. refreshFragements builds a new
 * fragment of the matching kind and swaps it in. The logout request clears the stored session and
 * then calls refreshFragements. Activity results go to whichever fragment matches the current
 * login state.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;

import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.fragment.MyFragment;
import com.prinotix.yaopai.activity.fragment.MyInfoFragment;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseFragmentActivity;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONObject;

public class MyFragmentActivity extends BaseFragmentActivity {

	/**
	 * Set in initValue so other code can reach the live activity.
	 */
	public static MyFragmentActivity instance;
	private MyFragment mMyFragment;
	private MyInfoFragment mMyInfoFragment;

	@Override
	public int contentView() {
		return R.layout.f_my_host;
	}

	@Override
	public void findViewsById() {

	}

	@Override
	public void initValue() {
		instance = this;
		if (!YaopaiApp.getInstance().isLogin()) {
			mMyFragment = new MyFragment();
			addFragmentToContainer(mMyFragment, R.id.fragment_container);
		} else {
			mMyInfoFragment = new MyInfoFragment();
			addFragmentToContainer(mMyInfoFragment, R.id.fragment_container);
		}
	}

	@Override
	public void initListener() {

	}

	/**
	 * The fragment is rebuilt rather than reused, so the new one starts from the current login
	 * state.
	 */
	public void refreshFragements() {
		if (!YaopaiApp.getInstance().isLogin()) {
			mMyFragment = new MyFragment();
			changeFragment(mMyFragment, R.id.fragment_container);
		} else {
			mMyInfoFragment = new MyInfoFragment();
			changeFragment(mMyInfoFragment, R.id.fragment_container);
		}
	}

	public void sendLogoutRequest() {
		MyLoadingView.showLoadingDialog(MyFragmentActivity.this, "正在注销");
		YaopaiApi.get(aq, "api/user/signout.get",
				ChainMap.create("sid", YaopaiApp.SID_VALUE),
				new YaoPaiCallback() {

					@Override
					protected void onSuccess(String url, JSONObject json) {
						InfoModel.getInstance().setInfoJson(new JSONObject());
					}

					// Runs on both success and failure of the sign-out call, so the local session
					// is cleared even when the server call fails.
					protected void onComplete(String url, JSONObject json,
							AjaxStatus status) {
						super.onComplete(url, json, status);
						MyLoadingView.cancelDialog();

						YaopaiApp.SID_VALUE = "";
						YaopaiApp.PHOTO_VALUE = null;

						YaopaiApp.getInstance().saveUesrLoginPhoto(null);
						// Saves an empty first value and passes the stored email through
						// unchanged, which may be null.
						YaopaiApp.getInstance().saveUesrLoginInfo("", YaopaiApp.EMAIL_VALUE != null ? YaopaiApp.EMAIL_VALUE : null);
						refreshFragements();
					};

					protected void onTransformError(String url,
							AjaxStatus status) {
						super.onTransformError(url, status);
						refreshFragements();
					}

				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routing is by current login state, so a result can reach neither fragment if that state
		// changed after the matching field was last set.
		if (!YaopaiApp.getInstance().isLogin()) {
			if (mMyFragment != null) {
				mMyFragment.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			if (mMyInfoFragment != null) {
				mMyInfoFragment.onActivityResult(requestCode, resultCode, data);
			}
		}

	}
}
