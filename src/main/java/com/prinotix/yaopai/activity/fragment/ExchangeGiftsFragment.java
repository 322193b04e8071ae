/*
 * Shows a paged list of exchangeable gifts from api/gift/search.get, highest id first, and lets
 * each row start an exchange. initValue builds the adapter and loads the first page on its first
 * call, and on later calls reloads page 0 into the same adapter. onMore requests pageNum through
 * loadListData, which is blocked by isListLoading and the list's hasMore flag. A successful
 * response replaces the list for page 0, appends otherwise, and advances pageNum. Tapping a row
 * opens GiftDetails with the gift serialized as JSON under "giftDetail".
 */
package com.prinotix.yaopai.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.GiftDetails;
import com.prinotix.yaopai.activity.VerifyMobileNum;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseFragment;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.json.data.Gift;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.LoginDialog;
import com.pelbeza.andlib.adapter.ModelAdapter;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndAdapter;
import com.pelbeza.andlib.component.RefreshLoadMoreListView;
import com.pelbeza.andlib.tools.ChainMap;

import java.util.List;

import org.json.JSONObject;

public class ExchangeGiftsFragment extends BaseFragment implements AdapterView.OnItemClickListener,RefreshLoadMoreListView.OnMoreListener{
	RefreshLoadMoreListView mListView;
	int pageNum = 0;
	/**
	 * Turns a page into a start offset: page 3 requests start=30.
	 */
	private final int pageCount = 10;
	/**
	 * True while a request is in flight, cleared in onComplete.
	 */
	boolean isListLoading;
	ModelAdapter<Gift> adapter;
	
	@Override
	protected int contentView() {
		return  R.layout.f_exchange_gifts;
	}

	@Override
	public void findViewsById() {
		mListView = (RefreshLoadMoreListView) aq.find(R.id.gift_list).getListView();
	}

	@Override
	public void initValue() {
		// The adapter is built only once; a repeat call keeps it and refreshes from page 0.
		if(adapter == null){
			adapter = new ModelAdapter<Gift>(getActivity(),R.layout.listitem_exchange_gift) {
				@Override
				protected AndAdapter.IViewHolder<Gift> createViewHolder() {
					return new AndAdapter.ViewHolder<Gift>() {
						@Override
						public void update(final Gift gift,AndQuery aq) {
							AndQuery title = aq.find(R.id.gift_title);
							title.text(gift.getName());
							AndQuery integral = aq.find(R.id.gift_num);
							integral.text("所需积分:"+gift.getIntegration());
							if(gift.getImages()!=null && gift.getImages().size()>0){
								// With no images the row keeps whatever image its view already
								// showed.
								app().getImageLoader().loadImage(aq.id(R.id.gift_img).getImageView(),gift.getImages().get(0),R.drawable.waiting3);
							}
							
							// A null or "0" remaining stock disables the exchange button and shows
							// the inactive background. Any other stock sets the active one, so a
							// reused row does not keep the inactive background.
							if(gift.getLeft() == null || "0".equals(gift.getLeft())){
								aq.find(R.id.integral_btn).getView().setClickable(false);
								aq.find(R.id.integral_btn).getView().setBackgroundResource(R.drawable.comfirm_button_nagetive);
							}else{
								AndQuery integralBtn = aq.find(R.id.integral_btn);
								integralBtn.getView().setBackgroundResource(R.drawable.selector_btn_green);
								integralBtn.clicked(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										UmengLogUtil.sendLog("gifts-exchange");
										// Checks run in order: a user who is not logged in gets
										// the login dialog, and one short of points gets a toast,
										// for example 300 points against a 500-point gift. A user
										// with enough points and isChecked() of 0 is sent to
										// VerifyMobileNum; any other isChecked() value does
										// nothing here.
										if(YaopaiApp.getInstance().isLogin()){
											if(InfoModel.getInstance().getIntegration()>=gift.getIntegration()){
												if(InfoModel.getInstance().isChecked() == 0){
													startActivity(VerifyMobileNum.class);
												}
											}else{
												Toast.makeText(getActivity(), "积分不足", Toast.LENGTH_SHORT).show();
											}
										}else{
											new LoginDialog(getActivity()).show();
										}
									}
								});
							}
						}
					};
				}
			};
			mListView.setAdapter(adapter);
			loadListData(pageNum);
		}else{
			loadListData(0);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void initListener() {
		mListView.setOnItemClickListener(this);
		mListView.setMoreListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		UmengLogUtil.sendLog("gifts-item");
		Intent intent = new Intent(getActivity(),GiftDetails.class);
		// List positions run one ahead of adapter indexes; the gift travels to GiftDetails as a
		// fastjson string.
		intent.putExtra("giftDetail", JSON.toJSONString(adapter.getItem(position-1)));
		startActivity(intent);
	}
	
	 private void loadListData(final int page){
		// A request in flight or an exhausted list makes this call do nothing.
		if(!isListLoading && mListView.isHasMore()){
			 isListLoading = true;
			 YaopaiApi.get(aq,"api/gift/search.get", ChainMap
						.create("start", page*pageCount+"")
						.put("count", "10")
						.put("order", "id")
						.put("turn", "DESC"), new YaoPaiCallback() {

					@Override
					protected void onSuccess(String url, JSONObject object) {
						// A count of 0 marks the list as ended and leaves pageNum unchanged.
						int count = object.optInt("count");
						if (count == 0){
							mListView.setHasMore(false);
							return;
						}
						List<Gift> gifts = JSON.parseArray(object.optString("items"), Gift.class);
						if(gifts!=null&&gifts.size()>0){
							if(page == 0){
								adapter.deleteAllItems();
								adapter.setItems(gifts);
							}else{
								adapter.addItems(gifts);
							}
							adapter.notifyDataSetChanged();
						}
						// Advances even when items is empty or unparsable.
						pageNum = page+1;
					}
					@Override
					protected void onComplete(String url, JSONObject json, AjaxStatus status) {
						super.onComplete(url, json, status);
						isListLoading = false;
						// Only the load-more footer is stopped, as this fragment registers no
						// refresh listener.
						mListView.finishLoadingMore();
					}
				});
		 }
	 }

	@Override
	public void onMore() {
		// A request still in flight makes loadListData skip this one.
		loadListData(pageNum);
	}
}
