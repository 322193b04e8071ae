/*
 * Pairs one show and one hide animation resource with a single view and keeps isVisible in step
 * with the calls.
 */
package com.prinotix.yaopai.view.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.prinotix.yaopai.R;

/**
 * 从底部滑入、滑出一个视图；isVisible记录它当前是否显示
 */
public class ButtomUpAndDownAnimation {
	/**
	 * Starts true, so the view is assumed shown until hideView is first called; it is not read
	 * back from the view.
	 */
	public boolean isVisible = true;
	private final Context context;
	private final View view;
	private final int showAnim, hideAnim;

	public ButtomUpAndDownAnimation(Context context, View view) {
		this(context, view, R.anim.slide_buttom_up, R.anim.slide_buttom_down);
	}

	/**
	 * Package-private so subclasses such as the left-right variant can pass other animation
	 * resources.
	 */
	ButtomUpAndDownAnimation(Context context, View view, int showAnim, int hideAnim) {
		this.context = context;
		this.view = view;
		this.showAnim = showAnim;
		this.hideAnim = hideAnim;
	}

	public void showView() {
		isVisible = true;
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(context, showAnim));
	}

	public void hideView() {
		isVisible = false;
		// 动画中的视图隐藏后仍会画完滑出
		view.startAnimation(AnimationUtils.loadAnimation(context, hideAnim));
		view.setVisibility(View.INVISIBLE);
	}
}
