/*
 * Shows a paged list of gifts that can be redeemed for points, with the user's point balance above
 * it, and lets a logged-in user redeem a gift through a confirm dialog. initValue builds the row
 * adapter and asks for page 0; onRefresh and onMore then drive loadListData. loadListData uses
 * isListLoading, pageNum and the list's has-more flag to run one request at a time and to drop
 * pages that are out of date. An empty first page shows an image header through mHandler, and the
 * header is removed once items arrive. The balance is fetched on each resume, or taken from the
 * InfoModel cache when tab 3 is selected, and is shown by refreshInfoViews.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.MainTabActivity.OnTabSelectListener;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseFragmentActivity;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.json.data.Gift;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.LoginDialog;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.adapter.ModelAdapter;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndAdapter;
import com.pelbeza.andlib.component.RefreshLoadMoreListView;
import com.pelbeza.andlib.component.RefreshLoadMoreListView.OnRefreshListener;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONObject;

import java.util.List;

public class ExchangeFragmentActivity extends BaseFragmentActivity implements OnItemClickListener, OnTabSelectListener, OnRefreshListener{
	
	/**
	 * Static, so it is shared by every instance; refreshInfoViews clears it and loadUesrInfo sets
	 * it.
	 */
	public static boolean isInfoNeedRefresh=false;

	RefreshLoadMoreListView mListView;
	
	private TextView myIntegralNumTV;
	
	ImageView noExchangeImv;
	
	JSONObject infoJson ;
	
	/**
	 * Index of the next page to request; 0 until the first page succeeds, and reset to 0 by
	 * onRefresh.
	 */
	int pageNum = 0;
	
	/**
	 * Page size; page n starts at item n * 10.
	 */
	private final int pageCount = 10;
	
	private final int AddHeader =1;
	
	private final int RemoveHeader =2;
	
	/**
	 * True while a list request is in flight, so loadListData starts no second one; onComplete
	 * clears it.
	 */
	boolean isListLoading;
	
	@Override
	public int contentView() {
		return R.layout.f_exchange_gifts;
	}

	@Override
	public void findViewsById() {
		mListView=(RefreshLoadMoreListView) aq.find(R.id.gift_list).getListView();
		myIntegralNumTV = (TextView) findViewById(R.id.integral_text);
		// Inflated with no parent; it only appears once added as a list header, where it serves as
		// the empty-list image.
		noExchangeImv = (ImageView) getLayoutInflater().inflate(R.layout.header_exchange, null);
	}

	@Override
	public void initValue() {
		
		isInfoNeedRefresh = true;
		
		adapter = new ModelAdapter<Gift>(this, R.layout.listitem_exchange_gift) {
			
			@Override
			protected AndAdapter.IViewHolder<Gift> createViewHolder() {
				return new AndAdapter.ViewHolder<Gift>() {

					@Override
					public void update(final Gift gift, AndQuery aq) {
						aq.find(R.id.gift_title).text(gift.getName());
						aq.find(R.id.gift_num).text("所需积分:"+ gift.getIntegration());
						// Only the first image is shown; a null or empty image list shows the
						// placeholder, which is set first because rows are reused.
						aq.id(R.id.gift_img).getImageView().setImageResource(R.drawable.waiting3);
						if(gift.getImages()!= null && gift.getImages().size()>0)
						app().getImageLoader().loadImage(aq.id(R.id.gift_img).getImageView(), gift.getImages().get(0), R.drawable.waiting3);
						// A null left count or a left count of "0" greys out the button and makes
						// it unclickable; any other value gives a green button that starts the
						// exchange.
						if(gift.getLeft()!= null && !"0".equals(gift.getLeft())){
							aq.find(R.id.integral_btn).getTextView().setBackgroundResource(R.drawable.selector_btn_green);
							aq.find(R.id.integral_btn).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UmengLogUtil.sendLog("gifts-exchange");
									if(!YaopaiApp.getInstance().isLogin()){
										new LoginDialog(ExchangeFragmentActivity.this).show();
										return;
									}
									// The dialog's OK button is set to just dismiss, and its
									// cancel button is set to send the exchange request.
									showNewPropmtDialog("是否兑换“"+gift.getName()+"”");
									myDialog.setOkBtnText("取消");
									myDialog.setOkBtnOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											myDialog.dismiss();
										}
									});
									myDialog.setCancelBtnText("兑换");
									myDialog.setCancelBtnOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											UmengLogUtil.sendLog("gifts-exchange-done");
											sendGiftRequest(gift);
											myDialog.dismiss();
										}
									});
								}
							});							
						}else{
							aq.find(R.id.integral_btn).getView().setClickable(false);
							aq.find(R.id.integral_btn).getTextView().setBackgroundResource(R.drawable.comfirm_button_nagetive);
						}
					}
				};
			}
		};
		
		loadListData(0);
		// The header is added before setAdapter, as older Android versions require for ListView
		// headers.
		mListView.addHeaderView(noExchangeImv);
		mListView.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadUesrInfo();
	}

	ModelAdapter<Gift> adapter;
	@Override
	public void initListener() {
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		MainTabActivity.getInstance().setOnTabSelectListener(this, 3);
	}

	
	final void loadUesrInfo() {
		// The flag is set just before the check, so this method requests fresh info from the
		// server; the reply is stored and shown by refreshInfoViews.
		isInfoNeedRefresh = true;
		if(isInfoNeedRefresh){					
			YaopaiApi.get(aq, "api/user/info.json",ChainMap.create("sid", YaopaiApp.SID_VALUE),new YaoPaiCallback() {						
				@Override
				protected void onSuccess(String url, JSONObject jo) {
					try{
							infoJson = jo.getJSONObject("info");
							refreshInfoViews(infoJson);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}else{
			if(InfoModel.getInstance().getInfoJson()!=null){
				infoJson =InfoModel.getInstance().getInfoJson();
				refreshInfoViews(infoJson);
			}
		}
	}
	
	/**
	 * A null object is ignored. Otherwise it caches the object in InfoModel and shows a login
	 * prompt when logged out. When logged in, it shows the points only if "integration" is
	 * non-empty, then marks the info as fresh.
	 */
	final void refreshInfoViews(JSONObject infoJs){
		if(infoJs!=null){
			InfoModel.getInstance().setInfoJson(infoJs);
			String integral = infoJs.optString("integration");
			if(!YaopaiApp.getInstance().isLogin()){
				myIntegralNumTV.setText("登录后显示积分");
			}else{
				if(integral.length()>0){
					myIntegralNumTV.setText("我的积分："+infoJs.optString("integration"));
				}
			}
			isInfoNeedRefresh = false;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UmengLogUtil.sendLog("gifts-item");
		try{
			Intent intent = new Intent(this, GiftDetails.class);
			// The list position is reduced by one before the adapter lookup. The gift goes to
			// GiftDetails as a JSON string, and any exception from the lookup or launch is
			// swallowed.
			intent.putExtra("giftDetail",JSON.toJSONString( adapter.getItem(position-1)));
			startActivity(intent);
		}catch(Exception ex){ }
	}
	
	/**
	 * AddHeader clears the items and adds the empty-state header unless it is already a child;
	 * RemoveHeader takes the header out if it is present.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == AddHeader){
				adapter.deleteAllItems();
				if(mListView.indexOfChild(noExchangeImv)==-1){
					mListView.addHeaderView(noExchangeImv);
				}
			}else if(msg.what == RemoveHeader){
				if(mListView.indexOfChild(noExchangeImv)!=-1){
					mListView.removeHeaderView(noExchangeImv);
				}
				
			}
		};
	};
	
	private void loadListData(final int page){
		if(isListLoading || !mListView.isHasMore())
			return;
		isListLoading = true;

		// For example, page 2 sends start=20, count=10, newest id first.
		ChainMap params = ChainMap.create("start", (page * pageCount)+"");
		params.put("count", pageCount + "");
		params.put("order", "id");
		params.put("turn", "DESC");

		YaopaiApi.get(aq, "api/gift/search.get", params, new YaoPaiCallback() {

			@Override
			protected void onSuccess(String url, JSONObject jo) {
				// A later page asked for before a refresh belongs to the old list.
				if(page > pageNum) return;
				// A count of zero ends paging; on page 0 it also shows the empty-state header.
				if(jo.optInt("count")!=0){					
  					List<Gift> list = JSON.parseArray(jo.optString("items"), Gift.class);
  					if(list!=null && list.size()>0){
  						mHandler.sendEmptyMessage(RemoveHeader);
  						if(page == 0){
  							mListView.removeHeaderView(noExchangeImv);
  							adapter.setItems(list);
  						}else{
  							adapter.addItems(list);
  						}
						adapter.notifyDataSetChanged();
  					}
  					// Advances even if the parsed list was empty, so the next onMore asks for the
  					// page after this one.
  					pageNum = page + 1;
				}else{
					mListView.setHasMore(false);
					if(page == 0){
						mHandler.sendEmptyMessage(AddHeader);
					}
				}
			}

			@Override
			protected void onComplete(String url, JSONObject jo, AjaxStatus status) {
				super.onComplete(url, jo, status);
				// Runs after every response, success or not, so the loading guard is released and
				// both the refresh and load-more indicators stop.
				isListLoading=false;
				mListView.onRefreshComplete();
				mListView.finishLoadingMore();
			}
		});
	}
	
	final void sendGiftRequest(final Gift gift){
		ChainMap params =ChainMap.create("gift", gift.getId()+"");
		MyLoadingView.showLoadingDialog(this, "正在兑换");
		// The loading dialog shown above is closed in onComplete, whatever the outcome.
		YaopaiApi.get(aq, "api/gift/exchange.post", params,new YaoPaiCallback() {
			
			@Override
			protected void onSuccess(String url, JSONObject jo) {
				int code = jo.optInt("retCode");
				String retMessage= jo.optString("comment");
				// Code 1033 sends the user to VerifyMobileNum. Code 0 means success, and any other
				// code toasts the server's comment.
				if(1033 == code){	
					UmengLogUtil.sendLog("gifts-exchange-phone");
					startActivity(VerifyMobileNum.class);
				}else{
					if(0 == code){
						UmengLogUtil.sendLog("gifts-exchange-ok");
						// Physical gifts open ExchangeGiftUserInfo with the gift id. Other gifts
						// reload the point balance and offer a button that opens MyGiftActivity.
						if("PHYSICAL".equals(gift.getType())){
							Intent intent =  new Intent(ExchangeFragmentActivity.this,ExchangeGiftUserInfo.class);
							intent.putExtra("giftid", gift.getId()+"");
							startActivity(intent);
						}else{
							loadUesrInfo();
							showNewPropmtDialog(retMessage);
							myDialog.setCancelBtnText("我的礼品");
							myDialog.setOkBtnOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									myDialog.dismiss();
								}
							});
							myDialog.setCancelBtnOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									myDialog.dismiss();
									startActivity(MyGiftActivity.class);
								}
							});
						}
					}else{
						Toast.makeText(ExchangeFragmentActivity.this, retMessage, Toast.LENGTH_SHORT).show();
					}
				}
			
			};
			
			@Override
			protected void onComplete(String url, JSONObject jo, AjaxStatus status) {
				super.onComplete(url, jo, status);
				MyLoadingView.cancelDialog();
			};
		});
	}

	@Override
	public void onMore() {
		// Loads more only after the first page has loaded, and not while a page is loading.
		if(pageNum>0){
			loadListData(pageNum);
		}
	}

	@Override
	public void onRefresh() {
		// Clearing the guard lets a refresh start even while a page request is in flight. Setting
		// pageNum to 0 makes that pending reply stale: a page 2 reply arriving now fails the 2 > 0
		// check and is dropped.
		isListLoading = false;
		mListView.setHasMore(true);
		pageNum=0;
		loadListData(pageNum);
	}

	@Override
	public void onTabSelect(int tabIndex, boolean isReselect) {
		// Index 3 matches the index this activity registered with in initListener. The cached info
		// is shown if present, otherwise InfoModel is asked to fetch it.
		if(tabIndex==3){	
			if(InfoModel.getInstance().getInfoJson()!=null){
				infoJson =InfoModel.getInstance().getInfoJson();
				refreshInfoViews(infoJson);
			}else{
				InfoModel.getInstance().getInfo(this);
			}		
		}
	}
}
