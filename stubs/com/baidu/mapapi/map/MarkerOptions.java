package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's marker options. */
public class MarkerOptions extends OverlayOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * The icon is dropped, unlike the real options.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	Overlay create() {
		return new Marker(position);
	}
}
