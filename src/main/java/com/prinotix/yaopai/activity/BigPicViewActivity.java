/*
 * Shows the picture strings from the intent in a ViewPager and keeps an "n/total" counter in step
 * with the page. The adapter gets this activity as its SingleListener, so a single tap on a page
 * toggles the title bar.
 */
package com.prinotix.yaopai.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.core.BaseFragmentActivity;
import com.prinotix.yaopai.fragment.adpater.BigPicFragmentAdapter;

import java.util.ArrayList;

/**
 * 大图浏览：DetailPics里的图片逐页显示，从selPicIndex开始；单击图片显示或隐藏标题栏
 */
public class BigPicViewActivity extends BaseFragmentActivity implements
		BigPicFragmentAdapter.SingleListener, ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private View titleView;
	private TextView positionText;
	private ArrayList<String> pics;

	@Override
	public int contentView() {
		return R.layout.a_bigpic_view;
	}

	@Override
	public void findViewsById() {
		viewPager = (ViewPager) findViewById(R.id.acticity_bigpic_view_pager);
		titleView = findViewById(R.id.view_bigpic_title);
		positionText = (TextView) findViewById(R.id.acticity_bigpic_position);
	}

	@Override
	public void initValue() {
		pics = getIntent().getStringArrayListExtra("DetailPics");
		// A missing extra becomes an empty list, so the pager has no pages and the counter reads
		// 1/0.
		if (pics == null) {
			pics = new ArrayList<String>();
		}
		viewPager.setAdapter(new BigPicFragmentAdapter(getSupportFragmentManager(), pics, this));
		// ViewPager clamps an index past the end to the last page; with 5 pictures and index 9 it
		// shows page 4, so the counter below uses getCurrentItem, not index.
		int index = getIntent().getIntExtra("selPicIndex", 0);
		viewPager.setCurrentItem(index);
		// Called directly because the page change listener is only registered in initListener.
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void initListener() {
		viewPager.setOnPageChangeListener(this);
		findViewById(R.id.detail_bigpic_back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void singleTapEvent() {
		// Switches between VISIBLE and GONE; an INVISIBLE title also becomes VISIBLE.
		titleView.setVisibility(titleView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onPageSelected(int position) {
		// Pages count from 0 and the counter from 1: position 2 of 5 shows 3/5.
		positionText.setText((position + 1) + "/" + pics.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
