/*
 * A list view with an inflated header image that stretches when dragged down and springs back on
 * release, plus a footer that reports paging progress. onScroll watches for the last row coming
 * into view and calls the OnMoreListener once per load; the caller ends that load with
 * finishLoadingMore, or with setHasMore(false) when nothing remains. dispatchTouchEvent records
 * the image geometry on touch-down, resizes the image on each move and starts the Scroller on
 * release. computeScroll then animates the image back to the height it had at touch-down.
 */
package com.prinotix.yaopai.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.pelbeza.andlib.component.TouchTool;

public class TopImageMoreListView extends ListView implements AbsListView.OnScrollListener {
   private Context mContext;

   private View headView;
   private ImageView imgView;
   private Scroller mScroller;
   /**
    * The same value also caps the stretch in pixels, since both the TouchTool end point and the
    * move bound sit len past a bottom edge.
    */
   private static final int len = 200;// 上下拉回弹的速率 （毫秒）
   private float startY, currentY;
   // 底部
   private View footerView;
   private ProgressBar footerLoadingBar;
   private TextView footerLoadingTV;

   /**
    * Threshold for computeScroll: during spring-back the layout params are only rewritten while
    * the animated height is above imageH + 5, which is 205.
    */
   private int imageH = len;
   private int startBottom;
   private ListAdapter adapter;
   private int state;

   private OnMoreListener moreListener;
   private boolean hasMore = true;
   private boolean isLoadingMore = false;

   public TopImageMoreListView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   public TopImageMoreListView(Context context) {
      super(context);
      init(context);
   }

   private boolean springingBack;
   private int bgViewH;

   private void init(Context context) {
      mContext = context;
      mScroller = new Scroller(mContext);
      headView = LayoutInflater.from(context).inflate(R.layout.l_popular_header_view, null);
      imgView = (ImageView)headView.findViewById(R.id.path_headimage);
      // Passing false for isSelectable keeps the header from being clicked or selected as a row.
      addHeaderView(headView, null, false);

      // 分页底部
      footerView = View.inflate(getContext(), R.layout.tl_footer_refresh, null);
      footerLoadingBar = (ProgressBar)footerView.findViewById(R.id.footer_loading_bar);
      footerLoadingTV = (TextView)footerView.findViewById(R.id.footer_loading_tv);
      addFooterView(footerView);// 注意setAdapter之前添加

      // 设置listView无点击拖动时背景色
      setCacheColorHint(Color.TRANSPARENT);

      this.setOnScrollListener(this);
   }

   /**
    * Passing true only re-enables loading; passing false also ends any pending load.
    */
   public void setHasMore(boolean hasMore) {
      this.hasMore = hasMore;
      if (!hasMore) {
         finishLoadingMore();
         // This runs after finishLoadingMore, so an empty adapter still ends with the complete
         // text rather than the none text.
         footerLoadingTV.setText(R.string.loading_complete);
      }
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Counts include header and footer, so this fires once the footer is visible. A pending
      // load keeps isLoadingMore at any position until finishLoadingMore or setHasMore(false).
      if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
         if (hasMore) {
            if (!isLoadingMore) {
               startLoadingMore();
               if (moreListener != null) {
                  moreListener.onMore();
               }
            }
         } else {
            finishLoadingMore();
         }
      } else if (!isLoadingMore) {
         finishLoadingMore();
      }
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
   }

   // 表示加载更多，可以显示加载中
   public void startLoadingMore() {
      // The flag is set before onMore runs, so repeated onScroll calls while the footer stays
      // visible do not start a second load.
      isLoadingMore = true;
      footerLoadingBar.setVisibility(View.VISIBLE);
      footerLoadingTV.setText(R.string.loading_more);
   }

   public void finishLoadingMore() {
      isLoadingMore = false;
      if (!hasMore) {
         footerLoadingBar.setVisibility(View.GONE);
         footerLoadingTV.setText(R.string.loading_complete);
      }

      // The adapter field is only filled by the BaseAdapter overload below; a call to
      // ListView.setAdapter with a plain ListAdapter leaves it null, and the footer then shows the
      // none text.
      if (adapter == null || adapter.getCount() == 0) {
         footerLoadingBar.setVisibility(View.GONE);
         footerLoadingTV.setText(R.string.loading_none);
      }
   }

   /**
    * This overload takes BaseAdapter, not ListAdapter, so only calls made with a BaseAdapter reach
    * it and record the adapter for the footer checks.
    */
   public void setAdapter(BaseAdapter adapter) {
      super.setAdapter(adapter);
      this.adapter = adapter;
   }

   public int getState() {
      return state;
   }

   public void setMoreListener(OnMoreListener moreListener) {
      this.moreListener = moreListener;
   }

   /**
    * Implemented by the screen that owns the list; it should fetch the next page and then call
    * finishLoadingMore or setHasMore.
    */
   public interface OnMoreListener {
      public void onMore();
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      int action = ev.getAction();
      if (!mScroller.isFinished()) {
         // A touch-down here records nothing, so no stretch follows until the next one.
         if (action == MotionEvent.ACTION_DOWN) {
            tool = null;
         }
         // While a spring-back is running, events skip this class's tracking and the list's own
         // dispatch, and go straight to onTouchEvent.
         return super.onTouchEvent(ev);
      }
      currentY = ev.getY();
      switch (action) {
         case MotionEvent.ACTION_DOWN:
            // startBottom is the lower bound for the stretch, and bgViewH is the height the
            // spring-back returns to.
            startBottom = imgView.getBottom();
            bgViewH = imgView.getHeight();

            startY = currentY;
            // The tool is given two points with the same x, from the image's bottom to len pixels
            // below it.
            tool = new TouchTool(imgView.getLeft(), imgView.getBottom(), imgView.getLeft(), imgView.getBottom() + len);
            break;
         case MotionEvent.ACTION_MOVE:
            // Stretching only applies while the header is on screen and its top has not scrolled
            // above the list's top.
            if (!headView.isShown()) {
               break;
            }
            if (headView.getTop() < 0) {
               break;
            }
            if (tool != null) {
               int tempY = tool.getScrollY((currentY - startY));
               // The new height is kept between the bottom at touch-down and the header bottom
               // plus len; for example, with both at 400, heights from 400 to 600 are applied and
               // anything else leaves the image unchanged.
               if (tempY >= startBottom && tempY <= headView.getBottom() + len) {
                  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgView.getWidth(), tempY);
                  imgView.setLayoutParams(params);
               }
            }
            springingBack = false;
            break;
         case MotionEvent.ACTION_UP:
            springingBack = true;
            // The scroll runs from the current bottom to bgViewH over len milliseconds; with a
            // bottom of 520 and bgViewH of 400, dy is -120 and y animates from 520 to 400, while x
            // is brought to 0.
            mScroller.startScroll(imgView.getLeft(), imgView.getBottom(), 0 - imgView.getLeft(), bgViewH - imgView.getBottom(), len);
            invalidate();
            break;
         default:
            break;
      }

      // Every tracked event still reaches the normal dispatch, so the list keeps scrolling while
      // the image stretches.
      return super.dispatchTouchEvent(ev);
   }

   private TouchTool tool;

   @Override
   public void computeScroll() {
      if (mScroller.computeScrollOffset()) {
         int tempX = mScroller.getCurrX();
         int tempY = mScroller.getCurrY();
         // Each frame lays the image out from the origin down to the animated y, then invalidates
         // so computeScroll runs again.
         imgView.layout(0, 0, tempX + imgView.getWidth(), tempY);
         invalidate();
         if (!mScroller.isFinished()) {
            if (springingBack) {
               if (tempY > imageH + 5) {
                  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgView.getWidth(), tempY);
                  imgView.setLayoutParams(params);
               }
            }
         }
      }
   }

   public boolean isHasMore() {
      return hasMore;
   }

   public ImageView getImgView() {
      return imgView;
   }

}
