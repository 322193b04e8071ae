package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client. The position comes from the system properties
 * location.latitude and location.longitude (default: central Shanghai) and is handed to the
 * listeners on the main thread shortly after start() or requestLocation(), as a location service's
 * fix comes: after the screen that asked for it is up.
 */
public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	/**
	 * Kept but never read, so the coordinate type set here does not convert the fix the way the
	 * real client does.
	 */
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		if (!started)
			return 1;
		final BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(System.getProperty("location.latitude", "31.2304")));
		location.setLongitude(Double.parseDouble(System.getProperty("location.longitude", "121.4737")));
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			}
		}, 50);
		return 0;
	}
}
