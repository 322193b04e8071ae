package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's map view: a plain view that draws each marker as a dot on a
 * grey ground and hands a tap near a marker to the marker-click listener.
 */
public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.overlays.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xe8, 0xe4, 0xd8));
		paint.setColor(Color.rgb(0xd0, 0x30, 0x30));
		Projection projection = map.getProjection();
		for (Overlay o : map.overlays) {
			Point p = projection.toScreenLocation(((Marker) o).position);
			canvas.drawCircle(p.x, p.y, 12, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is taken, but only a release near a marker does anything; unlike the real
		// map, dragging does not pan and pinching does not zoom.
		if (event.getAction() != MotionEvent.ACTION_UP || map.markerClickListener == null)
			return true;
		Projection projection = map.getProjection();
		for (Overlay o : new ArrayList<Overlay>(map.overlays)) {
			Point p = projection.toScreenLocation(((Marker) o).position);
			if (Math.hypot(p.x - event.getX(), p.y - event.getY()) < 40) {
				map.markerClickListener.onMarkerClick((Marker) o);
				break;
			}
		}
		return true;
	}
}
