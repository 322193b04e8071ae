/*
 * Touch and list-overscroll hooks; each returns a boolean, and the pull and move calls also
 * receive a movement delta.
 */
package com.rentafen.devlib.component.event;

import android.view.MotionEvent;

public interface OnScrollOverListener {
    boolean onListViewTopAndPullDown(int delta);

    boolean onListViewBottomAndPullUp(int delta);

    boolean onMotionDown(MotionEvent ev);

    boolean onMotionMove(MotionEvent ev, int delta);

    boolean onMotionUp(MotionEvent ev);
}
