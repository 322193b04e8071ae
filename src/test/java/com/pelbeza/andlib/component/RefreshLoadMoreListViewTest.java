/*
 * Drives RefreshLoadMoreListView's two triggers directly. onScroll decides on load-more when the
 * footer is in view, and onTouchEvent decides on pull-to-refresh from the drag distance. The more
 * and refresh fields count the listener calls, and the tests compare them after each step.
 */
package com.pelbeza.andlib.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelbeza.andlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshLoadMoreListViewTest {
	RefreshLoadMoreListView list;
	/**
	 * Counts onMore and onRefresh calls; a fresh test instance starts both at 0.
	 */
	int more, refresh;

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		list = new RefreshLoadMoreListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setOnRefreshListener(new RefreshLoadMoreListView.OnRefreshListener() {
			public void onMore() {
				more++;
			}

			public void onRefresh() {
				refresh++;
			}
		});
	}

	@Test
	public void footerInViewLoadsMoreOncePerLoadUntilNoMore() {
		// header + 2 rows + footer, all in view
		list.onScroll(list, 0, 4, 4);
		// A second scroll while the first load is unfinished does not call onMore again.
		list.onScroll(list, 0, 4, 4);
		assertEquals(1, more);
		// Ends the current load so the next scroll can trigger onMore.
		list.finishLoadingMore();
		list.onScroll(list, 0, 4, 4);
		assertEquals(2, more);
		// With no more data, the footer in view triggers nothing and shows the loading_complete
		// text.
		list.setHasMore(false);
		list.onScroll(list, 0, 4, 4);
		assertEquals(2, more);
		TextView footer = (TextView) list.findViewById(R.id.footer_loading_tv);
		assertEquals(list.getContext().getString(R.string.loading_complete), footer.getText().toString());
	}

	@Test
	public void pullPastHeaderAndReleaseRefreshesUntilComplete() {
		// The header's fixed layout height is the unit for the pull distances below.
		int headerHeight = list.findViewById(R.id.header_ll).getLayoutParams().height;
		// A pull of one header height and a release does not refresh.
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, headerHeight);
		touch(MotionEvent.ACTION_UP, headerHeight);
		assertEquals(0, refresh);

		// A pull of three header heights and a release refreshes once and shows the header at
		// padding 0.
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 3 * headerHeight);
		touch(MotionEvent.ACTION_UP, 3 * headerHeight);
		assertEquals(1, refresh);
		assertEquals(0, list.findViewById(R.id.headview).getPaddingTop());
		// Completion hides the header again by padding it up by its own height.
		list.onRefreshComplete();
		assertEquals(-headerHeight, list.findViewById(R.id.headview).getPaddingTop());
	}

	/**
	 * Builds a one-pointer event at x 10 and the given y and sends it to onTouchEvent. The event
	 * is recycled because obtain takes it from a shared pool.
	 */
	void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, 10, y, 0);
		list.onTouchEvent(ev);
		ev.recycle();
	}
}
