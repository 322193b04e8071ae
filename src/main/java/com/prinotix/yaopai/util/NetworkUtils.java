/*
 * Classifies the active network as none (0), Wi-Fi (1) or mobile (2), and for mobile also stores a
 * readable radio type name on the app instance.
 */
package com.prinotix.yaopai.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.prinotix.yaopai.YaopaiApp;

/**
 * 网络操作帮助类
 * 
 * 
 */
public class NetworkUtils {
	/**
	 * 获取当前网络类型
	 * 
	 * @param context
	 *            应用上下文
	 * @return 0：没有网络,1：WIFI网络,2：移动网络
	 */
	public static int getNetworkType(Context context) {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the device has no active network.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			netType = 0;// 没有网络
		} else if (!networkInfo.isConnected()) {

			netType = 0;// 没有链接网络

		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = 1;// wifi
		} else {

			// Any connected type other than Wi-Fi lands here and counts as mobile.
			netType = 2;// 移动网络

			// 存下名字
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = mTelephonyManager.getNetworkType();
			// Only this branch updates the stored name, so with Wi-Fi or no network the earlier
			// value stays.
			YaopaiApp.getInstance().networkType = getNetworkTypeName(networkType);
		}
		return netType;
	}

	public static String getNetworkTypeName(int type) {
		// Codes not listed below, such as LTE, keep this default name.
		String typeName = "XG";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			typeName = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			typeName = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			typeName = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			typeName = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			typeName = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			typeName = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			typeName = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			typeName = "CDMAEvDo0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			typeName = "CDMAEvDoA";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			typeName = "CDMA1xRTT";
			break;
		}
		return typeName;
	}
}
