/*
 * Animates a view's top padding between its original value and minus its height, sliding its
 * content up out of sight or back down. Padding and height are read in the constructor, so the
 * view must already be laid out. After each finished run the start and end swap, so the same
 * instance can play the reverse.
 */
package com.prinotix.yaopai.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** 
 * 扩展或收缩指定view的中的子view
 */  
public class ExpandAnimation extends Animation {
	private int originPadding, viewHeight;
	private int mMarginStart, mMarginEnd;  
	private View mAnimatedView;  
	
	public ExpandAnimation(View view, int duration) {  
		originPadding = view.getPaddingTop();
		viewHeight = view.getHeight();
        setDuration(duration);  
  
        mAnimatedView = view;  
        mMarginStart = originPadding;
        mMarginEnd = mMarginStart == originPadding ? -viewHeight : originPadding; 
    }

	/**
	 * 展开或收缩
	 * @param view
	 * @param duration
	 * @param isExpand 是否展开
	 */
	public ExpandAnimation(View view, int duration, boolean isExpand) {  
		 originPadding = view.getPaddingTop();
		 viewHeight = view.getHeight();
	     setDuration(duration);  
	  
	     mAnimatedView = view;  
	     mMarginStart = originPadding;
	     mMarginEnd = mMarginStart == originPadding ? -viewHeight : originPadding;  
	     // With padding 10 and height 200, isExpand true animates from 10 to -200; false first
	     // sets the padding to -200 and animates back to 10.
	     if (!isExpand) {
	    	 //收缩
			mMarginStart = mMarginEnd;
			mMarginEnd = mMarginStart == originPadding ? -viewHeight : originPadding;  
			mAnimatedView.setPadding(0, mMarginStart, 0, 0);
		}
	}

    @Override  
    protected void applyTransformation(float interpolatedTime, Transformation t) {  
        super.applyTransformation(interpolatedTime, t);  
        if (interpolatedTime < 1.0f) {  
            // At interpolatedTime 0.5, going from 10 to -200, the padding is 10 + (int)(-105) =
            // -95.
            int newMargin = mMarginStart  
                    + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);  
            
            mAnimatedView.setPadding(0, newMargin, 0, 0);
        } else {  
            mAnimatedView.setPadding(0, mMarginEnd, 0, 0);
            mMarginStart = mMarginEnd;  
            mMarginEnd = mMarginStart == originPadding ? -viewHeight : originPadding;  
			mAnimatedView.clearAnimation();
        }  
    }  
  
}
