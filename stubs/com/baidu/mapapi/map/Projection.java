package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's projection: Web Mercator around the map's centre, 256 << zoom
 * pixels round the world, the centre at the middle of the view.
 */
public class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	private double world() {
		return 256 * Math.pow(2, status.zoom);
	}

	/**
	 * Plain Web Mercator is used here, while the real map works in Baidu's own BD09 system, so
	 * screen positions will not match it exactly.
	 */
	private double x(double lon) {
		return (lon + 180) / 360 * world();
	}

	private double y(double lat) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * world();
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(x(latLng.longitude) - x(status.target.longitude) + width / 2.0),
				(int) Math.round(y(latLng.latitude) - y(status.target.latitude) + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double px = x(status.target.longitude) + point.x - width / 2.0;
		double py = y(status.target.latitude) + point.y - height / 2.0;
		double lon = px / world() * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world()))));
		return new LatLng(lat, lon);
	}
}
