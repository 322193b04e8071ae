/*
 * Base for screens that host fragments. onCreate inflates contentView() and then calls
 * findViewsById, initValue and initListener in that order, so subclasses can use their views in
 * initValue. go2Content keeps fragmentList in step with the fragment manager for one container.
 * addFragmentToContainer and changeFragment act on the manager alone and leave the list untouched.
 * Pause and resume also report to analytics and push, and pause closes the loading dialog.
 */
package com.prinotix.yaopai.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.view.MyDialog;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseActivity's template for screens that host fragments. go2Content keeps a stack of the
 * fragments shown in one container: 1 adds over the top one, 2 replaces the top one, 3 goes back
 * to the one below.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected AndQuery aq;

	public MyDialog myDialog;

	/**
	 * The fragments go2Content has added, from bottom to top; only the last one is shown.
	 */
	protected List<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AndQuery(this);

		setContentView(contentView());

		findViewsById();
		initValue();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MyLoadingView.cancelDialog();
		JPushInterface.onPause(this);
	}

	public abstract int contentView();

	public abstract void findViewsById();

	public abstract void initValue();

	public abstract void initListener();

	public YaopaiApp app() {
		return (YaopaiApp) getApplication();
	}

	public void startActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		// The opened screen can read the caller's class name from the "fromActivity" extra.
		intent.putExtra("fromActivity", getClass().getName());
		startActivity(intent);
	}

	public void addFragmentToContainer(Fragment fragment, int contentId) {
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(contentId, fragment);
			ft.commit();
		}
	}

	public void changeFragment(Fragment fragment, int contentId) {
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(contentId, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}

	public void go2Content(Fragment fragment, int type, int contentId, boolean anim) {
		int size = fragmentList.size();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (anim) {
			ft.setTransition(type == 3 ? FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
					: FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		if (type == 3) {
			// With one fragment or none there is nothing below to show, so the transaction is
			// dropped without a commit.
			if (size <= 1) {
				return;
			}
			// E.g. [A, B] becomes [A]: B is removed and A is shown again.
			ft.remove(fragmentList.remove(size - 1));
			ft.show(fragmentList.get(size - 2));
		} else if (fragment != null) {
			// E.g. [A, B] with C: type 2 removes B, giving [A, C]; any other type hides B, giving
			// [A, B, C].
			if (size > 0 && type == 2) {
				ft.remove(fragmentList.remove(size - 1));
			} else if (size > 0) {
				ft.hide(fragmentList.get(size - 1));
			}
			ft.add(contentId, fragment);
			fragmentList.add(fragment);
		}
		// A null fragment with type 1 or 2 commits an empty transaction and leaves the list as it
		// was.
		ft.commit();
	}

	public void showNewPropmtDialog(String msg) {
		// A dialog still on screen is cancelled first, so only one prompt shows at a time.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.cancel();
		}
		myDialog = new MyDialog(this);
		myDialog.show();
		myDialog.showDefaultOkBtn();
		myDialog.setMessage(msg);
	}
}
