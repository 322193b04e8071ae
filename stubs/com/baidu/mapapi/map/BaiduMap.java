package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map controller: the status and the overlays of one MapView,
 * which draws them and reports marker taps.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	MapStatus status = new MapStatus.Builder().build();
	final List<Overlay> overlays = new ArrayList<Overlay>();
	OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.invalidate();
	}

	/** None until the map view has a size, as with the real map. */
	public Projection getProjection() {
		if (view.getWidth() == 0 || view.getHeight() == 0)
			return null;
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}
}
