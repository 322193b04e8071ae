/*
 * Centers a Baidu map on the device location and puts a marker on each locally stored metro
 * station inside an area somewhat larger than the screen. Tapping a marker slides in a panel that
 * lists the activities the server returns for that station. initValue builds the list adapter and
 * starts location. onLocation acts only on the first fix after each start, because
 * isLocationClientStop gates it; it then recenters the map and reloads the markers. Tapping a list
 * row opens ActivityDetail with that item serialized as JSON. Back closes the panel before it
 * leaves the screen.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.json.data.ActivityListItems;
import com.prinotix.yaopai.json.data.MetroStation;
import com.prinotix.yaopai.util.DBInstance;
import com.prinotix.yaopai.util.LocationUtils;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.animation.ButtomLeftAndRightAnimation;
import com.pelbeza.andlib.adapter.ModelAdapter;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndAdapter;
import com.pelbeza.andlib.component.RefreshLoadMoreListView;
import com.pelbeza.andlib.tools.ChainMap;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NearbyBaiduMap extends BaseActivity implements
		AdapterView.OnItemClickListener, LocationUtils.onLocationListener {
	private LinearLayout activityLayout;// listView of activities
	MapView mapView;// 地图
	private BaiduMap mBaiduMap;// 地图delegate
	/**
	 * Used both as the zoom set by moveToCenter and as the threshold in refreshMapData.
	 */
	private final int normalMapZoomLevel = 16;// 正常显示全部地图碎片的缩放比例
	/**
	 * Gate for onLocation: false lets the next fix recenter the map and reload stations, true
	 * ignores fixes; onLocation, onPause and onDestroy set it true, while onResume and the
	 * my-location button reset it.
	 */
	boolean isLocationClientStop = false;// 是否停止定位
	RefreshLoadMoreListView activityListview;// activities list
	ModelAdapter<ActivityListItems> adapter;
	/**
	 * Links each marker added by station2MapPoint to its station, so a marker tap can find its
	 * station.
	 */
	HashMap<Marker, MetroStation> markerMap;
	ButtomLeftAndRightAnimation buttomLeftAndRightAnimation;
	private List<MetroStation> metroList;
	private TextView metroNameTV;
	
	/**
	 * A single descriptor shared by every station marker.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.hot_map_icon);

	@Override
	public int contentView() {
		return R.layout.a_nearby_baidu_map;
	}

	@Override
	public void findViewsById() {
		this.mapView = (MapView) aq.find(R.id.nearby_baidu_map).getView();
		this.activityLayout = (LinearLayout) aq.find(R.id.listlayout_on_map)
				.getView();
		// The panel starts hidden, and only buttomLeftAndRightAnimation shows it.
		this.activityLayout.setVisibility(View.INVISIBLE);
		this.metroNameTV = aq.find(R.id.metro_name).getTextView();
		this.activityListview = (RefreshLoadMoreListView) aq.find(R.id.listview_on_map).getListView();
	}

	@Override
	public void initValue() {
		markerMap = new HashMap<Marker, MetroStation>();
		this.mBaiduMap = this.mapView.getMap();

		buttomLeftAndRightAnimation = new ButtomLeftAndRightAnimation(this,
				this.activityLayout);
		// Matches the hidden start, so back and the view-on-map button do not try to hide a panel
		// that is not shown.
		buttomLeftAndRightAnimation.isVisible = false;

		adapter = new ModelAdapter<ActivityListItems>(NearbyBaiduMap.this,
				R.layout.listitem_map_acivitylist) {

			@Override
			protected AndAdapter.IViewHolder<ActivityListItems> createViewHolder() {
				return new AndAdapter.ViewHolder<ActivityListItems>() {

					@Override
					public void update(ActivityListItems data, AndQuery aq) {
						aq.find(R.id.activity_name).text(data.getName());
					}

				};
			}

		};
		this.activityListview.setAdapter(adapter);
		// Runs last because moveToCenter needs mBaiduMap, which is set above.
		initLocation();
	}

	@Override
	public void initListener() {
		LocationUtils.getInstance().setOnLocationListener(this);
		this.activityListview.setOnItemClickListener(this);

		aq.find(R.id.view_on_map).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listlayoutOnMapHide();

			}
		});
		aq.find(R.id.my_location).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UmengLogUtil.sendLog("activities-nearby_map-position");
				// Reopens the gate so the fix this request produces recenters the map and reloads
				// the markers.
				isLocationClientStop = false;
				LocationUtils.getInstance().startLocation();
			}
		});
		aq.find(R.id.back_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Finds the station through the map that station2MapPoint fills; a marker missing
				// from it gives null.
				MetroStation metroStation = markerMap.get(marker);
				listlayoutOnMapShow(metroStation);
				return false;
			}
		});

	}

	public void listlayoutOnMapHide() {
		if (buttomLeftAndRightAnimation.isVisible)
			buttomLeftAndRightAnimation.hideView();
	}

	public void listlayoutOnMapShow(final MetroStation metroStation) {
		if (this.activityLayout != null) {
			metroNameTV.setText(metroStation.getStation_name() + "");
			// The panel work is posted 100 ms later on the panel view rather than run inside the
			// marker callback; the station name is set at once.
			this.activityLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					mapView.setFocusable(false);
					buttomLeftAndRightAnimation.showView();
					// Each tap starts a new request whose result replaces the panel list.
					getActivityListByStation(metroStation.getStationid() + "");
				}
			}, 100);
		}
	}

	/**
	 * 根据站点id获取附近的活动列表
	 * 
	 * @param id
	 *            站点id
	 */
	final void getActivityListByStation(String id) {

		// Sends the station id as parameter "id"; the callback fills the panel list.
		YaopaiApi.get(aq, "api/activity/getActivitybyStation.get", ChainMap
				.create("id", id), new YaoPaiCallback() {

			@Override
			protected void onSuccess(String url, JSONObject object) {
				String retCode = object.optString("retCode");
				// Only retCode "0" replaces the adapter items with the parsed "items" array; any
				// other code shows the server's "comment" text as a toast.
				if ("0".equals(retCode)) {
					String items = object.optString("items");
					List<ActivityListItems> activityListItems = JSON
							.parseArray(items, ActivityListItems.class);
					adapter.setItems(activityListItems);
				} else {
					String comment = object.optString("comment");
					if (comment != null)
						Toast.makeText(NearbyBaiduMap.this, comment,
								Toast.LENGTH_SHORT).show();
				}
				// The whole list for a station comes in one response, so load-more is turned off
				// in both branches.
				activityListview.setHasMore(false);
			}
		});
	}

	/**
	 * 开始定位并取得当前位置
	 */
	private void initLocation() {
		// A location already cached by LocationUtils centers the map at once, before startLocation
		// delivers a fresh fix through onLocation.
		BDLocation location = LocationUtils.getInstance().getLocation();
		if (location != null) {
			moveToCenter(location);
		}
		LocationUtils.getInstance().startLocation();

	}

	/**
	 * 刷新地图图标
	 */
	private void refreshMapData() {
		// 如果地图包含的地图碎片个数小于设置的值，全部隐藏
		if (mBaiduMap.getMaxZoomLevel() < normalMapZoomLevel) {
			// Removes all overlays without querying stations.
			mBaiduMap.clear();
		} else {
			Projection projection = mBaiduMap.getProjection();
			if (projection == null) {
				return;
			}
			// The query area spans from 1000 px left of the screen's top edge to 1000 px right of
			// and below its bottom-right corner, so markers exist just outside the view.
			LatLng leftTopPosition = projection.fromScreenLocation(new Point(-1000,
					0));
			LatLng rightBottomPosition = projection.fromScreenLocation(new Point(
					YaopaiApp.getScreenWidth(NearbyBaiduMap.this) + 1000,
					YaopaiApp.getScreenHeight(NearbyBaiduMap.this) + 1000));

			// The where clause keeps latitudes below the top-left corner's and above the
			// bottom-right corner's, and longitudes between the two corners' values, which takes
			// north to be up on screen.
			metroList = DBInstance
					.getMetroStationDataDB()
					.findAllByWhere(
							MetroStation.class,
							"latitude"
									+ "<"
									+ leftTopPosition.latitude
									+ " and "
									+ "latitude"
									+ ">"
									+ rightBottomPosition.latitude
									+ " and "
									+ "longitude"
									+ ">"
									+ leftTopPosition.longitude
									+ " and "
									+ "longitude"
									+ "<"
									+ rightBottomPosition.longitude);
			// Each call replaces the markers with one for every station found.
			station2MapPoint(metroList);
		}

	}

	private void station2MapPoint(List<MetroStation> placeList) {
		// An empty or null result returns before clearing, so the markers already shown stay on
		// the map.
		if (placeList == null || placeList.size() == 0) {
			return;
		}

		// Overlays and markerMap are cleared together so markerMap holds only markers that are on
		// the map.
		mBaiduMap.clear();
		markerMap.clear();
		for (MetroStation place : placeList) {
			LatLng point = new LatLng(place.getLatitude(), place.getLongitude());
			MarkerOptions markerOptions = new MarkerOptions().position(point)
					.icon(markerIcon);
			Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
			markerMap.put(marker, place);
		}
	}

	/**
	 * 移动到中心
	 * 
	 * @param coordinates
	 */
	private void moveToCenter(BDLocation coordinates) {
		// Sets center and zoom in a single map status, so each fix resets the zoom to
		// normalMapZoomLevel.
		LatLng target = new LatLng(coordinates.getLatitude(),
				coordinates.getLongitude());
		MapStatusUpdate update = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(target)
						.zoom(normalMapZoomLevel).build());
		this.mBaiduMap.setMapStatus(update);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mapView.onResume();
		// The first fix after returning recenters the map and refreshes the markers.
		isLocationClientStop = false;
		// A detail opened from the map takes the one location listener; take it back.
		LocationUtils.getInstance().setOnLocationListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Fixes that arrive while paused are ignored.
		isLocationClientStop = true;
		this.mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mapView.onDestroy();
		isLocationClientStop = true;
	}

	@Override
	public void onLocation(BDLocation location) {
		// Closes the gate before acting, so later fixes from the same run do nothing until the
		// gate is reset.
		if (location != null && isLocationClientStop == false) {
			// 定位成功后停止处理,移动到中心
			isLocationClientStop = true;
			moveToCenter(location);
			refreshMapData();
		}
	}

	/**
	 * 点击列表
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UmengLogUtil.sendLog("activities-nearby_map-station-list");
		Intent intent = new Intent(NearbyBaiduMap.this, ActivityDetail.class);
		try {
			// The row position is reduced by one before indexing the adapter items, e.g. position
			// 1 gives item 0; if this throws, the exception is swallowed and the detail screen
			// opens without the extra.
			intent.putExtra("activityListItems",
					JSON.toJSONString(adapter.getItems().get(position - 1)));
		} catch (Exception e) {
		}
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// With the panel shown, back only hides it, and a second press leaves the screen.
		if (buttomLeftAndRightAnimation.isVisible) {
			buttomLeftAndRightAnimation.hideView();
		} else
			super.onBackPressed();
	}
}
