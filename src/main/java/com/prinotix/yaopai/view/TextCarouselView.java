/*
 * Shows a list of ScrollMsg titles that a timer scrolls one step every two seconds, returning to
 * the top after the last item. The timer runs on its own thread and only posts message codes to
 * mHanlder, which performs the scroll on the view's thread. isStart allows a single timer per
 * attachment, and onDetachedFromWindow cancels the timer and clears the flag.
 */
package com.prinotix.yaopai.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.json.data.ScrollMsg;
import com.prinotix.yaopai.util.AppCommonUtil;
import com.pelbeza.andlib.adapter.ModelAdapter;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚动
 * 
 */
public class TextCarouselView extends ListView {
	private boolean isStart; // 该计时器有且只运行一次
	private Timer timer;
	ModelAdapter<ScrollMsg> adapter;

	Handler mHanlder = new Handler() {
		int offsetY = AppCommonUtil.dip2px(getContext(), 20) - 1;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				smoothScrollBy(offsetY, 500);
			} else if (msg.what == 0) {
				// 回到列表顶部
				smoothScrollToPosition(0);
			}
			super.handleMessage(msg);
		}
	};

	public TextCarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		adapter = new ModelAdapter<ScrollMsg>((Activity) context, R.layout.v_test4msg) {

			@Override
			protected AndAdapter.IViewHolder<ScrollMsg> createViewHolder() {
				return new AndAdapter.ViewHolder<ScrollMsg>() {

					@Override
					public void update(ScrollMsg item, AndQuery find) {
						find.find(R.id.msg_text).text(item.getTitle());
					}
				};
			}
		};
		this.setOnItemClickListener(null);
	}

	@SuppressLint("NewApi")
	public void startTimer() {
		if (adapter != null && adapter.getCount() > 0) {
			if (!isStart) {
				isStart = true;
				timer = new Timer();
				timer.schedule(new TimerTask() {
					// position counts ticks from -1. With three items the first three ticks each
					// send code 1 (position becomes 0, 1, 2), and the fourth sees position 2, the
					// last index, so it sends code 0 to return to the top.
					int position = -1;

					@Override
					public void run() {
						if (position == adapter.getCount() - 1) {
							position = 0;
							mHanlder.sendEmptyMessage(0);
						} else {
							position++;
							mHanlder.sendEmptyMessage(1);
						}
					}
				}, 2000, 2000);
			}
		}
	}

	public void setTexts(List<ScrollMsg> texts) {
		adapter.setItems(texts);
		this.setAdapter(adapter);
		// A single item never starts the timer. Repeated calls keep the running timer because
		// startTimer checks isStart.
		if (texts != null && texts.size() > 1) {
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The timer ends with the view, so it no longer holds the view and its screen; a later
		// startTimer starts it again.
		if (timer != null) {
			timer.cancel();
			isStart = false;
		}
	}

}
