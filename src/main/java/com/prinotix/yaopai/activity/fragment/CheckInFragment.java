/*
 * Shows a paged, pull-to-refresh list of check-in activities (type REG) from
 * api/activity/search.get, drawn by a ModelAdapter whose view holder builds each row's prize text,
 * status ribbon and cover image. initValue builds the adapter and requests page 0, and onRefresh
 * and onMore request pages through loadActivityListData. That method is blocked by
 * isActivityLoading and the list's hasMore flag, and it advances pageNum on success. onResume
 * resets the paging state and reruns initValue once SelectCityActivity.cityIsChange is set.
 * Tapping a row opens an ActivityDetailFragment through the host activity given to
 * setBaseFragmentActivity.
 */
package com.prinotix.yaopai.activity.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.NearbyBaiduMap;
import com.prinotix.yaopai.activity.SelectCityActivity;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseFragment;
import com.prinotix.yaopai.core.BaseFragmentActivity;
import com.prinotix.yaopai.json.data.ActivityListItems;
import com.prinotix.yaopai.json.data.Prize;
import com.prinotix.yaopai.util.AppCommonUtil;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.pelbeza.andlib.adapter.ModelAdapter;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndAdapter;
import com.pelbeza.andlib.component.RefreshLoadMoreListView;
import com.pelbeza.andlib.tools.ChainMap;

import java.util.List;

import org.json.JSONObject;

public class CheckInFragment extends BaseFragment
implements View.OnClickListener,AdapterView.OnItemClickListener,RefreshLoadMoreListView.OnRefreshListener{
	private TextView cityBtn;
	/**
	 * Turns a page into a start offset: page 2 requests start=20.
	 */
	private final int pageCount = 10;
	/**
	 * Next page to request. It becomes page+1 after a successful response and goes back to 0 on
	 * refresh or city change.
	 */
	int pageNum = 0;
	/**
	 * True while a list request is in flight, set in loadActivityListData and cleared in
	 * onComplete.
	 */
	boolean isActivityLoading;
	RefreshLoadMoreListView mListView;
	ModelAdapter<ActivityListItems> adapter;
	BaseFragmentActivity mBaseFragmentActivity;
	
	@Override
	protected int contentView() {
		return R.layout.f_check_in;
	}

	@Override
	public void findViewsById() {
		cityBtn = findTextView(R.id.city_btn);
		mListView = (RefreshLoadMoreListView) aq.find(R.id.gift_list).getListView();
	}

	@Override
	public void initValue() {
		int margin = AppCommonUtil.dip2px(getActivity(), 10);
		final int screenWidth = getScreenWidth()-margin;
		// Image size: the screen width less a 10dp margin, with a height of 7/15 of that; a 1080px
		// screen at density 3 gives 1050 by 490.
		final int itemH = screenWidth*7/15;
		try{
			// Drops "市" from the current city name; any exception, such as a missing city, is
			// swallowed and the button text stays as it was.
			cityBtn.setText(YaopaiApp.getInstance().curCity.getName().replace("市",""));
		}catch(Exception e){
			
		}
		
		// Each call builds a fresh adapter, so a city change starts from an empty list.
		adapter = new ModelAdapter<ActivityListItems>(getActivity(),R.layout.listitem_check_in) {
			
			@Override
			protected AndAdapter.IViewHolder<ActivityListItems> createViewHolder() {
				return new AndAdapter.ViewHolder<ActivityListItems>() {
					@Override
					public void update(ActivityListItems item,AndQuery aq) {
						AndQuery title = aq.find(R.id.gift_title);
						title.text(item.getName());
						
						//礼品区域
						
						String giftString = "签到送礼：";
						// Joins prize values with commas after the prefix, adding 积分 to
						// INTEGRATION prizes: [INTEGRATION "50", other "mug"] gives
						// "签到送礼：50积分,mug"; no prizes leaves only the prefix.
						if(item.getPrize()!=null){
							for (int i = 0; i < item.getPrize().size(); i++) {
								Prize prize = item.getPrize().get(i);
								String type = prize.getPrize_type();
								String gift = prize.getValue();
								if("INTEGRATION".equals(type)){
									gift+="积分";
								}
								if(i==0){
									giftString += gift;
								}else{
									giftString += ","+gift;
								}
							}
						}
						
						View signbg = aq.find(R.id.mark_img).getView();
						// Every branch sets a ribbon, so a recycled row never keeps the previous
						// item's one; CLOSED and OVER share the end ribbon, and any other status,
						// null included, gets the ongoing one.
						if("HOT".equals(item.getStatus()))
							signbg.setBackgroundResource(R.drawable.hot_ribbon);
						else if("PREVIEW".equals(item.getStatus())){
							signbg.setBackgroundResource(R.drawable.new_ribbon);
						}else if("CLOSED".equals(item.getStatus())){
							signbg.setBackgroundResource(R.drawable.end_ribbon);
						}else if("OVER".equals(item.getStatus())){
							signbg.setBackgroundResource(R.drawable.end_ribbon);
						}else{
							signbg.setBackgroundResource(R.drawable.ing_ribbon);
						}
						AndQuery giftAq = aq.find(R.id.activity_gift);
						giftAq.text(giftString);
						
						AndQuery imgAq = aq.id(R.id.gift_img);
						ImageView campaignIv =  imgAq.getImageView();
						// The placeholder and fixed size are set before the async load, so a
						// recycled row does not show the old cover while the new one loads.
						campaignIv.setImageResource(R.drawable.waiting3);
						campaignIv.setScaleType(ImageView.ScaleType.FIT_XY);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth,itemH);
						campaignIv.setLayoutParams(lp);
						app().getImageLoader().loadImage(campaignIv, item.getCover(),R.drawable.waiting3);
					}
				};
			}
		};
		
		loadActivityListData(0);
		mListView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		cityBtn.setOnClickListener(this);
		findViewById(R.id.map_btn).setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Static flag shared with SelectCityActivity, cleared here so each change is handled once;
		// both guards of loadActivityListData are reset so the page-0 request in initValue is not
		// skipped.
		if(SelectCityActivity.cityIsChange){
			SelectCityActivity.cityIsChange = false;
			pageNum = 0;
			mListView.setHasMore(true);
			isActivityLoading = false;
			initValue();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		UmengLogUtil.sendLog("ac_sign-item");
		ActivityDetailFragment detailFragment = new ActivityDetailFragment();
		try {
			// List positions run one ahead of adapter indexes; an out-of-range index or any other
			// exception is swallowed and nothing opens.
			detailFragment.setActivityListItem(adapter.getItems().get(position -1));
			if(mBaseFragmentActivity != null){
				mBaseFragmentActivity.go2Content(detailFragment,1,R.id.check_in_host,true);
			}
			detailFragment.setOnBackClickListener(new ActivityDetailFragment.OnBackClickListener() {
				@Override
				public void onBackClick(View v) {
					mBaseFragmentActivity.go2Content(null,3,R.id.check_in_host,true);
				}
			});
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.city_btn){
			startActivity(SelectCityActivity.class);
		}else if(view.getId() == R.id.map_btn){
			startActivity(NearbyBaiduMap.class);
		}
	}
	
	@Override
	public void onMore() {
		// Only acts once a first page has loaded; hasMore is set true again so a list once marked
		// exhausted retries the next page.
		if(pageNum>0){
			mListView.setHasMore(true);
			loadActivityListData(pageNum);
		}
	}

	@Override
	public void onRefresh() {
		pageNum = 0;
		mListView.setHasMore(true);
		// Clearing the flag lets the refresh go out even while an older request is pending.
		isActivityLoading = false;
		loadActivityListData(pageNum);
	}
	
	
	//加载活动列表
		private void loadActivityListData(final int page){
			if(!isActivityLoading && mListView.isHasMore()){
				isActivityLoading = true;
				YaopaiApi.get(aq,"api/activity/search.get", ChainMap
						.create("by", "type")
						.put("op", "=")
						.put("value", "REG")
						.put("start", page*pageCount+"")
						.put("count", "10"), new YaoPaiCallback() {
					
					@Override
					protected void onSuccess(String url, JSONObject object) {
						// A later page asked for before a refresh or city change belongs to the old list.
						if(page > pageNum) return;
						// A count of 0 marks the list as ended without advancing pageNum.
						int count = object.optInt("count");
						if (count == 0){
							mListView.setHasMore(false);
							return;
						}
						List<ActivityListItems> activityListItems = JSON.parseArray(object.optString("items"), ActivityListItems.class);
						if(activityListItems!=null && activityListItems.size()>0){
							// The requested page 0 replaces the list, any other page appends.
							if(page == 0){
								adapter.deleteAllItems();
								adapter.setItems(activityListItems);
							}else{
								adapter.addItems(activityListItems);
							}
							adapter.notifyDataSetChanged();
						}
						// Advances even when items is empty or unparsable, so the next onMore asks
						// for the following page.
						pageNum = page+1;
					}
					@Override
					protected void onComplete(String url, JSONObject json, AjaxStatus status) {
						super.onComplete(url, json, status);
						// Clears the guard and stops both the refresh header and the load-more
						// footer.
						isActivityLoading = false;
						mListView.onRefreshComplete();
						mListView.finishLoadingMore();
					}
				});
			}
		}

	/**
	 * Without this host, item taps still build the detail fragment but nothing is shown.
	 */
	public void setBaseFragmentActivity(BaseFragmentActivity mBaseFragmentActivity) {
		this.mBaseFragmentActivity = mBaseFragmentActivity;
	}
}
