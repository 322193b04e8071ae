/*
 * Acts as the launch screen: it exits on an emulator, checks the SD card, and waits for both these
 * checks and the YaopaiApi auth callback before choosing where to go. Whichever of initValue and
 * onAuthSuccess finishes second calls prepareToNext. If metro stations are already stored, the
 * screen moves on after a second; otherwise initDBData downloads them and saves them on a worker
 * thread. The handler turns SWITCH_ codes into three navigation methods, and each of those does
 * nothing while the app's isShowUpdata flag is set.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.bradelix.net.HiSceneOauth;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.json.data.MetroStation;
import com.prinotix.yaopai.util.AppCommonUtil;
import com.prinotix.yaopai.util.DBInstance;
import com.prinotix.yaopai.util.FileUtils;
import com.prinotix.yaopai.util.HttpSendFile;
import com.prinotix.yaopai.util.ToolUtil;
import com.pelbeza.andlib.androidquery.AndQuery;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

public class Welcome extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean>,YaopaiApi.authListener{
	public final static int SWITCH_HOME = 0;
	public final static int SWITCH_SELECT_CITY = 1;
	public final static int SWITCH_GUIDE = 2;
	/**
	 * True when no city is saved in SharedPreferences; set in prepareToNext, it decides between
	 * city selection (or the guide after a download) and the home screen.
	 */
	boolean is2select = true;

	/**
	 * Created on the main thread, so worker threads can post SWITCH_ codes here to navigate on the
	 * UI thread; unknown codes are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SWITCH_HOME:
				switchToHome();
				break;
			case SWITCH_SELECT_CITY:
				switchToSelectCity();
				break;
			case SWITCH_GUIDE:
				switchToGuide();
				break;
			}
		}
	};
	/**
	 * Set in initValue after the emulator check and cleared in onDestroy, so getInstance returns
	 * null outside that window.
	 */
	private static Welcome instance;
	public static Welcome getInstance(){
		return instance;
	}
	@Override
	public int contentView() {
		return R.layout.a_welcome;
	}
	@Override
	public void findViewsById() {

	}
	/**
	 * isPrepared and isAuthSuccess form a handshake; prepareToNext runs only once both are true.
	 */
	private boolean isPrepared = false;
	private boolean isAuthSuccess = false;
	@Override
	public void initValue() {
		// On an emulator the screen closes before auth is started and before instance is set.
		if(isEmulator()){
			finish();
			return;
		}
		YaopaiApi.setauthListener(this);
		YaopaiApi.auth();
		HiSceneOauth.getInstance().init(Welcome.this, "YOUR_APP_ID", "YOUR_APP_KEY");
		 
		instance = this;

		AppCommonUtil.getDensityDpi(this);
		if(!FileUtils.isHasSDcard()){
			
			Toast.makeText(this, "请插入SD卡", 2000).show();
			finishAfterSecond(2000);
			return;
		}else{
			// A size below 20, as reported by FileUtils, closes the screen after two seconds, the
			// same as a missing card.
			if(FileUtils.getAvailaleSize()<20){
				Toast.makeText(this, "您的SD卡内存不足", 2000).show();
				finishAfterSecond(2000);
				return;
			}
		}
		// If auth already succeeded, its callback saw isPrepared false and skipped, so the
		// continuation runs here instead.
		isPrepared = true;
		if(isAuthSuccess)
			prepareToNext();

	}

	@Override
	public void initListener() {

	}
	
	/**
	 * time is the delay in milliseconds before finish runs through the handler.
	 */
	private void finishAfterSecond(int time){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, time);
		
	}
	
	/**
	 * Loads cities, opens MainTabActivity with this class name as fromActivity, and finishes so
	 * Back does not return here.
	 */
	final void switchToHome() {
		if(!YaopaiApp.getInstance().isShowUpdata){
			YaopaiApp.getInstance().getDBCity();
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("fromActivity", getClass().getName());
			startActivity(intent);
			this.finish();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	final void switchToSelectCity() {
		if(!YaopaiApp.getInstance().isShowUpdata){
			startActivity(SelectCityActivity.class);
			this.finish();
		}
	}

	final void switchToGuide() {
		if(!YaopaiApp.getInstance().isShowUpdata){
			startActivity(new Intent(this, GuideActivity.class));
			this.finish();
		}
	}



	/**
	 * select picks the screen that follows the download: the guide when true, home when false.
	 */
	private void initDBData(final boolean select) {
		// 加载地铁信息
		YaopaiApi.get(new AndQuery(this), "api/subwaystation/all.get",
				new YaoPaiCallback() {
					@Override
					protected void onSuccess(String url, JSONObject result) {
						// retCode is read as a string here; only "0" saves stations, and other
						// codes are handled in onComplete.
						String code = result.optString("retCode");
						if ("0".equals(code)) {
							final List<MetroStation> list = JSON.parseArray(
									result.optString("items"),
									MetroStation.class);
							final FinalDb db = DBInstance
									.getMetroStationDataDB();

							// Saving runs off the main thread, and navigation is posted through
							// handler only after all rows are written.
							Thread t = new Thread() {
								public void run() {
									// A null or empty station list saves nothing, but the
									// screen still moves on.
									if (list != null && list.size() > 0) {
										for (int i = 0; i < list.size(); i++) {
											MetroStation station = list.get(i);
											// Copies the server id into stationid before each
											// save.
											station.setStationid(station.getId());
											db.save(station);
										}
									}
									if(select){
										handler.sendEmptyMessage(SWITCH_GUIDE);
									}else{
										handler.sendEmptyMessage(SWITCH_HOME);
									}
								};
							};
							t.start();
						}

					}

					@Override
					protected void onComplete(String url, JSONObject json,
							AjaxStatus status) {
						super.onComplete(url, json, status);
						// A failed request or a missing retCode reads as -1.
						int retCode = json == null ? -1 : json.optInt("retCode", -1);
						// Code 1014 goes home after three seconds, whatever select is.
						if(retCode==1014){
							handler.sendEmptyMessageDelayed(SWITCH_HOME, 3000);
						}else if(retCode!=0){
							// Any other failure moves on without stations.
							handler.sendEmptyMessage(select ? SWITCH_GUIDE : SWITCH_HOME);
						}
					}
				});

	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<Boolean>(this) {
			@Override
			protected void onStartLoading() {
				this.forceLoad();
			}

			@Override
			public Boolean loadInBackground() {
				// startTime is taken just before loadTime, so the sleep is nearly the full 1000 ms; the
				// result is always true.
				long dur = 1000;
				long startTime = System.currentTimeMillis();
				long loadTime = System.currentTimeMillis() - startTime;
				if (loadTime < dur)
					try {
						Thread.sleep(dur - loadTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				ToolUtil.log("copy数据库成功！");
				return true;
			}

		};
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
		// true goes home; false shows a failure toast and closes the screen.
		if (result)
			switchToHome();
		else {
			app().showShortToast("应用初始化失败！");
			finish();
		}
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	
	/**
	 * A device counts as an emulator only when Build.MODEL equals "sdk".
	 */
	public boolean isEmulator() {
		// 判断是否是模拟器
		if ("sdk".equals(Build.MODEL)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Clearing both flags first means a later auth callback cannot rerun this, because isPrepared
	 * stays false.
	 */
	public void prepareToNext(){
		isPrepared = false;
		isAuthSuccess = false;
		// Whether any stations are stored decides whether to download; with stations present, the
		// app waits one second and then goes to city selection if no city is saved, otherwise
		// home.
		List<MetroStation> list = DBInstance.getMetroStationDataDB().findAll(MetroStation.class);
		HttpSendFile.init();
		 YaopaiApp app = YaopaiApp.getInstance();
		 is2select = !app.getCityInfoBySharedPreferences();
			YaopaiApp.getInstance().getRecognitionPacket();
			// User info is fetched only for a logged-in user.
			if (app.isLogin()) {
				InfoModel.getInstance().getInfo(this);
			}
			if(list.size()>0){
				AQUtility.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(is2select){
							switchToSelectCity();
							return;
						}
						switchToHome();
					}
				}, 1000);
			}else{
				initDBData(is2select);
			}
	}
	/**
	 * If initValue has not reached its end yet, this only records success, and initValue calls
	 * prepareToNext later.
	 */
	@Override
	public void onAuthSuccess() {
		isAuthSuccess = true;
		if(isPrepared){
			prepareToNext();
		}
	}

}
