/*
 * Applies the same stretchable header image to a ScrollView, with no paging. A ScrollView holds a
 * single child, so init puts a vertical LinearLayout at index 0 and the one-argument addView is
 * overridden so views added later, the header included, stack inside that layout. Touch handling
 * and the spring-back in computeScroll follow the same steps as the list version.
 */
package com.prinotix.yaopai.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.prinotix.yaopai.R;
import com.pelbeza.andlib.component.TouchTool;

public class TopImageScrollView extends ScrollView implements AbsListView.OnScrollListener {
   private Context mContext;

   private View headView;
   private ImageView imgView;
   private Scroller mScroller;
   /**
    * The same value also caps how far the image can be stretched, in pixels past its bottom at
    * touch-down.
    */
   private static final int len = 200;// 上下拉回弹的速率 （毫秒）
   private float startY, currentY;

   private int startBottom;
   private LinearLayout innerLayout;

   public TopImageScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   public TopImageScrollView(Context context) {
      super(context);
      init(context);
   }

   private boolean springingBack;
   private int bgViewH;

   private void init(Context context) {
      mContext = context;
      mScroller = new Scroller(mContext);
      innerLayout = new LinearLayout(mContext);
      innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      innerLayout.setOrientation(LinearLayout.VERTICAL);
      headView = LayoutInflater.from(context).inflate(R.layout.l_popular_header_view, null);
      imgView = (ImageView)headView.findViewById(R.id.path_headimage);
      // This call already goes through the override into innerLayout, so innerLayout must be
      // created first and the header becomes its first child.
      addView(headView);
      // The two-argument addView is not overridden, so innerLayout itself is attached directly to
      // the ScrollView.
      addView(innerLayout, 0);
   }

   /**
    * Only this one-argument overload is redirected; addView calls that pass an index or layout
    * params go straight to the ScrollView.
    */
   @Override
   public void addView(View view) {
      innerLayout.addView(view);
   }

   /**
    * Both scroll callbacks are empty; this class never registers itself as a listener.
    */
   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {

   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      int action = ev.getAction();
      if (!mScroller.isFinished()) {
         // A touch-down here records nothing, so no stretch follows until the next one.
         if (action == MotionEvent.ACTION_DOWN) {
            tool = null;
         }
         return super.onTouchEvent(ev);
      }
      currentY = ev.getY();
      switch (action) {
         case MotionEvent.ACTION_DOWN:
            // startBottom bounds the stretch from below, and bgViewH is the height the spring-back
            // restores.
            startBottom = imgView.getBottom();
            bgViewH = imgView.getHeight();

            startY = currentY;
            tool = new TouchTool(imgView.getLeft(), imgView.getBottom(), imgView.getLeft(), imgView.getBottom() + len);
            break;
         case MotionEvent.ACTION_MOVE:
            if (!headView.isShown()) {
               break;
            }
            // The header's top is relative to innerLayout, so the page's scroll is taken off.
            if (headView.getTop() - getScrollY() < 0) {
               break;
            }
            if (tool != null) {
               int tempY = tool.getScrollY((currentY - startY));
               // For example, with an image bottom of 400 and a header bottom of 400, only heights
               // from 400 to 600 are applied.
               if (tempY >= startBottom && tempY <= headView.getBottom() + len) {
                  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgView.getWidth(), tempY);
                  imgView.setLayoutParams(params);
               }
            }
            springingBack = false;
            break;
         case MotionEvent.ACTION_UP:
            springingBack = true;
            // The image animates from its current bottom back to bgViewH over len milliseconds.
            mScroller.startScroll(imgView.getLeft(), imgView.getBottom(), 0 - imgView.getLeft(), bgViewH - imgView.getBottom(), len);
            invalidate();
            break;
         default:
            break;
      }

      // Events still reach the normal dispatch, so the page keeps scrolling while the image
      // stretches.
      return super.dispatchTouchEvent(ev);
   }

   private TouchTool tool;

   @Override
   public void computeScroll() {
      if (mScroller.computeScrollOffset()) {
         int tempX = mScroller.getCurrX();
         int tempY = mScroller.getCurrY();
         imgView.layout(0, 0, tempX + imgView.getWidth(), tempY);
         invalidate();
         if (!mScroller.isFinished()) {
            if (springingBack) {
               // Unlike the list version, this threshold is a fixed 185 rather than derived from
               // len.
               if (tempY > 185) {
                  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgView.getWidth(), tempY);
                  imgView.setLayoutParams(params);
               }
            }
         }
      }
   }

   public ImageView getImgView() {
      return imgView;
   }

}
