/*
 * Lists the user's gifts and prizes in a paged list that loads the next page when scrolled to the
 * end. onResume calls refreshListData, which runs only while isNeedRefresh is set: it clears the
 * list, resets paging and requests page 0. loadListData allows one request at a time, and the
 * shared isLoadingListData flag is cleared again in onComplete. Each row shows the status, title,
 * date and first image, and tapping it opens a detail screen chosen by the item type.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.json.data.ActivityAndGiftListItems;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.pelbeza.andlib.adapter.ModelAdapter;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndAdapter;
import com.pelbeza.andlib.component.RefreshLoadMoreListView;
import com.pelbeza.andlib.tools.ChainMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的礼包
 */
public class MyGiftActivity extends BaseActivity implements
		View.OnClickListener, RefreshLoadMoreListView.OnMoreListener {

	RefreshLoadMoreListView mListView;
	ModelAdapter<ActivityAndGiftListItems> adapter;
	
	/** 是否正在加载列表数据 */
	boolean isLoadingListData;
	/** 页号 */
	int pageNum = 0;
	/** 页容量 */
	private final int pageCount = 10;
	
	/**
	 * 是否需要刷新。在onResume时检查此值，如果为true则刷新列表
	 */
	public static boolean isNeedRefresh;
	
	@Override
	public int contentView() {
		return R.layout.a_my_gift;
	}

	@Override
	public void findViewsById() {
		mListView = (RefreshLoadMoreListView) findViewById(R.id.gift_list);
	}

	@Override
	public void initValue() {
		// Makes the first onResume load page 0.
		isNeedRefresh = true;
		adapter = new ModelAdapter<ActivityAndGiftListItems>(MyGiftActivity.this,
				R.layout.listitem_my_gift) {

			@Override
			protected AndAdapter.IViewHolder<ActivityAndGiftListItems> createViewHolder() {
				return new AndAdapter.ViewHolder<ActivityAndGiftListItems>() {

					@Override
					public void update(final ActivityAndGiftListItems item,
							AndQuery query) {
						// Items with a null type get no state, title, date or click handler, only
						// the image; a reused row drops the ones of its previous item.
						if (item.getType() != null) {
							// Status codes: 2 not yet claimed, 3 used, 4 expired; any other value
							// shows as valid.
							if (item.getStatus() == 2) {
								query.find(R.id.gift_state).text("未领取");
							}else if (item.getStatus() == 3) {
								query.find(R.id.gift_state).text("已使用");
							}else if (item.getStatus() == 4) {
								query.find(R.id.gift_state).text("已过期");
							}else {
								query.find(R.id.gift_state).text("有效");
							}
							query.find(R.id.gift_title).text(item.getName());

							try {
								// Parses the server datetime and shows only its day part followed
								// by the "obtained" text. If parsing fails, a reused row keeps its
								// previous date text.
								SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
								Date date = sd.parse(item.getDatetime());
								SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy年MM月dd日 ");
								query.find(R.id.gift_context).text(format.format(date)+"获得");
							} catch (ParseException e) {
								e.printStackTrace();
							}
							query.find(R.id.item_layout).clicked(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									UmengLogUtil.sendLog("me-gifts-item");
									// PRIZE opens the web detail screen with the id as a string.
									// GIFT opens GiftDetails with the whole item sent as a JSON
									// string. Any other type does nothing on tap.
									if ("PRIZE".equals(item.getType())) {
										Intent intent = new Intent(MyGiftActivity.this,ActivityDetailWeb.class);
										intent.putExtra("id", item.getId()+"");
										intent.putExtra("status", item.getStatus());
										intent.putExtra("type", item.getType());
										intent.putExtra("gift_type", item.getGift_type());
										startActivity(intent);
									}else if ("GIFT".equals(item.getType())) {
										Intent intent = new Intent(MyGiftActivity.this,GiftDetails.class);
										intent.putExtra("fromActivity", MyGiftActivity.class.getName());
										intent.putExtra("status",item.getStatus());
										intent.putExtra("activityAndGiftItems", JSON.toJSONString(item));
										startActivity(intent);
									}
								}
							});
						} else {
							query.find(R.id.gift_state).text("");
							query.find(R.id.gift_title).text("");
							query.find(R.id.gift_context).text("");
							query.find(R.id.item_layout).clicked(null);
						}
						// The placeholder is set first so a reused row never shows the previous
						// item's image while the new one loads.
						query.id(R.id.gift_img).getImageView().setImageResource(R.drawable.waiting3);
						if (item.getImages()!=null&&item.getImages().size()>0) {
							app().getImageLoader().loadImage(
									query.id(R.id.gift_img).getImageView(),
									item.getImages().get(0),
									R.drawable.waiting3);
						}
					}
				};
			}

		};
		mListView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		mListView.setMoreListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.back_btn) {
			onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshListData();
	}

	/**
	 * 刷新礼包列表数据
	 */
	private void refreshListData() {
		if (isNeedRefresh) {
			isNeedRefresh = false;
			// Clearing the flag lets the page-0 request go out even if an older request is still
			// pending.
			isLoadingListData = false;
			adapter.deleteAllItems();
			mListView.setHasMore(true);
			pageNum = 0;
			loadListData(pageNum);
		}
	}

	@Override
	public void onMore() {
		// A request still in flight makes the guard skip this one.
		loadListData(pageNum);
	}

	private void loadListData(final int num) {
		// Skips the call when a request is pending or an empty page has already been returned.
		if (isLoadingListData || !mListView.isHasMore()) {
			return;
		}
		isLoadingListData = true;
		// The start offset is pageNum times 10, for example 20 when pageNum is 2. It is read from
		// the field, not from num.
		YaopaiApi.get(
				aq,
				"api/advance/usergain.json",
				ChainMap.create("count", pageCount + "").put("start",
						pageNum * pageCount + ""), new YaoPaiCallback() {

					@Override
					protected void onSuccess(String url, JSONObject json) {
						int count = json.optInt("count");
						// A count of 0 is the only signal that there are no more pages.
						if (count == 0) {
							mListView.setHasMore(false);
						} else {
							List<ActivityAndGiftListItems> activityItems = JSON
							.parseArray(json.optString("items"),
									ActivityAndGiftListItems.class);
							// Page 0 clears the list again when the response arrives, dropping
							// anything added after the reset.
							if(num == 0){
								adapter.deleteAllItems();
							}
							adapter.addItems(activityItems);
							// Only a non-empty page advances pageNum, so a failed request retries
							// the same page.
							pageNum = num + 1;
						}
					}
					
					
					protected void onComplete(String url, JSONObject json, AjaxStatus status) {
						super.onComplete(url, json, status);
						// Releases the single-request guard and stops the list's loading
						// indicator, whatever the outcome.
						isLoadingListData = false;
						mListView.finishLoadingMore();
					};
				});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Returning from this screen also selects tab 4 in the main tab activity.
		MainTabActivity.getInstance().setSelectTab(4);
	}
}
