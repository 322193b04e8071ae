/*
 * Lets a vertical drag stretch a top image view and push a second view down with it, then animates
 * both back when the finger lifts. Touch-down records the second view's position and the image's
 * height; moves reposition the second view and resize the image to match; touch-up starts a
 * Scroller whose frames computeScroll applies with layout calls. setIv1 and setIv2 must be called
 * before any touch arrives, since the touch paths dereference both views.
 */
package com.prinotix.yaopai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.pelbeza.andlib.component.TouchTool;
import com.pelbeza.andlib.component.TopImageMoreListView;

public class MyLinearLayout extends LinearLayout {
    private float currentY;// 当前坐标

    private float startY;// 开始坐标

    private Scroller scroller;

    private ImageView iv1;// 刚开始显示在用户视野

    private RelativeLayout iv2;// 刚开始不在用户视野，上滑后刚好等于iv1

    private TopImageMoreListView topListView;

    private int iv1H;

    /**
     * Maximum downward travel in pixels, also reused as the return animation's duration in
     * milliseconds.
     */
    private static final int LEN = 200;

    private TouchTool tool;

    private int left, top;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        // Being long-clickable makes the base onTouchEvent return true for ACTION_DOWN, so this
        // view keeps receiving the MOVE and UP events of the gesture.
        setLongClickable(true);

        scroller = new Scroller(getContext(),
                new AccelerateDecelerateInterpolator());

    }

    public boolean onTouchEvent(MotionEvent event) {
        // While the return animation is still running, touches are not handled here, so a new drag
        // cannot fight the Scroller.
        if (!scroller.isFinished()) {
            return super.onTouchEvent(event);
        }

        currentY = event.getY();

        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // 计算滚动Y，在允许范围内移动两个视图
                if (tool != null) {
                    int y = tool.getScrollY(currentY - startY);

                    // Accepts y only between the top recorded on touch-down and LEN below the
                    // second view's current top; out-of-range values are skipped, not clamped.
                    if (y >= top && y <= iv2.getTop() + LEN) {
                        iv2.layout(left, y, left + iv2.getWidth(), iv2.getHeight()
                                + y);
                        // The image's height follows y, so its bottom edge stays attached to the
                        // second view's top.
                        iv1.layout(0, 0, iv1.getWidth(), y);

                    }
                }

                break;
            }

            case MotionEvent.ACTION_DOWN:
                left = iv2.getLeft();
                top = iv2.getTop();

                iv1H = iv1.getHeight();

                startY = currentY;
                tool = new TouchTool(left, top, left, top + LEN);

                break;

            case MotionEvent.ACTION_UP:
                // Animates from the current position back to x 0 and to y equal to the image
                // height recorded on touch-down; for example, a height of 300 and release at top
                // 400 give dy -100 over 200 ms.
                scroller.startScroll(iv2.getLeft(), iv2.getTop(),
                        0 - iv2.getLeft(), iv1H - iv2.getTop(), LEN);

                invalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    public void computeScroll() {
        // computeScrollOffset advances the Scroller each frame, and the invalidate below requests
        // the next frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            iv1.layout(0, 0, iv1.getWidth() + x, y);

            iv2.layout(x, y, iv2.getWidth() + x, iv2.getHeight() + y);

            invalidate();
        }
    }

    public RelativeLayout getIv2() {
        return iv2;
    }

    public void setIv1(ImageView iv1) {
        this.iv1 = iv1;
    }

    public void setIv2(RelativeLayout iv2) {
        this.iv2 = iv2;
    }

    public void setTopListView(TopImageMoreListView topListView) {
        this.topListView = topListView;
    }
}
