package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's marker. */
public class Marker extends Overlay {

	final LatLng position;

	Marker(LatLng position) {
		this.position = position;
	}
}
