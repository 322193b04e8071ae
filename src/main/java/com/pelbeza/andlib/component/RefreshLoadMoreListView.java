/*
 * A ListView that is also its own scroll listener. Touch events drive a four-state header by
 * changing its top padding, and scroll events set the footer text and call the more listener. The
 * header starts hidden by a negative top padding equal to its measured height. The owner must call
 * onRefreshComplete after a refresh and setHasMore(false) once no pages remain, or the header
 * stays open and loading is asked for again at each bottom.
 */
package com.pelbeza.andlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbeza.andlib.R;

/**
 * 可下拉刷新、滑到底部加载更多的ListView。
 * 头部是下拉刷新栏（占第0行，所以数据从第1行起），底部是加载更多栏。
 * 下拉超过刷新栏高度后松手即刷新，直到onRefreshComplete。
 * 底部栏露出、还有更多且不在加载时调用onMore；没设OnMoreListener时交给OnRefreshListener.onMore。
 */
public class RefreshLoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * DONE hides the header, PULL and RELEASE follow the finger, and REFRESHING keeps the header
	 * fully shown until onRefreshComplete.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private View headerView;
	private TextView headerTipTV;
	private ProgressBar headerBar;
	private int headerHeight;
	private int state = DONE;
	/**
	 * Y of the last ACTION_DOWN, the origin of the pull distance.
	 */
	private float startY;

	private ProgressBar footerLoadingBar;
	private TextView footerLoadingTV;
	/**
	 * Cleared by setHasMore(false); while false, the footer never calls a listener.
	 */
	private boolean hasMore = true;
	/**
	 * Set when loading starts and cleared whenever onScroll sees the end not reached, so each
	 * reach of the bottom gives one call.
	 */
	private boolean isLoadingMore = false;

	private OnMoreListener moreListener;
	private OnRefreshListener refreshListener;

	public RefreshLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerView = View.inflate(context, R.layout.tl_header_refresh, null);
		headerTipTV = (TextView) headerView.findViewById(R.id.header_tip_tv);
		headerBar = (ProgressBar) headerView.findViewById(R.id.header_bar);
		// measure(0, 0) passes UNSPECIFIED specs, so headerHeight is the layout's natural height,
		// measured once before the header is added.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		addHeaderView(headerView, null, false);
		// Applies the hidden padding at once, so the header is not seen before the first pull.
		setState(DONE);

		View footerView = View.inflate(context, R.layout.tl_footer_refresh, null);
		footerLoadingBar = (ProgressBar) footerView.findViewById(R.id.footer_loading_bar);
		footerLoadingTV = (TextView) footerView.findViewById(R.id.footer_loading_tv);
		// Both extra rows count in getCount, which finishLoadingMore uses to spot an empty list.
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	private void setState(int state) {
		this.state = state;
		// The progress bar shows only while REFRESHING.
		headerBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == DONE) {
			headerView.setPadding(0, -headerHeight, 0, 0);
		} else if (state == REFRESHING) {
			headerView.setPadding(0, 0, 0, 0);
			headerTipTV.setText(R.string.list_loading);
		} else {
			// PULL and RELEASE only change the text; onTouchEvent sets their padding right after.
			headerTipTV.setText(state == RELEASE ? R.string.list_release_refresh : R.string.list_pull_refresh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 只在列表顶端下拉，拉动距离减半
			int dy = (int) (ev.getY() - startY) / 2;
			// With headerHeight 100, a 160-pixel drag gives dy 80, PULL and top padding -20; a
			// 240-pixel drag gives dy 120, RELEASE and padding 20, showing the header past its
			// height.
			if (state != REFRESHING && getFirstVisiblePosition() == 0 && dy > 0) {
				setState(dy >= headerHeight ? RELEASE : PULL);
				headerView.setPadding(0, dy - headerHeight, 0, 0);
			} else if (state == PULL || state == RELEASE) {
				// Dragging back up or leaving the top during a pull cancels it; REFRESHING is left
				// alone so the header stays open.
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the header height starts a refresh; the listener runs inside the
			// touch event.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				// A short pull springs back to hidden.
				setState(DONE);
			}
			break;
		}
		// The event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		// Hides the header; calling it when no refresh runs just hides it as well.
		setState(DONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 总数含头部和底部栏，所以底部栏露出时成立
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && hasMore) {
			// While a load runs, further scroll events at the bottom do nothing.
			if (!isLoadingMore) {
				startLoadingMore();
				if (moreListener != null) {
					moreListener.onMore();
				} else if (refreshListener != null) {
					// OnRefreshListener extends OnMoreListener, so one object can serve both; an
					// OnMoreListener that is set takes priority.
					refreshListener.onMore();
				}
			}
		} else {
			// With more pages left this only clears the flag, and the footer keeps its loading
			// text for the next reach.
			finishLoadingMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Public so the owner can show the loading footer itself, though onScroll then skips its
	 * listener call while the flag is set.
	 */
	public void startLoadingMore() {
		isLoadingMore = true;
		footerLoadingBar.setVisibility(View.VISIBLE);
		footerLoadingTV.setText(R.string.loading_more);
	}

	/**
	 * 没有更多时显示已全部加载，列表为空时显示无数据
	 */
	public void finishLoadingMore() {
		isLoadingMore = false;
		if (!hasMore) {
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setText(R.string.loading_complete);
		}
		// An empty list still holds the header and footer rows, so getCount equals their sum; this
		// check runs after the hasMore one and overrides its text.
		if (getAdapter() == null || getCount() == getHeaderViewsCount() + getFooterViewsCount()) {
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setText(R.string.loading_none);
		}
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		// Turning it back on does not reset the footer text; the next startLoadingMore does.
		if (!hasMore) {
			finishLoadingMore();
		}
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setMoreListener(OnMoreListener moreListener) {
		this.moreListener = moreListener;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnMoreListener {
		void onMore();
	}

	public interface OnRefreshListener extends OnMoreListener {
		void onRefresh();
	}
}
