/*
 * Hosts five tabs, each running its own activity inside a TabHost backed by a
 * LocalActivityManager, with tab 2 opened through the separate arHomeIv button after a back-camera
 * and mock-location check. Tab changes go through setSelectTab and setSelectTabs, which log an
 * event, notify the registered per-tab listeners and hide the tab bar while tab 2 shows. They also
 * remember lastTab so that setSelectTab(-1) can return to it. Each resume may send the user-info
 * and AR-list requests, each at most once per instance, and the static instance lets other classes
 * reach this activity. Stopping saves user info and clears InfoModel; destroying ends the process.
 */
package com.prinotix.yaopai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.YaopaiStaticValue;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.json.data.ArItem;
import com.prinotix.yaopai.util.LocationUtils;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.MyDialog;
import com.prinotix.yaopai.view.NewUesrDialog;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.tools.ChainMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends Activity {
	/**
	 * Callback interface to inform listeners that a tab has been selected.
	 */
	public interface OnTabSelectListener {
		/**
		 * Callback to be invoked when a tab is selected.
		 * 
		 * @param position
		 *            Position of the selected tab.
		 */
		public void onTabSelect(int position, boolean isReselected);
	}

	private TabHost mTabHost;
	/**
	 * Read in onResume, which clears it before showing the saved-record prompt, so setting it from
	 * outside triggers one prompt on the next resume.
	 */
	public boolean isShowSaveContectPop;
	private static MainTabActivity instance;
	private LayoutInflater layoutInflater;
	private boolean active = false;
	private LocalActivityManager lam;
	/**
	 * Last tab other than 2 that was selected; it starts at 0, and setSelectTab(-1) returns to it.
	 */
	private int lastTab;
	private ImageView arHomeIv;
	private TabWidget mTabWidget;
	/**
	 * One slot per tab position 0 to 4; setSelectTabs calls every non-null slot on each tab
	 * change.
	 */
	private OnTabSelectListener[] onTabSelectListener = new OnTabSelectListener[5];
	private int mImageViewArray[] = { R.drawable.tap_bar_home_icon, R.drawable.tap_bar_check_icon, 0, R.drawable.tap_bar_gift_icon, R.drawable.tap_bar_user_icon };
	@SuppressWarnings("rawtypes")
	private Class[] activityClass = { HomeFragmentActivity.class, CheckInFragmentActivity.class, HiSceneARActivity.class, ExchangeFragmentActivity.class,
			MyFragmentActivity.class };
	private ArrayList<String> mTextviewArray = new ArrayList<String>();// 五个标题
	private AndQuery aq;
	/**
	 * isNeting and isLoadArlist are set to true before their requests and are not reset anywhere
	 * here, so each request is sent at most once per activity instance.
	 */
	private boolean isNeting;
	private boolean isLoadArlist;
	private List<ArItem> arItems = new ArrayList<ArItem>();
	private ImageView messageView;
	MyDialog myDialog;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main_tab);
		active = true;
		instance = this;
		aq = new AndQuery(this);

		mTextviewArray.add("热门活动");
		mTextviewArray.add("签到");
		mTextviewArray.add("拍摄识别");
		mTextviewArray.add("积分兑换");
		mTextviewArray.add("个人中心");
		// The manager gets the saved state before initView passes it to mTabHost.setup, which runs
		// each tab's activity inside it; false lets it keep several child activities at once
		// rather than one.
		lam = new LocalActivityManager(this, false);
		lam.dispatchCreate(savedInstanceState);
		initView();
		// The gift request is sent only while isNotfirst reads false, and the flag is saved as
		// true straight after, so later launches skip it even if the request fails.
		if (!YaopaiApp.getInstance().sharedPreferencesUtil.getBoolean("isNotfirst")) {
			getNewUserGift();
		}
		YaopaiApp.getInstance().sharedPreferencesUtil.saveBoolean("isNotfirst", true);
		HiSceneARFragment.sysResByKeys();
	}

	private void getNewUserGift() {

		YaopaiApi.get(aq, "api/free_activity/search.get", ChainMap.create("type", "REG"), new YaoPaiCallback() {
			@Override
			protected void onSuccess(String url, JSONObject json) {
				if (json != null) {
					JSONObject item;
					try {
						item = json.getJSONObject("item");
						if (item != null) {
							new NewUesrDialog(MainTabActivity.this, item).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};

		});
	}

	public static MainTabActivity getInstance() {
		return instance;
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(lam);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		int count = mTextviewArray.size();

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray.get(i)).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec.setContent(new Intent(this, activityClass[i])));
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
			// Each indicator's click listener is replaced with a TabClickListener, so taps go
			// through setSelectTab and its listener, log and bar updates instead of only switching
			// the TabHost.
			mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new TabClickListener(this, i));
		}

		arHomeIv = (ImageView) findViewById(R.id.ar_home);
		arHomeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The AR tab opens only when a back camera exists and mock locations are off; the
				// camera check comes first.
				if (!isHasBackCamera()) {
					showNewPropmtDialog("您的设备没有后置摄像头");
					return;
				}
				if (detectionLocation()) {
					showLocationDialog();
				} else {
					setSelectTab(2);
				}
			}
		});
	}

	public void setSelectTab(int currentTab) {
		// -1 means return to lastTab; for example, after leaving tab 3 for the AR tab,
		// setSelectTab(-1) shows tab 3 again.
		if (currentTab != -1) {
			mTabHost.setCurrentTab(currentTab);
			setSelectTabs(currentTab);
		} else {
			mTabHost.setCurrentTab(lastTab);
			setSelectTabs(lastTab);
		}
	}

	public void setSelectTabs(int currentTab) {
		sendLogs(currentTab);
		// Listeners are told before lastTab is updated below, so isReselected compares with the
		// previous tab: on tab 1, opening AR sends (2, false) and leaves lastTab at 1, and
		// setSelectTab(-1) then sends (1, true).
		for (int i = 0; i < onTabSelectListener.length; i++) {
			if (onTabSelectListener[i] != null) {
				if (lastTab == currentTab) {
					onTabSelectListener[i].onTabSelect(currentTab, true);
				} else {
					onTabSelectListener[i].onTabSelect(currentTab, false);
				}
			}
		}
		// Tab 2 hides the tab bar and the camera button and leaves lastTab untouched; every other
		// tab restores both and becomes lastTab.
		if (currentTab == 2) {
			arHomeIv.setSelected(true);
			mTabWidget.setVisibility(View.GONE);
			arHomeIv.setVisibility(View.GONE);
			arHomeIv.setImageResource(R.drawable.tap_bar_camera_button_actived);
		} else {
			lastTab = currentTab;
			arHomeIv.setSelected(false);
			mTabWidget.setVisibility(View.VISIBLE);
			arHomeIv.setVisibility(View.VISIBLE);
			arHomeIv.setImageResource(R.drawable.tap_bar_camera_button);
		}
	}

	private View getTabItemView(int index) {
		View view = null;
		// Tab 4 uses a layout with a new-message badge; messageView is only assigned here, so
		// refresh() must not run before this view is built.
		if (index == 4) {
			view = layoutInflater.inflate(R.layout.v_tab_item_4, null);
			view.setTag("tab" + index);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			imageView.setImageResource(mImageViewArray[index]);
			TextView textView = (TextView) view.findViewById(R.id.textview);
			textView.setText(mTextviewArray.get(index));
			messageView = (ImageView) view.findViewById(R.id.new_message_icon);
			refresh();
		} else {
			view = layoutInflater.inflate(R.layout.v_tab_item, null);
			view.setTag("tab" + index);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			imageView.setImageResource(mImageViewArray[index]);
			TextView textView = (TextView) view.findViewById(R.id.textview);
			textView.setText(mTextviewArray.get(index));
		}
		return view;
	}

	public void refresh() {
		if (YaopaiApp.getInstance().isHasNewNotification()) {
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		lam.dispatchPause(this.isFinishing());
		super.onPause();
	}

	@Override
	protected void onResume() {
		lam.dispatchResume();
		loadUesrInfo();
		loadArlist();
		if (isShowSaveContectPop) {
			isShowSaveContectPop = false;
			showNewPropmtDialog("为您保留了活动参与记录，换个网络给力的地方继续参与吧！");
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The AR fragment's static instance is cleared, then System.exit(0) ends the whole
		// process, taking every other activity of the app with it.
		if (HiSceneARFragment.getInstance() != null) {
			HiSceneARFragment.setInstance(null);
		}
		System.exit(0);
	}

	@Override
	protected void onStop() {
		active = false;
		YaopaiApp.getInstance().onEixt();
		InfoModel.getInstance().saveUesrInfo();
		InfoModel.setInstance(null);
		super.onStop();
	}

	@Override
	public void finish() {
		LocationUtils.getInstance().onExit();
		super.finish();
	}

	public boolean isActive() {
		return active;
	}

	public void setOnTabSelectListener(OnTabSelectListener listener, int tabPosition) {
		try {
			// A position outside 0 to 4 throws ArrayIndexOutOfBoundsException, which is swallowed,
			// so the listener is simply not registered.
			onTabSelectListener[tabPosition] = listener;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the development settings opened by showLocationDialog's OK button repeats
		// the check and opens the AR tab once mock locations are off.
		if (requestCode == YaopaiStaticValue.DETECTOIN_SIMULATE) {
			if (detectionLocation()) {
				showLocationDialog();
			} else {
				setSelectTab(2);
			}

		}
	}

	@SuppressLint("NewApi")
	final boolean isHasBackCamera() {
		try {
			// Checks every camera and returns true at the first back-facing one; any exception
			// ends in false, the same answer as having no back camera.
			int numberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void loadUesrInfo() {
		if (isNeting)
			return;
		isNeting = true;
		// The reply's info object replaces InfoModel's data; a reply without info throws in
		// getJSONObject and is only logged.
		YaopaiApi.get(aq, "api/user/info.json", ChainMap.create("sid", YaopaiApp.SID_VALUE), new YaoPaiCallback() {

			@Override
			protected void onSuccess(String url, JSONObject json) {
				{

					JSONObject object;
					try {
						object = json.getJSONObject("info");
						if (object != null) {
							InfoModel.getInstance().setInfoJson(object);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void loadArlist() {
		if (isLoadArlist)
			return;
		isLoadArlist = true;
		YaopaiApi.get(aq, "api/activity/getAr.get", ChainMap.create("sid", YaopaiApp.SID_VALUE), new YaoPaiCallback() {
			@Override
			protected void onSuccess(String url, JSONObject json) {
				// Items are parsed only when count is above 0, and optInt gives 0 when count is
				// missing, so in both of those cases the previous arItems list stays.
				if (json.optInt("count") > 0) {
					String items;
					try {
						items = json.getString("items");
						List<ArItem> datas = JSON.parseArray(items, ArItem.class);
						if (datas != null)
							setArItems(datas);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			@Override
			protected void onComplete(String url, JSONObject json, AjaxStatus status) {
				super.onComplete(url, json, status);
			};
		});
	}

	final void setArItems(List<ArItem> arItems) {
		this.arItems = arItems;
	}

	public List<ArItem> getArItems() {
		return arItems;
	}

	final void showNewPropmtDialog(String msg) {
		myDialog = new MyDialog(this);
		myDialog.show();
		myDialog.showDefaultOkBtn();
		myDialog.setMessage(msg);
	}

	private void sendLogs(int currentTab) {
		if (currentTab == 0) {
			UmengLogUtil.sendLog("activities-1");
		} else if (currentTab == 1) {
			UmengLogUtil.sendLog("ac_sign-1");
		} else if (currentTab == 2) {
			UmengLogUtil.sendLog("camera-1");
		} else if (currentTab == 3) {
			UmengLogUtil.sendLog("gifts-1");
		} else if (currentTab == 4) {
			UmengLogUtil.sendLog("me-1");
		}
	}

	/**
	 * 判断是否开启模拟位置
	 */
	public boolean detectionLocation() {
		// Reads the ALLOW_MOCK_LOCATION secure setting with 0 as the default when it is absent;
		// any value above 0 counts as enabled.
		return Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) > 0;
	}

	public void showLocationDialog() {
		if (myDialog == null) {
			myDialog = new MyDialog(this);
		} else if (myDialog.isShowing()) {
			myDialog.cancel();
		}
		myDialog.show();
		myDialog.setOkBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// The request code DETECTOIN_SIMULATE makes onActivityResult repeat the check on return.
				startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), YaopaiStaticValue.DETECTOIN_SIMULATE);
			}
		});

		myDialog.showDefaultCancelBtn();
		myDialog.setMessage("检测到设备开启[允许模拟位置]。必须关闭才能继续使用示例应用，现在去设置吗？");

	};

}
