package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix: a latitude and longitude. Double.MIN_VALUE marks no
 * fix, as in the SDK.
 */
public class BDLocation {

	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
