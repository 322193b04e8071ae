/*
 * Touch handler for the video sub-view of ARVideoButtonWidget. It keeps its owner, but both touch
 * callbacks do nothing.
 */
package com.bradelix.arwidget;

import com.bradelix.arview.ARViewTouchEventListener;

/**
 * 视频子视图的触摸监听，不做任何处理
 */
class ARVideoButtonTouchListener implements ARViewTouchEventListener {
    final ARVideoButtonWidget owner;

    ARVideoButtonTouchListener(ARVideoButtonWidget owner) {
        this.owner = owner;
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onTouchUp() {
    }
}
