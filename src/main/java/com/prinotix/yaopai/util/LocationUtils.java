/*
 * One shared instance wraps a LocationClient. initBaiduMap must run first to create the client;
 * then startLocation asks for fixes. Each fix is stored before it is passed to the listener, and
 * onExit stops the client.
 */
package com.prinotix.yaopai.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位: keeps the last fix and hands each new one to the one listener set.
 */
public class LocationUtils {

	private static LocationUtils instance;
	private LocationClient locationClient;
	/**
	 * Null until the first fix arrives.
	 */
	private BDLocation location;
	/**
	 * Only one listener is kept: setting another replaces it, and null stops forwarding while
	 * fixes are still stored.
	 */
	private onLocationListener listener;

	public interface onLocationListener {
		void onLocation(BDLocation location);
	}

	public static LocationUtils getInstance() {
		if (instance == null) {
			instance = new LocationUtils();
		}
		return instance;
	}

	public void initBaiduMap(Context context) {
		locationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		// Fixes come in Baidu's bd09ll coordinates, not raw GPS ones.
		option.setCoorType("bd09ll");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				location = bdLocation;
				if (listener != null) {
					listener.onLocation(bdLocation);
				}
			}
		});
	}

	public void startLocation() {
		// A running client is asked for a fresh fix; otherwise starting the client begins
		// delivery.
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
		} else {
			locationClient.start();
		}
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setOnLocationListener(onLocationListener listener) {
		this.listener = listener;
	}

	public void onExit() {
		locationClient.stop();
	}
}
