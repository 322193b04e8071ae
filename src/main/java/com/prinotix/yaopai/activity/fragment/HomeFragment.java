/*
 * Builds the home screen, with a rotating text carousel and drop-down list of scroll messages
 * above a paged list of activities shown in MyImageScrollView. initValue sets the city label,
 * creates the message adapter once and calls onRefresh, which starts both loads. The isMsgLoading
 * and isActivityLoading flags stop a second request while one is running. pageNum is the next
 * activity page to ask for, and only a successful response moves it forward. Tapping an activity
 * opens ActivityDetailFragment through mBaseFragmentActivity, so setBaseFragmentActivity must be
 * called first.
 */
package com.prinotix.yaopai.activity.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.NearbyBaiduMap;
import com.prinotix.yaopai.activity.SelectCityActivity;
import com.prinotix.yaopai.activity.WebViewActivity;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseFragment;
import com.prinotix.yaopai.core.BaseFragmentActivity;
import com.prinotix.yaopai.json.data.ActivityListItems;
import com.prinotix.yaopai.json.data.City;
import com.prinotix.yaopai.json.data.ScrollMsg;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.MyImageScrollView;
import com.prinotix.yaopai.view.TextCarouselView;
import com.pelbeza.andlib.adapter.ModelAdapter;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndAdapter;
import com.pelbeza.andlib.tools.ChainMap;

import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,MyImageScrollView.OnItemSelectedListener,MyImageScrollView.OnMoreListener,MyImageScrollView.OnRefreshListener {
		
		TextCarouselView mTextCarouselView;
		TextView msgCloseText;
		private TextView cityBtn;
		private ListView msgListView;
		private RelativeLayout msgOpenLayout,msgCloseLayout;
		ImageView msgArrowDown;
		MyImageScrollView myImageScrollView;
		ModelAdapter<ScrollMsg> msgAdapter;
		
		/**
		 * Each flag is set just before its request and cleared in that request's onComplete.
		 */
		boolean isActivityLoading,isMsgLoading;
		/**
		 * 0 means page 0 has not arrived yet. After page 0 returns items this becomes 1, so onMore
		 * asks for start=10.
		 */
		int pageNum=0;
	
		BaseFragmentActivity mBaseFragmentActivity;
		/**
		 * onResume compares this by reference, so a different City object triggers a reload even
		 * if its name is the same.
		 */
		City shownCity;
		
		@Override
		public int contentView() {
			return R.layout.f_home;
		}

		@Override
		public void findViewsById() {
			cityBtn=findTextView(R.id.city_btn);
			myImageScrollView=(MyImageScrollView) findViewById(R.id.my_scroll_view);
			msgOpenLayout=(RelativeLayout)findViewById(R.id.msg_layout_open);
			msgCloseLayout=(RelativeLayout)findViewById(R.id.msg_layout_close_layout);
			msgCloseText=(TextView)findViewById(R.id.msg_layout_close);
			msgArrowDown=(ImageView)findViewById(R.id.msg_arrow_down);
			msgListView=(ListView)findListView(R.id.msg_list);
			mTextCarouselView=(TextCarouselView)findViewById(R.id.text_carouse);
		}

		@Override
		public void initValue() {	
			shownCity=YaopaiApp.getInstance().curCity;
			try {
				// Drops the character 市 from the name, so "上海市" shows as "上海". A null current city
				// throws, the exception is swallowed, and the label keeps its layout text.
				cityBtn.setText(YaopaiApp.getInstance().curCity.getName().replace("市", ""));
			} catch (Exception e) {			
			}		
			// The adapter is created only once. On a city-change reload it keeps its items, so
			// loadMsgListData reuses them instead of fetching again.
			if(msgAdapter==null){
				msgAdapter=new ModelAdapter<ScrollMsg>(getActivity(), R.layout.listitem_home_msg) {
					@Override
					protected AndAdapter.IViewHolder<ScrollMsg> createViewHolder() {
						return new AndAdapter.ViewHolder<ScrollMsg>() {
							@Override
							public void update(ScrollMsg data, AndQuery aq) {
								aq.find(R.id.item_msg).text(data.getTitle());
							}
						};
					}
				};
				msgListView.setAdapter(msgAdapter);
			}
			onRefresh();
		}
		
		@Override
		public void initListener() {
			cityBtn.setOnClickListener(this);
			msgOpenLayout.setOnClickListener(this);
			findViewById(R.id.map_btn).setOnClickListener(this);
			msgListView.setOnItemClickListener(this);
			myImageScrollView.setOnRefreshListener(this);		
			myImageScrollView.setOnItemSelectedListener(this);
			myImageScrollView.setOnMoreListener(this);
		}

		@Override
		public void onResume() {
			super.onResume();
			// A city change throws away the activity pages. Paging restarts at 0 and both loads
			// run again.
			// CheckInFragment clears the shared flag, so the city shown here is compared instead.
			if(shownCity!=YaopaiApp.getInstance().curCity){
				myImageScrollView.initViews();
				pageNum=0;
				initValue();
			}
		}
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.city_btn){
				UmengLogUtil.sendLog("activities-city");
				startActivity(SelectCityActivity.class);
			}else if(v.getId()==R.id.map_btn){
				UmengLogUtil.sendLog("activities-nearby");
				startActivity(NearbyBaiduMap.class);
			}else if(v.getId()==R.id.msg_layout_open){
				// The collapsed bar expands here. The msg_layout_close branch collapses it only
				// while the arrow is shown, and the arrow becomes visible only after messages
				// arrive.
				msgOpenLayout.setVisibility(View.GONE);
				msgCloseLayout.setVisibility(View.VISIBLE);
			}else if(v.getId()==R.id.msg_layout_close){  
				UmengLogUtil.sendLog("ads-1");  
				if (msgArrowDown.isShown()) { 
				msgOpenLayout.setVisibility(View.VISIBLE);
				msgCloseLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Only the message list is handled, and position indexes msgAdapter. If getting the
			// item or its content throws, nothing is started.
			if(parent instanceof ListView){
				UmengLogUtil.sendLog("ads-item");  
				Intent intent=new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("title","新消息");
				try {
					intent.putExtra("data", msgAdapter.getItem(position).getContent());
				} catch (Exception e) {
					return;
				}				
				startActivity(intent);				
			}
		}
		
		@Override
		public void onSelectedItem(ActivityListItems data) {			
			UmengLogUtil.sendLog("activities-item");  
			// A new detail fragment is made for each tap. If mBaseFragmentActivity is null the
			// fragment is never shown, and any exception here is swallowed.
			ActivityDetailFragment fragment=new ActivityDetailFragment();
			try {
				fragment.setActivityListItem(data);
				if(mBaseFragmentActivity!=null){
					mBaseFragmentActivity.go2Content(fragment, 1, R.id.home_host, true);
				}			
				fragment.setOnBackClickListener(new ActivityDetailFragment.OnBackClickListener() {				
					@Override
					public void onBackClick(View v) {
						mBaseFragmentActivity.go2Content(null,3,R.id.home_host,true);
					}
				});
			} catch (Exception e) {
				
			}	
		}
		
		@Override
		public void onRefresh() {		
			loadMsgListData();
			refreshListData();
		}
		
		@Override
		public void onMore() {
			// Further pages load only after page 0 has arrived and the view still reports more.
			// A request still in flight makes loadActivityListData reject this one.
			if(pageNum>0&&myImageScrollView.isHasMore()){
				loadActivityListData(pageNum);
			}
		}
		
		//***************************************滚动消息列表部分数据加载***************************************	
		@SuppressWarnings("unchecked")
		public void loadMsgListData() {
			if(isMsgLoading){
				return;
			}
			// Cached messages are rebound and the carousel restarts, with no network request.
			if (msgAdapter!=null&&msgAdapter.getCount() > 0) {
				msgListView.setAdapter(msgAdapter);
				try {
					mTextCarouselView.setTexts(msgAdapter.getItems());
					mTextCarouselView.startTimer();
				} catch (Exception e) {
				}
			} else {
				isMsgLoading=true;
				// Asks for messages whose status equals ALLOW, starting at offset 0.
				YaopaiApi.get(aq, "api/scroll_message/search.get",ChainMap.create("by","status").put("op","=").put("value","ALLOW").put("start","0"),new YaoPaiCallback() {
					@Override
					protected void onSuccess(String url, JSONObject data) {
						// A count of 0 hides the carousel. Otherwise the items fill the adapter,
						// the arrow and carousel are shown, and the close text becomes clickable.
						if (data.optInt("count") != 0) {
							List<ScrollMsg> scrollMsgs = JSON.parseArray(data.optString("items"), ScrollMsg.class);
							msgAdapter.setItems(scrollMsgs);
							if (scrollMsgs.size() > 0) {
								msgArrowDown.setVisibility(View.VISIBLE);
								mTextCarouselView.setVisibility(View.VISIBLE);
								mTextCarouselView.setTexts(scrollMsgs);
								msgCloseText.setOnClickListener(HomeFragment.this);
								msgCloseText.setText("");
							} else if(msgAdapter.getCount()==0){
								hideTextCarouselView();
							}
						} else {
							hideTextCarouselView();
						}
					}
					@Override
					protected void onNetError(String url, AjaxStatus status) {
						super.onNetError(url, status);
						// A network error hides the carousel only when no messages are cached.
						if (msgAdapter.getCount() == 0) {
							hideTextCarouselView();
						}
					}
					@Override
					protected void onComplete(String url, JSONObject json,AjaxStatus status) {
						super.onComplete(url, json, status);
						// The flag is cleared here and not in onSuccess, so a later call can send
						// again whatever the response was.
						isMsgLoading=false;
					}
				});			
			}
		}
		
		/**
		 * Shows the no-messages text and makes it unclickable, so the collapse branch in onClick
		 * cannot be reached.
		 */
		final void hideTextCarouselView(){
			mTextCarouselView.setVisibility(View.GONE);
			msgArrowDown.setVisibility(View.GONE);
			msgCloseText.setText("暂无新消息");
			msgCloseText.setClickable(false);
		}	
		
		//***************************************活动列表部分数据加载***************************************	
		private void refreshListData() {
			// Resetting to 0 lets page 0 pass the pageNum>num guard in loadActivityListData.
			pageNum = 0;
			loadActivityListData(pageNum);
		}

		private void loadActivityListData(final int num) {
			// Three cases drop the request: one is already running, no more pages exist, or num is
			// an older page than pageNum. A running request keeps its flag, and the refresh
			// indicator is still completed, so a pull-to-refresh does not hang.
			if (isActivityLoading||!myImageScrollView.isHasMore()||pageNum>num) {
				myImageScrollView.onRefreshComplete();
				return;
			}
			isActivityLoading=true;
			// Pages are 10 items long: num=2 gives start=20, count=10.
			YaopaiApi.get(aq, "api/activity/search.get",ChainMap.create("by","type").put("op","=").put("value","CARD").put("start",""+(num*10)).put("count","10"),new YaoPaiCallback() {
				@Override
				protected void onSuccess(String url, JSONObject data) {
					if (data.optInt("count") != 0) {
						List<ActivityListItems> activityServList = JSON.parseArray(data.optString("items"), ActivityListItems.class);	
						if(activityServList!=null&&activityServList.size()>0){
							Log.v("onLoad", "num="+num);
							// Page 0 replaces the shown list, while later pages are appended.
							if (num==0) {
								myImageScrollView.setActivityList(activityServList);
							}else {
								myImageScrollView.addActivityList(activityServList);
							}
						}
						// A non-zero count advances the page even when the parsed list is null or
						// empty.
						pageNum=num+1;
					}else{
						// An empty result marks the end, and later loads, page 0 included, are
						// rejected until onPause turns hasMore back on.
						myImageScrollView.setHasMore(false);
					}
				}
				@Override
				protected void onComplete(String url, JSONObject json,AjaxStatus status) {
					super.onComplete(url, json, status);
					isActivityLoading=false;
					// Only page-0 loads end the pull-to-refresh indicator, because onMore loads do
					// not start it.
					if (num==0) {myImageScrollView.onRefreshComplete();}
				}
			});				
		}
		
		/**
		 * Without this call, tapping an activity shows nothing.
		 */
		public void setBaseFragmentActivity(BaseFragmentActivity mBaseFragmentActivity) {
			this.mBaseFragmentActivity = mBaseFragmentActivity;
		}
		
		@Override
		public void onPause() {
			// Turning hasMore back on lets the next refresh load page 0 again, since
			// loadActivityListData rejects every load while it is false.
			if(!myImageScrollView.isHasMore()){
				myImageScrollView.setHasMore(true);
			}
			super.onPause();
		}

	}
