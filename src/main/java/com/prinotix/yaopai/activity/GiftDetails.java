/*
 * Shows one gift, either a catalog gift that can be exchanged for points or a gift the user
 * already owns that can be used, chosen by which JSON extra the launching Intent carries.
 * initValue parses that extra into mGift or activityAndGiftItems, and initViews fills the name,
 * points, HTML description and first image from whichever is set. Tapping exchange or use opens a
 * confirm dialog whose confirm action calls sendGiftRequest or sendUseRequest. Each request shows
 * a loading dialog, handles retCode in onSuccess, and closes the loading dialog in onComplete.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.json.data.ActivityAndGiftListItems;
import com.prinotix.yaopai.json.data.Gift;
import com.prinotix.yaopai.util.AppCommonUtil;
import com.prinotix.yaopai.util.StringUtil;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.LoginDialog;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONObject;

public class GiftDetails extends BaseActivity implements View.OnClickListener  {
	private TextView exchangeBtn;
	/**
	 * Set only in initViews: true when the catalog gift still has stock. initListener reads it to
	 * decide whether the exchange button gets a click handler.
	 */
	private boolean isCanClick;
	/**
	 * Catalog gift parsed from the "giftDetail" extra. It is null when the activity was opened for
	 * an owned gift.
	 */
	Gift mGift;
	private RelativeLayout useLayout;
	/**
	 * Owned gift parsed from the "activityAndGiftItems" extra. initViews checks it before mGift.
	 */
	ActivityAndGiftListItems activityAndGiftItems;
	@Override
	public int contentView() {
		return R.layout.a_gift_details;
	}

	@Override
	public void findViewsById() {
		exchangeBtn = aq.find(R.id.exchange_btn).getTextView();
		useLayout = (RelativeLayout) findViewById(R.id.use_layout);
	}

	@Override
	public void initValue() {
		Intent intent = getIntent();
		// When both extras are present, only "giftDetail" is parsed. When neither is present, both
		// fields stay null, and initViews only adds the placeholder image and clears the web view
		// background.
		if(intent.hasExtra("giftDetail")){
			mGift = 
				JSON.parseObject(intent.getStringExtra("giftDetail"), Gift.class);
		}else if(intent.hasExtra("activityAndGiftItems")){
			activityAndGiftItems = 
				JSON.parseObject(intent.getStringExtra("activityAndGiftItems"), 
				ActivityAndGiftListItems.class);

		}
		// Must follow the parsing, because initViews reads both gift fields and sets isCanClick.
		initViews();
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		// isCanClick is written only by initViews, so the exchange button is wired only if
		// initValue ran before this method. For an owned gift the button stays a plain grey status
		// label.
		if(isCanClick)
			exchangeBtn.setOnClickListener(this);
		findViewById(R.id.use_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			onBackPressed();
		} else if (v.getId() == R.id.exchange_btn) {
			if (YaopaiApp.getInstance().isLogin()) {
				// The dialog's OK slot is relabelled "取消" and only dismisses. The cancel slot,
				// labelled "兑换", carries the exchange call. mGift is used directly here, since the
				// listener is only set when mGift had stock.
				showNewPropmtDialog("是否兑换“"+mGift.getName()+"”");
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
						sendGiftRequest(mGift);
						myDialog.dismiss();
					}
				});
			} else {
				new LoginDialog(this).show();
			}
		}else if(v.getId()==R.id.use_btn){
			// The event is logged on every tap, even when no owned gift is loaded and no dialog
			// opens.
			UmengLogUtil.sendLog("me-gifts-item-use_done");
			if(activityAndGiftItems!=null){
				showNewPropmtDialog("您确定使用该礼品吗？");
				myDialog.setOkBtnText("取消");
				myDialog.setOkBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
				myDialog.setCancelBtnText("使用");
				// As with exchange, the confirm action sits in the cancel slot. Here the dialog is
				// dismissed before the request starts its loading dialog.
				myDialog.setCancelBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						sendUseRequest(activityAndGiftItems);
					}
				});
			}
		}

	}
	
	final void sendGiftRequest(Gift gift) {
		// The server expects the gift id as a string under "gift".
		ChainMap params = ChainMap.create("gift", gift.getId() + "");
		MyLoadingView.showLoadingDialog(this, "正在兑换");
		YaopaiApi.get(aq, "api/gift/exchange.post", params,
				new YaoPaiCallback() {
					@Override
					protected void onSuccess(String url, JSONObject json) {
						int retCode = json.optInt("retCode");
						String comment = json.optString("comment");
						if (retCode == 1033) {//手机号未验证
							startActivity(VerifyMobileNum.class);
						} else if (retCode == 0) {
							// On success, a gift of type "PHYSICAL" leads to ExchangeGiftUserInfo
							// with "giftid", without closing this screen.
							if ("PHYSICAL".equals(mGift.getType())) {
								Intent intent = new Intent(GiftDetails.this,
										ExchangeGiftUserInfo.class);
								intent.putExtra("giftid", mGift.getId() + "");
								startActivity(intent);
							} else  {
								// Other gift types show the server's comment. OK closes this
								// screen, and "我的礼品" opens MyGiftActivity and then closes it.
								showNewPropmtDialog(comment);
								myDialog.setCancelBtnText("我的礼品");
								myDialog.setOkBtnOnClickListener(new View.OnClickListener() {							
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
										finish();
									}
								});
								myDialog.setCancelBtnOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
										startActivity(MyGiftActivity.class);
										finish();
									}
								});
							}
						}else {
							// Any retCode other than 0 or 1033 shows the server's comment as a
							// short toast.
							Toast.makeText(
									GiftDetails.this, comment, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					protected void onComplete(String url,
							JSONObject json, AjaxStatus status) {
						super.onComplete(url, json, status);
						// Called after the superclass handling, so the loading dialog from
						// sendGiftRequest is closed once the request ends.
						MyLoadingView.cancelDialog();
					}
				});
	}
	private void initViews(){
		ImageView defaultImg = new ImageView(this);
		// Image height is the screen width less 30dp, divided by 1.6. For a 1080px screen where
		// 30dp is 90px, (1080-90)/1.6 = 618.75, which is cast to 618.
		int height =(int)((YaopaiApp.getScreenWidth(this)-AppCommonUtil.dip2px(this,30))/1.6);
		defaultImg.setScaleType(ImageView.ScaleType.FIT_XY);
		defaultImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
		((LinearLayout)aq.find(R.id.img_layout).getView()).addView(defaultImg,0);
		WebView webView = aq.find(R.id.gift_context) .getWebView();
		webView.setBackgroundColor(Color.TRANSPARENT);
		if(activityAndGiftItems!=null){
			aq.find(R.id.gift_name) .text(activityAndGiftItems.getName());
			aq.find(R.id.gift_integer).text("消费:"+activityAndGiftItems.getIntegration()+"积分");
			// The description goes through StringUtil.getHtmlData and loads with no base URL, so
			// only inline content is used.
			aq.find(R.id.gift_context).getWebView().
			loadDataWithBaseURL(null, 
					StringUtil.getHtmlData(activityAndGiftItems.getDescription()), "text/html", "utf-8", null);
			
			// Only the first image is shown. waiting2 is the placeholder while it loads.
			if (activityAndGiftItems.getImages() != null
					&& activityAndGiftItems.getImages().size() > 0) {
				app().getImageLoader().loadImage(
						defaultImg,
						activityAndGiftItems.getImages().get(0),
						R.drawable.waiting2);
			}
			if("COUPON".equals(activityAndGiftItems.getGift_type())){
				// A coupon offers the use button only in status 1 or 2. Any other status hides it.
				if(activityAndGiftItems.getStatus()==1||activityAndGiftItems.getStatus()==2){
					useLayout.setVisibility(View.VISIBLE);
				}else{
					useLayout.setVisibility(View.GONE);
				}		
			}else if("PHYSICAL".equals(activityAndGiftItems.getGift_type())){
				
			}
			// Status 1, 3 and 4 get a label. For any other status the button keeps its layout
			// text.
			if(activityAndGiftItems.getStatus()==1){
				exchangeBtn.setText("有效");
			} else if (activityAndGiftItems.getStatus()==3) {
				exchangeBtn.setText("已使用");
			}else if (activityAndGiftItems.getStatus()==4) {
				exchangeBtn.setText("已过期");
			}
			// The button is shown as a grey status label. isCanClick stays false, so it is not
			// clickable.
			exchangeBtn.setTextColor(Color.GRAY);
			exchangeBtn.setVisibility(View.VISIBLE);
		}else if(mGift!=null){
			aq.find(R.id.gift_name) .text(mGift.getName());
			aq.find(R.id.gift_integer).text("所需积分:"+mGift.getIntegration());
			aq.find(R.id.gift_context).getWebView().
			loadDataWithBaseURL(null, StringUtil.getHtmlData(mGift.getDescription()), "text/html", "utf-8", null);
			if (mGift.getImages() != null
					&& mGift.getImages().size() > 0) {
				app().getImageLoader().loadImage(
						defaultImg,
						mGift.getImages().get(0),
						R.drawable.waiting2);
			}
			// A null or "0" stock hides the exchange button and keeps it unclickable. Any other
			// value, even a non-numeric one, enables it.
			if ("0".equals(mGift.getLeft())||mGift.getLeft()==null) {
				isCanClick = false;
				exchangeBtn.setVisibility(View.GONE);
			} else {
				isCanClick = true;
				exchangeBtn.setText("兑换");
				exchangeBtn.setVisibility(View.VISIBLE);
				exchangeBtn.setBackgroundResource(R.drawable.selector_btn_green);
			}
		}
	}
	
	final void sendUseRequest(ActivityAndGiftListItems act) {
		// Both the item id and its type are sent, so one endpoint serves every owned gift type.
		ChainMap params = ChainMap.create("id", act.getId() + "");
		params.put("type", act.getType());
		MyLoadingView.showLoadingDialog(this, "正在使用");
		YaopaiApi.get(aq, "api/user/useMyGift.json", params,
				new YaoPaiCallback() {
					@Override
					protected void onSuccess(String url, JSONObject json) {
						int retCode = json.optInt("retCode");
						String comment = json.optString("comment");
						if (retCode == 0) {
							// The static flag is raised before leaving, for MyGiftActivity to
							// read.
							MyGiftActivity.isNeedRefresh = true;
							onBackPressed();
						} else {
							Toast.makeText(
									GiftDetails.this, comment, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					protected void onComplete(String url,
							JSONObject json, AjaxStatus status) {
						super.onComplete(url, json, status);
						MyLoadingView.cancelDialog();
					}
				});
	}
}
