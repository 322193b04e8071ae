/*
 * Shows a four-page image guide in a ViewPager with a row of dots, and leaves for
 * SelectCityActivity when the user swipes left on the last page. initValue builds the pages and
 * replaces the empty layout with the inflated a_guide view. onPageSelected and dot taps keep
 * currentIndex and the enabled dot in step. Only the last page has a touch listener. Both that
 * listener and the MySimpleGesture scroll handler can call toNextPage, which returns early once
 * the activity is finishing.
 */
package com.prinotix.yaopai.activity;

import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.fragment.adpater.GuideViewPagerAdapter;
import com.prinotix.yaopai.util.AppCommonUtil;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private GuideViewPagerAdapter vpAdapter;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ViewGroup main;
	private ViewGroup group;
	private ImageView imageView;
	private ImageView[] dots;
	/**
	 * Index of the page whose dot is enabled. initDots sets it to 0, and only setCurDot changes
	 * it.
	 */
	int currentIndex;
	/**
	 * Tag value that means "leave the guide" in onClick. Dot tags run from 0 to 3, so a dot tap is
	 * treated as a page index.
	 */
	private final static int GO_BTN = 10;
	private MySimpleGesture mSimpleGesture;
	GestureDetector mGestureScanner;
	static final int[] help_pics = { R.drawable.start1, R.drawable.start2,
			R.drawable.start3, R.drawable.start4 };

	@Override
	public int contentView() {
		return R.layout.a_empty;
	}

	@Override
	public void findViewsById() {

	}

	@Override
	public void initValue() {
		pageViews = new ArrayList<View>();
		// contentView supplies an empty layout. The real layout is inflated here and set at the
		// end of initValue.
		main = (ViewGroup) getLayoutInflater().inflate(R.layout.a_guide, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < help_pics.length; i++) {
			RelativeLayout layout = new RelativeLayout(this);//创建一个相对布局
			layout.setLayoutParams(params);
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(params);
			iv.setImageResource(help_pics[i]);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(iv);//把ImageView加入到相对布局里面去
			
			// Only the last page gets touch handling, and it is wrapped in an extra RelativeLayout
			// before being added to the pager.
			if (i == help_pics.length - 1) {//判断是否是最后一张引导图
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				param.bottomMargin = 80;
				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				mSimpleGesture = new MySimpleGesture();
				mGestureScanner = new GestureDetector(this, mSimpleGesture);
				layout.setOnTouchListener(new View.OnTouchListener() {//设置触摸点击事件
					float startX = 0;//设置一个起始值
							
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mGestureScanner.onTouchEvent(event);//把触摸事件交给手势识别
						// The touch listener reacts only while the last page is current. Returning
						// true consumes the event either way.
						if (currentIndex == help_pics.length-1) {//判断当前值,是否是最后一张引导页
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								startX = event.getX();
							} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
								// Any leftward move advances. startX then becomes -1, so the
								// ACTION_UP check (-1 - x > 0) fails for any x of 0 or more. For
								// example, down at 500 and move to 480 triggers once, and up at
								// 470 does not trigger again.
								if (startX - event.getX() > 0) {
									startX = -1;
									toNextPage();
								}
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								if (startX - event.getX() > 0) {
									toNextPage();
								}
							}
						}
						return true;
					}
				});
				RelativeLayout outerLayout = new RelativeLayout(this);
				outerLayout.setLayoutParams(params);
				outerLayout.addView(layout);
				pageViews.add(outerLayout);
			} else {
				pageViews.add(layout);
			}
		}
		

		group = (ViewGroup)main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager)main.findViewById(R.id.guidePages);
		vpAdapter = new GuideViewPagerAdapter(pageViews);
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);

		//初始化底部小点
		initDots();
		setContentView(main);
	}

	@Override
	public void initListener() {

	}

	/**
	 * Needs group, so it must run after main is inflated. Each dot is tagged with its page index
	 * for onClick.
	 */
	private void initDots() {
		dots = new ImageView[help_pics.length];
		int px = AppCommonUtil.dip2px(this,20);
		for (int i = 0; i < help_pics.length; i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(px, px));
			imageView.setMaxHeight(20);
			imageView.setMaxWidth(40);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(10, 0, 10, 0);
			imageView.setImageResource(R.drawable.selector_dot);
			dots[i] = imageView;
			dots[i].setEnabled(false);
			dots[i].setTag(i);
			dots[i].setOnClickListener(this);
			group.addView(dots[i]);
		}
		currentIndex = 0;
		// The first dot starts enabled, matching the pager's first page.
		dots[currentIndex].setEnabled(true);
	}

	private void setCurView(int position) {
		// Out-of-range positions are ignored, so a bad tag cannot move the pager.
		if (position < 0 || position >= help_pics.length) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	private void setCurDot(int position) {
		if (position < 0 || position > help_pics.length - 1
				|| currentIndex == position) {
			return;
		}

		// The new dot is enabled before the old one is disabled. The equality check above keeps a
		// repeat call from turning off the only enabled dot.
		dots[position].setEnabled(true);
		dots[currentIndex].setEnabled(false);

		currentIndex = position;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dots in step when the user swipes instead of tapping a dot.
		setCurDot(position);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		if (position == GO_BTN) {
			toNextPage();
		} else {
			setCurView(position);
			// If the pager has already reported the new page, this call stops at setCurDot's
			// equality check.
			setCurDot(position);
		}

	}

	public void toNextPage() {
		// The touch listener and the gesture detector can both fire for one swipe.
		if (isFinishing())
			return;
		startActivity(SelectCityActivity.class);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press ends the guide before the default key handling runs.
		finish();		
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 手势触摸事件 
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {// 滑动监听
			// A scroll whose current point is left of where it started leaves the guide, whatever
			// the distance.
			if (e1.getX() - e2.getX() > 0) {
				toNextPage();
				return true;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}

}
