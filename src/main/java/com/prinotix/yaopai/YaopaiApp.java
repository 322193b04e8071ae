/*
 * Application object that runs once at process start: it reads the app version, settles a device
 * id, loads login fields from preferences, requests the city list, then starts map location and
 * push. Other code reaches it through the static instance to read login state, the city list and
 * the current city. getDBCity matches the current city by reverse geocoding, and saveCityInfo
 * stores it as JSON. getRecognitionPacket downloads and unpacks a zip on its own thread and
 * records its modification time.
 */
package com.prinotix.yaopai;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.library.util.imageloader.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.bradelix.utils.HostSettings;
import com.bradelix.utils.HttpUtil2;
import com.bradelix.utils.Md5Utils;
import com.bradelix.utils.ZipExtractor;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.json.data.City;
import com.prinotix.yaopai.json.data.Sub;
import com.prinotix.yaopai.util.FileUtils;
import com.prinotix.yaopai.util.HttpSendFile;
import com.prinotix.yaopai.util.LocationUtils;
import com.prinotix.yaopai.util.SharedPreferencesUtil;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class YaopaiApp extends AndApplication {

	private static final int THREAD_POOL_NUM = 5;
	/**
	 * Fixed pool, so at most THREAD_POOL_NUM tasks run at once and further submissions wait in its
	 * queue.
	 */
	public static ExecutorService LIMITED_TASK_EXECUTOR = Executors
			.newFixedThreadPool(THREAD_POOL_NUM);

	/**
	 * Set in onCreate, so getInstance returns the live application from then on.
	 */
	private static YaopaiApp _instance;
	public static boolean inArFragment = false;

	private AndQuery aq;
	public static final String SID_KEY = "sid";
	public static final String EMAIL_KEY = "email";
	public static final String PHOTO_KEY = "photo";
	public static final String UDID_KEY = "udid";
	public static final String CITY_KEY = "city";
	public static final String CITY_LIST_KEY = "city_list";
	public static final String NOTIFY_MSG = "notifymsg";

	public boolean DEBUG = true;
	public boolean API_ONLINE = true;

	public static String SID_VALUE = "";
	public static String EMAIL_VALUE = "";
	public static String PHOTO_VALUE = "";

	public static String deviceInfo;
	public SharedPreferencesUtil sharedPreferencesUtil;
	public String version = "";

	public String networkType;

	private static int screenWidth = 0;
	private static int screenHeight = 0;

	private ImageLoader imageLoader;

	public List<City> cities = new ArrayList<City>();
	public boolean isShowUpdata;

	public List<Sub> provinceList;
	public static final String LAST_MODIFIED = "LastModified";

	/**
	 * 当前城市信息，可能为本地，或选中的城市
	 */
	public City curCity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that callbacks started below, such as the download success path, get
		// this object from getInstance.
		_instance = this;
		aq = new AndQuery(this);

		imageLoader = new ImageLoader(this, 0.3f);
		sharedPreferencesUtil = new SharedPreferencesUtil();

		initAppInfo();

		initDeviceInfo();
		// Must follow the creation of aq and sharedPreferencesUtil, because initData reads
		// preferences and getAllCityInfo sends its request through aq.
		initData();

		SDKInitializer.initialize(getApplicationContext());
		LocationUtils.getInstance().initBaiduMap(this);
		LocationUtils.getInstance().startLocation();

		JPushInterface.init(this);
	}

	private void initAppInfo() {

		try {
			PackageManager packageManager = getApplicationContext()
					.getPackageManager();
			// Looked up by a fixed package name; if it is not found, version keeps its empty
			// default.
			PackageInfo packInfo = packageManager.getPackageInfo(
					"com.prinotix.yaopai", 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static YaopaiApp getInstance() {
		if (_instance == null) {
			// Before onCreate has run, this returns a bare object whose onCreate was never called,
			// so fields set there, such as aq and imageLoader, stay null.
			_instance = new YaopaiApp();
		}
		return _instance;
	}

	public void onEixt() {

	}

	private final String uuidFile = Environment.getExternalStorageDirectory()
			.getPath() + "/android/android_system.text";

	private void initDeviceInfo() {

		// The id is worked out only once per process. A non-empty value in uuidFile is used as
		// stored, because it was hashed before it was written. Otherwise the code tries the
		// telephony device id, then ANDROID_ID, then an MD5 of the Wi-Fi MAC, and last an MD5 of
		// the current time. Whatever is found is hashed again and written back. For example, a
		// first run with a device id stores md5(id), and later runs read that same hash from the
		// file.
		if (deviceInfo == null) {
			deviceInfo = FileUtils.readSDFile(uuidFile);
			if (deviceInfo == null || deviceInfo.length() == 0) {
				deviceInfo = ((TelephonyManager) getBaseContext()
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();

				if (deviceInfo == null || deviceInfo.length() == 0) {
					try {
						deviceInfo = Settings.Secure.getString(getBaseContext()
								.getContentResolver(), Settings.Secure.ANDROID_ID);
					} catch (Exception e) {

					}
					if (deviceInfo == null || deviceInfo.length() == 0) {
						deviceInfo = getLocalMacAddress(getBaseContext());
						deviceInfo = Md5Utils.md5(deviceInfo);
					}
					if (deviceInfo == null || deviceInfo.length() == 0) {
						// The time-based value differs on every run, but writing it to the file
						// keeps it stable afterwards.
						deviceInfo = Md5Utils.md5(System.currentTimeMillis() + "");
					}
				}
				deviceInfo = Md5Utils.md5(deviceInfo);
				FileUtils.writeSDFile(uuidFile, deviceInfo);
			}
		}
	}

	/**
	 * Returns "" when there is no connection info; otherwise it returns whatever getMacAddress
	 * reports.
	 */
	public static String getLocalMacAddress(Context mContext) {
		String macAddress = "";
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			macAddress = wifiInfo.getMacAddress();
		}
		return macAddress;
	}

	private void initData() {
		// Fills the static fields from preferences once at startup; saveUesrLoginPhoto is the only
		// other place here that updates one of them.
		SID_VALUE = sharedPreferencesUtil.getString(SID_KEY);
		EMAIL_VALUE = sharedPreferencesUtil.getString(EMAIL_KEY);
		PHOTO_VALUE = sharedPreferencesUtil.getString(PHOTO_KEY);
		getAllCityInfo();
		
		//设置开启极光推送SDK的log信息
		JPushInterface.setDebugMode(true);
		//初始化极光推送的SDK
		JPushInterface.init(this);
	}

	public String getLocalMacAddress() {
		String macAddress = "";
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				macAddress = info.getMacAddress();
			}
		}

		return macAddress;
	}

	/**
	 * 保存上次修改时间
	 */
	public void setLastmodifyTime(String time) {
		sharedPreferencesUtil.saveString("lastModifyTime", time);
	}

	/**
	 * 获取上次修改时间
	 */
	public String getLastModifyTime() {
		String time = sharedPreferencesUtil.getString("lastModifyTime");
		// Falls back to "0" when nothing is saved, so callers always get a value that parses as a
		// time.
		if (time == null || time.length() == 0)
			time = "0";
		return time;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static int getScreenWidth(Activity activity) {
		// Measured once on the first call and cached in a static, so later calls ignore their
		// activity argument and keep the size from that first call.
		if (screenWidth == 0) {
			screenWidth = activity.getWindow().getWindowManager()
					.getDefaultDisplay().getWidth();
		}
		return screenWidth;
	}

	public static int getScreenHeight(Activity activity) {
		if (screenHeight == 0) {
			screenHeight = activity.getWindow().getWindowManager()
					.getDefaultDisplay().getHeight();
		}
		return screenHeight;
	}

	public boolean isHasNewMsg() {
		// Any non-empty stored message counts as new; clearNewMsgMark resets the mark by storing
		// "".
		String msg = sharedPreferencesUtil.getString(NOTIFY_MSG);
		if (msg != null && msg.length() != 0)
			return true;

		return false;
	}

	public boolean isHasNewNotification() {
		boolean isHasNewMsg = sharedPreferencesUtil.getBoolean(
				"hasNewMessage", false);
		return isHasNewMsg;
	}

	public void clearNewMsgMark() {
		sharedPreferencesUtil.saveString(NOTIFY_MSG, "");
	}

	/**
	 * 是否已经登录
	 */
	public boolean isLogin() {
		// Reads the stored sid instead of SID_VALUE, so a saved login counts even though
		// saveUesrLoginInfo does not update the static field.
		String sid = sharedPreferencesUtil.getString(SID_KEY);
		if (sid != null && sid.length() != 0) {
			return true;
		}
		return false;
	}

	public SharedPreferencesUtil getSharedPreferencesUtil() {
		if (sharedPreferencesUtil == null) {

			sharedPreferencesUtil = new SharedPreferencesUtil();
		}
		return sharedPreferencesUtil;
	}

	public void saveUesrLoginInfo(String sid, String email) {

		sharedPreferencesUtil.saveString(SID_KEY, sid);
		sharedPreferencesUtil.saveString(EMAIL_KEY, email);
	}

	public void saveCityInfo() {

		// An id of 0 is treated as no city, so the empty placeholder that getCurCity may create is
		// never saved. The city list is saved in every case.
		if (curCity != null && getCurCity().getId() != 0) {
			sharedPreferencesUtil
					.saveString(CITY_KEY, JSON.toJSONString(getCurCity()));
		}
		sharedPreferencesUtil
				.saveString(CITY_LIST_KEY, JSON.toJSONString(cities));
	}

	public boolean getCityInfoBySharedPreferences() {

		boolean result = false;
		String cityInfo = sharedPreferencesUtil.getString(CITY_KEY);
		// The current city and the city list are restored only when a city was saved. The list
		// request below is sent either way, and the result tells whether a saved city was found.
		if (cityInfo != null && !"".equals(cityInfo)) {
			curCity = (City) JSON.parseObject(cityInfo, City.class);
			String cityListstr = sharedPreferencesUtil.getString(CITY_LIST_KEY);
			cities = JSON.parseArray(cityListstr, City.class);
			result = true;

		}
		getAllCityInfo();
		return result;

	}

	public void saveUesrLoginPhoto(String photo) {

		PHOTO_VALUE = photo;
		sharedPreferencesUtil.saveString(PHOTO_KEY, photo);
	}

	// API.-----------------
	/**
	 * 获取支持城市列表
	 */
	public void getAllCityInfo() {

		String url = "api/city/all.get";
		// Asynchronous: cities is replaced only when the response holds a non-empty items array,
		// so an empty or failed reply keeps the previous list.
		YaopaiApi.get(aq, url, new YaoPaiCallback() {
			@Override
			protected void onSuccess(String result, JSONObject json) {
				List<City> citys = JSON.parseArray(json.optString("items"),
						City.class);

				if (citys != null && citys.size() > 0) {
					cities = citys;
				}

			}

		});

	}

	/**
	 * 获取sd第一路径，没有SD卡时为null
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		// Returns null when external storage is not mounted.
		return sdDir == null ? null : sdDir.toString();
	}

	final String path = Environment.getExternalStorageDirectory().getPath()
			+ "/yaopai/";

	/**
	 * 下载最新识别库
	 */
	public void getRecognitionPacket() {
		// Runs the download on its own thread and unpacks the zip into the same directory once it
		// succeeds.
		new Thread() {
			@Override
			public void run() {

				try {
					HttpSendFile.downFile(
							HostSettings.url("https://app-server.example/manager/file/reco.zip"), path, "yaopai.zip", new HttpSendFile.DownloadSuccessCallback() {

								@Override
								public void onSuccess(long lastModified) {

									try {
										ZipExtractor.extractZip(new File(path+"yaopai.zip"), path);

										// Saved only when non-zero, so getLastModified keeps its
										// default of 0 until a download reports a real time.
										if(lastModified != 0){
											YaopaiApp.getInstance().getSharedPreferencesUtil().saveLong(LAST_MODIFIED, lastModified);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailed() {
									System.out.print("failed");
								}
							});
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 获取当前城市信息
	 */
	public City getCurCity() {

		// Never returns null, because an empty City is created on demand.
		if (curCity == null) {
			curCity = new City();
		}
		return curCity;
	}

	public int getCurCityId() {

		if (curCity == null) {
			curCity = new City();
		}
		return curCity.getId();

	}

	public long getLastModified(){
		return sharedPreferencesUtil.getLong(LAST_MODIFIED, 0);
	}
	
	/**
	 * 定位到当前城市
	 */
	public void getDBCity() {

		// Makes a blocking HTTP request, so callers must call it off the main thread. Any error is
		// printed and curCity is left unchanged.
		try {
			double lat = 0;
			double lon = 0;

			BDLocation location = LocationUtils.getInstance().getLocation();
			// Without a location fix, the request is sent with coordinates 0,0.
			if (location != null) {
				lat = location.getLatitude();
				lon = location.getLongitude();
			}

			String url = HostSettings.url("http://api.map.baidu.com/geocoder/v2/?ak=")
					+ "YOUR_BAIDU_MAP_AK" + "&location=" + lat
					+ "," + lon + "&pois=" + 0 + "&output=json";

			String json = HttpUtil2.request(url);
			JSONObject jsonObject = new JSONObject(json);
			// A status of 0 means success. The numeric cityCode is compared as text, so a cityCode
			// of 131 matches a city whose code is "131".
			if (jsonObject.optInt("status") == 0) {
				jsonObject = jsonObject.optJSONObject("result");
				int code = jsonObject.optInt("cityCode");
				int citySize = cities.size();
				for (int i = 0; i < citySize; i++) {
					String mCode = cities.get(i).getCode();
					// The loop does not stop at a match; every matching entry is saved in turn, so
					// the last one becomes curCity.
					if (mCode.equals(code + "")) {
						curCity = cities.get(i);
						YaopaiApp.getInstance().saveCityInfo();

					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
