/*
 * Shows the signed-in user's profile summary (nickname, email or mobile, points, avatar) and a
 * new-notification marker, and sends taps to profile editing, gifts, notifications, about and
 * logout. Each onResume asks YaopaiApi for the user info JSON, and the success callback passes it
 * to refreshInfoViews. That method caches the JSON in InfoModel, fills the views and may show a
 * one-time prompt to complete the profile. The static instance is set when the layout is chosen,
 * so other code can reach the fragment through getInstance. Results from the edit screen come back
 * through onActivityResult, which either applies the returned extras in onRefreshUI or just marks
 * the info as stale.
 */
package com.prinotix.yaopai.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.AboutUs;
import com.prinotix.yaopai.activity.EditMyInfoActivity;
import com.prinotix.yaopai.activity.MyFragmentActivity;
import com.prinotix.yaopai.activity.MyGiftActivity;
import com.prinotix.yaopai.activity.NotificationMessage;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseFragment;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.util.SharedPreferencesUtil;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONObject;

public class MyInfoFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView myNickNameTV;
	private TextView myEmailTV;
	private TextView myIntegralNumTV;
	private ImageView newMessage;
	JSONObject infoJson;
	/**
	 * These flags are static, so every instance shares them; refreshInfoViews clears
	 * isInfoNeedRefresh after a successful fill, and onActivityResult clears isNeedRefresh when it
	 * takes the refreshAll path instead of onRefreshUI.
	 */
	public static boolean isInfoNeedRefresh;
	public static boolean isNeedRefresh;
	/**
	 * Holds the most recently created fragment and stays null until a layout has been requested.
	 */
	private static MyInfoFragment instance;

	/**
	 * In-memory copy of the saved "haspropmt" preference, so showInfoPropmt stops reading
	 * preferences once it is true.
	 */
	private boolean haspropmt;

	@Override
	protected int contentView() {
		// Recorded when the layout id is requested, so getInstance returns null before that.
		instance = this;
		return R.layout.f_my_info;
	}

	@Override
	public void findViewsById() {
		myNickNameTV = (TextView) findViewById(R.id.my_nickname);
		myEmailTV = (TextView) findViewById(R.id.my_email);
		myIntegralNumTV = (TextView) findViewById(R.id.my_integral_num);
		newMessage = (ImageView) findViewById(R.id.new_message);
		// refresh must run after newMessage is bound, because it sets an image on that view.
		refresh();
	}

	@Override
	public void initValue() {
		isInfoNeedRefresh = true;
	}

	@Override
	public void initListener() {
		findViewById(R.id.user_info_layout).setOnClickListener(this);
		findViewById(R.id.logout_btn).setOnClickListener(this);
		findViewById(R.id.notification_msg).setOnClickListener(this);
		findViewById(R.id.my_gift).setOnClickListener(this);
		findViewById(R.id.about_btn).setOnClickListener(this);
	}
	
	public static MyInfoFragment getInstance(){
		return instance;
	}
	
	public void refresh(){
		// Uses the new_message drawable while the app reports unread notifications, and the plain
		// arrow otherwise.
		if (YaopaiApp.getInstance().isHasNewNotification()) {
			newMessage.setImageResource(R.drawable.new_message);
		}else{
			newMessage.setImageResource(R.drawable.arrow);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_btn:
			UmengLogUtil.sendLog("about-1");
			startActivity(AboutUs.class);
			break;
		case R.id.user_info_layout:
			UmengLogUtil.sendLog("me-profile");
			go2EditMyInfoActivity();
			break;
		case R.id.my_gift:
			UmengLogUtil.sendLog("me-gifts");
			startActivity(MyGiftActivity.class);
			break;
		case R.id.notification_msg:
			UmengLogUtil.sendLog("me-notifications");
			// The mark is cleared before the list opens, so the next refresh shows the arrow
			// again.
			YaopaiApp.getInstance().clearNewMsgMark();
			startActivity(NotificationMessage.class);
			break;
		case R.id.logout_btn:
			showNewPropmtDialog("确定注销吗？");
			myDialog.setOkBtnText("注销");
			myDialog.setOkBtnOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UmengLogUtil.sendLog("me-logout-done");
					myDialog.dismiss();
					// The logout request goes through the main activity; if that instance is null,
					// the tap only closes the dialog.
					if (MyFragmentActivity.instance != null){
						MyFragmentActivity.instance.sendLogoutRequest();
					}
				}
			});
			myDialog.showDefaultCancelBtn();
			break;
		}
	}

	private void loadUesrInfo() {
		// The flag is set just before the test, so each call sends the info request with the
		// current session id.
		isInfoNeedRefresh = true;
		if (isInfoNeedRefresh) {
			YaopaiApi.get(aq, "api/user/info.json", ChainMap.create("sid",
							YaopaiApp.SID_VALUE),
					new YaoPaiCallback() {
						@Override
						protected void onSuccess(String url, JSONObject json) {
							try {
								infoJson = json.getJSONObject("info");
								refreshInfoViews(infoJson);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			if (InfoModel.getInstance().getInfoJson() != null) {
				infoJson = InfoModel.getInstance().getInfoJson();
				refreshInfoViews(infoJson);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadUesrInfo();
		// Shows the cached avatar at once, with me_head as placeholder, before the info request
		// returns.
		if (YaopaiApp.PHOTO_VALUE != null
				&& YaopaiApp.PHOTO_VALUE.length() > 0) {
			app().getImageLoader()
					.loadImage((ImageView) findViewById(R.id.user_info_photo),
							YaopaiApp.PHOTO_VALUE, R.drawable.me_head);
		}
		YaopaiApp.getInstance().isHasNewMsg();
	}

	private void refreshAll() {
		isInfoNeedRefresh = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled edit leaves the views unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (isNeedRefresh) {
				isNeedRefresh = false;
				refreshAll();
			} else {
				onRefreshUI(data);
			}
		}
	}

	final void refreshInfoViews(JSONObject infoJson) {
		if (infoJson != null) {
			InfoModel.getInstance().setInfoJson(infoJson);
			showInfoPropmt();
			String email = infoJson.optString("email");
			String mobile = infoJson.optString("mobile");
			// Email takes priority over mobile, and if both are empty the field keeps its previous
			// text; optString gives "" for missing keys, so the length checks also cover absent
			// fields.
			if (email.length() > 0) {
				myEmailTV.setText(email);
			} else if (mobile.length() > 0) {
				myEmailTV.setText(mobile);
			}
			String username = infoJson.optString("username");
			if (username.length() == 0) {
				// Falls back to the "default" key when "username" is empty or absent.
				username = infoJson.optString("default");
			}
			myNickNameTV.setText(username);
			String integralNum = infoJson.optString("integration");
			if (integralNum.length() > 0){
				this.myIntegralNumTV.setText(integralNum);
			}
			String photo = infoJson.optString("photo");
			if (photo.length() > 0) {
				// Stored app-wide so that onResume can show the avatar on later visits before the
				// request completes.
				YaopaiApp.PHOTO_VALUE = photo;
				app().getImageLoader()
						.loadImage(
								(ImageView) findViewById(R.id.user_info_photo),
								YaopaiApp.PHOTO_VALUE,
								R.drawable.hot_content_image_kuang);
			}
			// Cleared only after a non-null JSON has been applied.
			isInfoNeedRefresh = false;
		}
	}

	public void onRefreshUI(Intent data) {
		if (data != null) {
			if (data.hasExtra("photo")) {
				String photo = data.getStringExtra("photo");
				if (photo != null && YaopaiApp.PHOTO_VALUE != null
						&& photo.length() > 0) {
					app().getImageLoader()
							.loadImage(
									(ImageView) findViewById(R.id.user_info_photo),
									YaopaiApp.PHOTO_VALUE,
									R.drawable.hot_content_image_kuang);
				}
			}
			if (data.hasExtra("email")) {
				String email = data.getStringExtra("email");
				if (email != null) {
					myEmailTV.setText(email + "");
				}
			}
		}
	}

	private void showInfoPropmt() {
		if (haspropmt) {
			return;
		}
		SharedPreferencesUtil sp = YaopaiApp.getInstance().sharedPreferencesUtil;
		haspropmt = sp.getBoolean("haspropmt");
		// The prompt appears at most once per saved preference and is skipped when InfoModel
		// reports a complete profile; the preference is saved before the dialog is shown, so
		// closing the dialog any way still stops further prompts.
		if (haspropmt || InfoModel.getInstance().isComplete()) {
			return;
		}
		haspropmt = true;
		sp.saveBoolean("haspropmt", true);
		showPropmtDialog("完善您的个人资料，获得更多奖励");
		myDialog.setOkBtnText("不再提醒");
		myDialog.setCancelBtnText("立即完善");
		// The cancel button is labelled "complete now" and opens the edit screen.
		myDialog.setCancelBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				go2EditMyInfoActivity();
			}
		});
	}

	final void go2EditMyInfoActivity() {
		Intent intent = new Intent(getActivity(), EditMyInfoActivity.class);
		// Passes the loaded info as a JSON string extra "info", so the editor can start from the
		// current values.
		if (getInfoJson() != null) {
			intent.putExtra("info", getInfoJson().toString());
		}
		// onActivityResult does not check request code 10, so any OK result is handled the same
		// way.
		startActivityForResult(intent, 10);
	}

	public JSONObject getInfoJson() {
		return infoJson;
	}
}
