/*
 * Pages through a fixed list of views built by the caller. Each view is its own page key, so
 * isViewFromObject compares identity.
 */
package com.prinotix.yaopai.fragment.adpater;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页：每页一个已建好的视图
 */
public class GuideViewPagerAdapter extends PagerAdapter {
	private final ArrayList<View> pageViews;

	public GuideViewPagerAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in pageViews, so the same object is added again when its page comes back.
		container.removeView((View) object);
	}
}
