/*
 * Hosts one inflated layout whose header, card column and footer are driven by a four-value header
 * state and two loading flags. dispatchTouchEvent moves the header through DONE, PULL, RELEASE and
 * REFRESHING by calling setState. setState hides the header with a negative top padding equal to
 * its measured height. onScrollChanged sets isLoadingMore before calling onMore, so another load
 * starts only after addActivityList or setHasMore clears it. The host must also call
 * onRefreshComplete, or the header stays open and later pulls are ignored.
 */
package com.prinotix.yaopai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.json.data.ActivityListItems;

import java.util.List;

/**
 * 首页活动卡片列表：每个活动一张封面图加名称，点击通知OnItemSelectedListener。
 * 顶端下拉超过刷新栏高度后松手重置“还有更多”并调用onRefresh，直到onRefreshComplete；
 * 滚到底部、还有更多且不在加载时调用onMore，加入新活动或setHasMore后可再次加载。
 */
public class MyImageScrollView extends ScrollView {
	/**
	 * DONE is hidden, PULL and RELEASE are dragging below or past the header height, and
	 * REFRESHING waits for onRefreshComplete.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private LinearLayout contentLayout;
	private View headerView;
	private TextView headerTipTV;
	private ProgressBar headerBar;
	/**
	 * Measured once; it serves both as the hidden padding and as the drag distance needed to reach
	 * RELEASE.
	 */
	private int headerHeight;
	private int state = DONE;
	/**
	 * Y of the last ACTION_DOWN; the pull distance is measured from here.
	 */
	private float startY;
	private ProgressBar footerLoadingBar;
	private TextView footerLoadingTV;
	private boolean hasMore = true;
	/**
	 * Blocks repeated onMore calls while a load is pending; hasMore false stops them altogether.
	 */
	private boolean isLoadingMore;

	private OnItemSelectedListener onItemSelectedListener;
	private OnMoreListener onMoreListener;
	private OnRefreshListener onRefreshListener;

	public interface OnItemSelectedListener {
		void onSelectedItem(ActivityListItems item);
	}

	public interface OnMoreListener {
		void onMore();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.v_my_image_scrollview, null);
		headerView = view.findViewById(R.id.headview);
		headerTipTV = (TextView) view.findViewById(R.id.header_tip_tv);
		headerBar = (ProgressBar) view.findViewById(R.id.header_bar);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		footerLoadingBar = (ProgressBar) view.findViewById(R.id.footer_loading_bar);
		footerLoadingTV = (TextView) view.findViewById(R.id.footer_loading_tv);
		// Zero specs are UNSPECIFIED, so the header reports its natural height before any layout
		// pass.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		setState(DONE);
		addView(view);
	}

	/**
	 * In PULL and RELEASE the padding is left alone, because the caller sets it from the drag
	 * distance right after.
	 */
	private void setState(int state) {
		this.state = state;
		headerBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == DONE) {
			headerView.setPadding(0, -headerHeight, 0, 0);
		} else if (state == REFRESHING) {
			headerView.setPadding(0, 0, 0, 0);
			headerTipTV.setText(R.string.list_loading);
		} else {
			headerTipTV.setText(state == RELEASE ? R.string.list_release_refresh : R.string.list_pull_refresh);
		}
	}

	/**
	 * 在分发前处理下拉，卡片按着时也能下拉刷新
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger travel, so the header moves at half speed; a 300 px drag gives dy
			// 150, and with a 100 px header that is RELEASE with top padding 50.
			int dy = (int) (ev.getY() - startY) / 2;
			// The pull works only at the very top, only downward, and never during a refresh;
			// returning true keeps the content from also scrolling on this move.
			if (state != REFRESHING && getScrollY() == 0 && dy > 0) {
				if (state == DONE) {
					// 开始下拉：取消卡片的按下，松手时不算点击
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// Going through super keeps the cancel out of this method's own ACTION_CANCEL
					// branch.
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				setState(dy >= headerHeight ? RELEASE : PULL);
				headerView.setPadding(0, dy - headerHeight, 0, 0);
				return true;
			} else if (state == PULL || state == RELEASE) {
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel counts as a release, so a cancelled pull past the header height still
			// refreshes.
			if (state == RELEASE) {
				setState(REFRESHING);
				// Resets the footer so paging can start again after the refresh replaces the list.
				setHasMore(true);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
				return true;
			} else if (state == PULL) {
				setState(DONE);
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The bottom is reached when the scroll offset plus the viewport height covers the child;
		// with child 2000 and viewport 800, t 1200 triggers.
		if (t + getHeight() >= getChildAt(0).getHeight() && hasMore && !isLoadingMore) {
			// Set before calling onMore, so the many scroll events at the bottom produce only one
			// request.
			isLoadingMore = true;
			footerLoadingBar.setVisibility(View.VISIBLE);
			footerLoadingTV.setText(R.string.loading_more);
			if (onMoreListener != null) {
				onMoreListener.onMore();
			}
		}
	}

	/**
	 * Only hides the header; setActivityList replaces the list itself.
	 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	/**
	 * 清空活动
	 */
	public void initViews() {
		contentLayout.removeAllViews();
	}

	public void setActivityList(List<ActivityListItems> list) {
		contentLayout.removeAllViews();
		addActivityList(list);
	}

	/**
	 * Each card's click listener captures its own item; adding the next page also ends the pending
	 * load, so onMore can fire again.
	 */
	public void addActivityList(List<ActivityListItems> list) {
		for (final ActivityListItems item : list) {
			View card = View.inflate(getContext(), R.layout.l_activity_item, null);
			YaopaiApp.getInstance().getImageLoader().loadImage((ImageView) card.findViewById(R.id.img), item.getCover(), R.drawable.waiting3);
			((TextView) card.findViewById(R.id.activity_title)).setText(item.getName());
			card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemSelectedListener != null) {
						onItemSelectedListener.onSelectedItem(item);
					}
				}
			});
			contentLayout.addView(card);
		}
		isLoadingMore = false;
		footerLoadingBar.setVisibility(View.GONE);
	}

	public boolean isHasMore() {
		return hasMore;
	}

	/**
	 * Also ends a pending load, so it is the way to close a load that returned nothing; false
	 * shows the complete text and stops onMore.
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		isLoadingMore = false;
		footerLoadingBar.setVisibility(View.GONE);
		footerLoadingTV.setText(hasMore ? R.string.loading_more : R.string.loading_complete);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public void setOnMoreListener(OnMoreListener listener) {
		onMoreListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}
}
