/*
 * Touch handler bound to an ARVideoWidget. It only keeps the widget, and both press and release do
 * nothing.
 */
package com.bradelix.arwidget;

import com.bradelix.arview.ARViewTouchEventListener;

class ARVideoTouchListener implements ARViewTouchEventListener {
    final ARVideoWidget videoWidget;

    ARVideoTouchListener(ARVideoWidget videoWidget) {
        this.videoWidget = videoWidget;
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onTouchUp() {
    }
}
