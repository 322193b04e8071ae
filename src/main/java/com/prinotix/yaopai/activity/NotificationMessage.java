/*
 * Shows the server's notification messages in a paged list, ten per page ordered by descending id,
 * and marks new messages as read. initValue loads page 0, and each load-more from the list loads
 * the next page through loadListData. isNeting allows one request at a time and is cleared in
 * onComplete, whatever the outcome. pageNum advances only after a response with a nonzero count,
 * and a zero count ends paging. When opened from a notification, back also starts the main tab
 * screen or the welcome screen.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.fragment.MyInfoFragment;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.json.data.NotifyMessage;
import com.pelbeza.andlib.adapter.ModelAdapter;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndAdapter;
import com.pelbeza.andlib.component.RefreshLoadMoreListView;
import com.pelbeza.andlib.tools.ChainMap;

import java.util.List;

import org.json.JSONObject;

public class NotificationMessage extends BaseActivity implements
		View.OnClickListener, RefreshLoadMoreListView.OnMoreListener {
	RefreshLoadMoreListView mListView;
	ModelAdapter<NotifyMessage> adapter;
	/**
	 * The next page to fetch; it stays 0 until the first page has arrived.
	 */
	int pageNum = 0;
	/**
	 * True while a request is running; onComplete clears it.
	 */
	boolean isNeting;
	private final int pageCount = 10;
	/**
	 * Set from the intent extra; it decides where onBackPressed goes.
	 */
	private boolean isFromNotiFy;

	@Override
	public int contentView() {
		return R.layout.a_notification_message;
	}

	@Override
	public void findViewsById() {
		mListView = (RefreshLoadMoreListView) aq.find(R.id.msg_list).getListView();
	}

	@Override
	public void initValue() {
		if (getIntent().hasExtra("isFromNotiFy")) {
			isFromNotiFy = getIntent().getBooleanExtra("isFromNotiFy", false);
		}

		adapter = new ModelAdapter<NotifyMessage>(NotificationMessage.this,
				R.layout.listitem_notify_msg) {

			@Override
			protected AndAdapter.IViewHolder<NotifyMessage> createViewHolder() {
				return new AndAdapter.ViewHolder<NotifyMessage>() {

					@Override
					public void update(NotifyMessage data, AndQuery aq) {
						aq.find(R.id.date_title).text(data.getTime());
						aq.find(R.id.msg_title).text(data.getTitle());
						aq.find(R.id.msg_context).text(data.getMessage());

					}

				};
			}

		};

		mListView.setAdapter(adapter);
		// The first load runs once the adapter is attached, so its results have a place to go.
		loadListData(0);
	}

	@Override
	public void initListener() {
		mListView.setMoreListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	private void loadListData(final int page) {
		// 消息已读，更新状态
		saveMessageStateSharedPreferencesUtil();
		// Every load clears the new-message flag and refreshes both screens that show it, even
		// when the request below is skipped.
		if (MainTabActivity.getInstance() != null) {
			MainTabActivity.getInstance().refresh();
		}

		if (MyInfoFragment.getInstance() != null) {
			MyInfoFragment.getInstance().refresh();
		}
		// A running request or an ended list skips the fetch; the start index comes from the field
		// pageNum, not from the page argument.
		if (!isNeting && mListView.isHasMore()) {
			isNeting = true;
			// start is pageNum times pageCount, e.g. pageNum 2 gives start 20.
			YaopaiApi.get(
					aq,
					"api/message/search.get",
					ChainMap.create("start", pageNum * pageCount + "")
							.put("count", pageCount + "").put("order", "id")
							.put("turn", "DESC"), new YaoPaiCallback() {

						@Override
						protected void onSuccess(String url, JSONObject object) {
							// A count of 0 marks the list as ended, with no further load-more
							// requests.
							if (object.optInt("count") != 0) {
								List<NotifyMessage> messages = JSON
										.parseArray(object.optString("items"),
												NotifyMessage.class);
								if (messages != null && messages.size() > 0) {
									// Page 0 replaces the rows and later pages append; e.g. after
									// page 0 sets pageNum to 1, onMore asks for start 10.
									if (pageNum == 0) {
										adapter.deleteAllItems();
										adapter.setItems(messages);
									} else {
										adapter.addItems(messages);
									}
									adapter.notifyDataSetChanged();
								}
								// Advances even when "items" parses to nothing, as long as the
								// count was nonzero.
								pageNum = page + 1;

							} else {
								mListView.setHasMore(false);
							}
						}

						@Override
						protected void onComplete(String url, JSONObject json,
								AjaxStatus status) {
							super.onComplete(url, json, status);
							// Clearing here allows the next load after both success and failure.
							isNeting = false;
							mListView.finishLoadingMore();
							mListView.onRefreshComplete();
						}
					});
		}
	}

	@Override
	public void onMore() {
		// A request already running makes loadListData skip this load-more.
		if (pageNum > 0) {
			loadListData(pageNum);
		}
	}

	@Override
	public void onBackPressed() {
		// When opened from a notification, back reuses the main tab screen with SINGLE_TOP if it
		// exists and is active; otherwise it starts Welcome. In every case the screen then
		// finishes.
		if (isFromNotiFy) {
			if (MainTabActivity.getInstance() != null
					&& MainTabActivity.getInstance().isActive()) {
				Intent intent = new Intent(this, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				this.startActivity(intent);
			} else {
				Intent intent = new Intent(this, Welcome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				this.startActivity(intent);
			}
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	private void saveMessageStateSharedPreferencesUtil() {
		// Clears the flag under the key "hasNewMessage", which the screens refreshed in
		// loadListData show.
		YaopaiApp.getInstance().sharedPreferencesUtil.saveBoolean("hasNewMessage", false);
	}
}
