/*
 * ListView that stretches a background view under its header while the user drags down at the top,
 * springs it back on release, and shows a footer that asks a listener for more rows. Touch
 * handling records the background's bottom and height on press, resizes it during moves, and
 * starts a Scroller on release that computeScroll replays frame by frame. Scroll callbacks fire
 * onMore once the last row is visible and more data exists, guarded by isLoadingMore. Stretching
 * needs both setHeadView (or the head-view constructor) and setBgView called first; otherwise
 * touches only scroll the list.
 */
package com.pelbeza.andlib.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelbeza.andlib.R;

public class TopImageMoreListView extends ListView implements AbsListView.OnScrollListener{
	public int firstItemIndex;
	private float startY;
	private float currentY;
	private TouchTool tool;
	private Scroller mScroller;
	private boolean springingBack;
	private Context mContext;
	private View headView, bgView;
	/**
	 * Extra pixels the background may grow past its press-time bottom, also the minimum height
	 * applied during spring-back.
	 */
	private static final int len = 200;
	private int startBottom, bgViewH;
	private int state;
	private View footerView;
	private ProgressBar footerLoadingBar;
	private TextView footerLoadingTV;
	private boolean hasMore = true;
	private boolean isLoadingMore=false;
	private OnMoreListener moreListener;
	
	public TopImageMoreListView(Context context) {
		super(context);
		init(context);
	}

	public TopImageMoreListView(Context context, View headView){
		super(context);
		init(context, headView);
	}

	public TopImageMoreListView(Context context, View headView,
			AttributeSet attrs) {
		super(context, attrs);
		init(context, headView);
	}
	
	public TopImageMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The header is added as non-selectable with no data before the shared setup runs.
	 */
	public void init(Context context, View headView){
		addHeaderView(headView, null, false);
		this.headView = headView;
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		mScroller = new Scroller(mContext); 
		footerView = View.inflate(getContext(), R.layout.tl_footer_refresh, null);
		footerLoadingBar = (ProgressBar)footerView.findViewById(R.id.footer_loading_bar);
		footerLoadingTV = (TextView)footerView.findViewById(R.id.footer_loading_tv);
		addFooterView(footerView);
		setCacheColorHint(Color.TRANSPARENT);
		inflater = LayoutInflater.from(context);
		setOnScrollListener(this);
	}
	
	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
		if(!hasMore){
			finishLoadingMore();
			footerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisibleItem;
		// totalItemCount counts the footer, so reaching it triggers loading: first 5 plus 5
		// visible equals total 10. Any scroll failing this test calls finishLoadingMore, which
		// clears the flag, so scrolling away and back asks again.
		if(totalItemCount>0 && firstVisibleItem + visibleItemCount == totalItemCount && hasMore){
			if(!isLoadingMore){
				startLoadingMore();
				if(moreListener!=null)
					moreListener.onMore();
			}
		}else{
			finishLoadingMore();
		}
	}

	public void startLoadingMore(){
		isLoadingMore=true;
		footerLoadingBar.setVisibility(View.VISIBLE);
		footerLoadingTV.setText(R.string.loading_more);
	}
	
	public void finishLoadingMore(){
		isLoadingMore=false;
		if(!hasMore){
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setText(R.string.loading_complete);
		}
		// The adapter field is set only by the BaseAdapter overload of setAdapter, so an adapter
		// set any other way leaves it null and the footer reads as empty.
		if(adapter==null || adapter.getCount()==0){
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setText(R.string.loading_none);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private ListAdapter adapter;
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	}

	public int getState() {
		return state;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		
		// While the spring-back animation runs, events go straight to the list's own onTouchEvent,
		// bypassing child dispatch and any resizing.
		if(!mScroller.isFinished()){
			result = super.onTouchEvent(ev);
		}else if(headView==null || bgView==null){
			// Without a header and a background view there is nothing to stretch, so the list
			// only scrolls.
			result = super.dispatchTouchEvent(ev);
		}else{
			currentY = ev.getY();
			int headTop = headView.getTop();
			switch (ev.getAction()) {
			/** 
			 * 手指按下
			 */
			case MotionEvent.ACTION_DOWN:
				// Bottom and height captured here are the bounds for dragging and the target for
				// spring-back.
				startBottom = bgView.getBottom();
				bgViewH = bgView.getHeight();
				startY = currentY;
				tool = new TouchTool(bgView.getLeft(), bgView.getBottom(), bgView.getLeft(), bgView.getBottom()+len);
				break;
			/** 
			 * 手指离开屏幕
			 */
			case MotionEvent.ACTION_UP:
				Log.i("ListView2", "ACTION_UP!!!");
				springingBack = true;
				// Animates over 200 ms from the current bottom back to the press-time height:
				// bottom 500 with bgViewH 300 gives dy -200, and dx returns x to 0.
				mScroller.startScroll(bgView.getLeft(), bgView.getBottom(), 
						0-bgView.getLeft(), bgViewH - bgView.getBottom(), 200);
				invalidate();
				break;
			/** 
			 * 手指在屏幕上滑动
			 */
			case MotionEvent.ACTION_MOVE:
				// Resizing happens only while the header is shown and not scrolled above the list
				// top.
				if(headView.isShown() && headTop>=0){
					if(tool!=null){
						int y = tool.getScrollY(currentY-startY);
						// Values outside startBottom to header bottom plus len leave the height
						// unchanged.
						if(y>=startBottom && y<=headView.getBottom()+len){
							bgView.setLayoutParams(new RelativeLayout.LayoutParams(bgView.getWidth(), y));
						}
					}
					springingBack = false;
				}
				break;
			default:
				break;
			}
			// The event still reaches the list so scrolling and clicks keep working alongside the
			// stretch.
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}
	

	@Override
	public void computeScroll() {
		// Each frame lays the background out at the scroller's current position and requests
		// another redraw until the scroll ends.
		if(mScroller.computeScrollOffset()){
			int lastX = mScroller.getCurrX();
			int lastY = mScroller.getCurrY();
			bgView.layout(0, 0, lastX+bgView.getWidth(), lastY);
			invalidate();  //触发重绘
			// springingBack is true only after ACTION_UP, so layout params change only during
			// spring-back, never during a drag.
			if(!mScroller.isFinished() && springingBack==true){
				// With len 200, a frame at y 180 only relayouts, while y 250 also sets the height
				// to 250.
				if(lastY>len){
					bgView.setLayoutParams(new RelativeLayout.LayoutParams(bgView.getWidth(), lastY));
				}
			}
		}
	}

	/**
	 * Only stores the reference; it does not add the view as a header.
	 */
	public void setHeadView(View headView) {
		this.headView = headView;
	}

	public void setBgView(View bgView) {
		this.bgView = bgView;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setMoreListener(OnMoreListener moreListener) {
		this.moreListener = moreListener;
	}
	
	public interface OnMoreListener{
		public void onMore();
	}

	public LayoutInflater inflater;
	public boolean isRecored;
	
}
