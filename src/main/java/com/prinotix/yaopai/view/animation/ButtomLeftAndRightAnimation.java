/*
 * Reuses the bottom show and hide logic with horizontal slide animations; isVisible and the call
 * order stay the same.
 */
package com.prinotix.yaopai.view.animation;

import android.content.Context;
import android.view.View;

import com.prinotix.yaopai.R;

/**
 * 从右侧滑入、向右滑出一个视图
 */
public class ButtomLeftAndRightAnimation extends ButtomUpAndDownAnimation {

	public ButtomLeftAndRightAnimation(Context context, View view) {
		super(context, view, R.anim.slide_buttom_left, R.anim.slide_buttom_right);
	}
}
