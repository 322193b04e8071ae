/*
 * Shows the metro lines and stations for one activity, plus a static Baidu map image of the
 * current location. The activity id from setActivityId drives a request; the lines of its first
 * result reach handler as a Refresh_Metro message. The handler joins station names per line icon
 * and adds one row for each. The map URL is built on a background AsyncTask whenever initListener
 * runs or LocationUtils reports a location, and tapping the map image opens NearbyBaiduMap.
 */
package com.prinotix.yaopai.view.fragment;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.bradelix.utils.HostSettings;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.NearbyBaiduMap;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseFragment;
import com.prinotix.yaopai.json.data.Lines;
import com.prinotix.yaopai.json.data.MetroLines;
import com.prinotix.yaopai.json.data.Stations;
import com.prinotix.yaopai.util.AppCommonUtil;
import com.prinotix.yaopai.util.AsyncTaskUtil;
import com.prinotix.yaopai.util.LocationUtils;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.pelbeza.andlib.tools.ChainMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MetroFragment extends BaseFragment implements View.OnClickListener, LocationUtils.onLocationListener {
	private static final int Refresh_Metro = 100;
	private LinearLayout metroLineLayout;
	private ImageView mapImgView;
	/**
	 * keyList keeps line icons in arrival order because HashMap has none, and metroMap maps each
	 * icon to its joined station names. If two lines share an icon, that icon appears twice in
	 * keyList and both rows show the later line's stations.
	 */
	List<String> keyList = new ArrayList<String>();
	HashMap<String, String> metroMap = new HashMap<String, String>();// 存放活动对应的地铁线路和站点信息组合
	/**
	 * Written by getBaiduMapURL on the background thread and read by onPostExecute on the main
	 * thread.
	 */
	private boolean isBaiduMapUrlCanUse;
	private String activityId;

	@Override
	protected int contentView() {
		return R.layout.f_view_metro;
	}

	@Override
	public void findViewsById() {
		metroLineLayout = (LinearLayout) findViewById(R.id.list_metro_lines);
		mapImgView = findImageView(R.id.map_img);
	}

	@Override
	public void initValue() {
		// 根据活动id获取地铁线路
		if (activityId != null) {
			// Without an id no request is made and the line list stays empty.
			getMetroLinesForActivity(activityId);
		}
	}

	@Override
	public void initListener() {
		LocationUtils.getInstance().setOnLocationListener(this);
		// Tries the map once with whatever location is cached. Passing false means no new location
		// fix is requested if none exists; later fixes arrive through onLocation.
		dowmloadBaiduMap(false);

		mapImgView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_img:
			UmengLogUtil.sendLog("activities-item_details-stations-map");
			startActivity(NearbyBaiduMap.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据活动ID获取地铁线路信息
	 * 
	 * @param activityId
	 */
	private void getMetroLinesForActivity(final String activityId) {
		String url = "api/activity/activity_metro.get";
		YaopaiApi.get(aq, url, ChainMap.create("id", activityId).put("city", YaopaiApp.getInstance().getCurCity().getId() + ""), new YaoPaiCallback() {

			@Override
			protected void onSuccess(String json, JSONObject allObj) {
				String result = allObj.optString("items");

				List<MetroLines> metroLineList = JSON.parseArray(result, MetroLines.class);
				if (metroLineList != null && metroLineList.size() != 0) {
					// Only the first item of the response is used. A missing or empty items array,
					// or a result with no lines, sends nothing.
					MetroLines metroLine = metroLineList.get(0);
					List<Lines> lines = metroLine.getLines();
					if (lines != null && lines.size() > 0) {
						Message msg = new Message();
						msg.obj = lines;
						msg.what = Refresh_Metro;
						// The lines travel in msg.obj, and the rows are built in handleMessage
						// rather than in the callback.
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Refresh_Metro:
				@SuppressWarnings("unchecked")
				List<Lines> lineList = (List<Lines>) msg.obj;
				for (int i = 0; i < lineList.size(); i++) {

					Lines line = lineList.get(i);
					keyList.add(line.getIcon());
					List<Stations> stationList = line.getStations();
					String item = "";
					// Stations with a null name are skipped and the rest are joined with commas,
					// so A, (null), B gives "A,B". A line with no named stations maps to an empty
					// string.
					for (int j = 0; j < stationList.size(); j++) {
						Stations station = stationList.get(j);
						if (station.getName() == null) {
							continue;
						} else {
							if ("".equals(item)) {
								item = station.getName();
								continue;
							} else {
								item = item + "," + station.getName();
								continue;
							}
						}

					}
					metroMap.put(line.getIcon(), item);
				}

				// Rows follow keyList order, which is the order the lines arrived in.
				for (int i = 0; i < keyList.size(); i++) {
					String key = keyList.get(i);
					addMetroLines(key, metroMap.get(key));
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 往地铁线路视图上添加视图
	 * 
	 * @param url
	 * @param metros
	 */
	final void addMetroLines(String url, String metros) {
		// The answer can come after the fragment has left its activity.
		if (getActivity() == null) {
			return;
		}
		View metroLineView = View.inflate(getActivity(), R.layout.v_metro_line, null);
		ImageView linePicImg = (ImageView) metroLineView.findViewById(R.id.line_num);
		app().getImageLoader().loadImage(linePicImg, url,R.drawable.metro);
		TextView metroLineV = (TextView) metroLineView.findViewById(R.id.metros_name);
		metroLineV.setText(metros);
		metroLineLayout.addView(metroLineView);
	}

	@Override
	public void onLocation(BDLocation location) {
		dowmloadBaiduMap(false);
	}

	/**
	 * 下载百度 地图
	 * 
	 * @param locate
	 *            如果没有位置信息，是否需要重新启动定位功能。
	 */
	private void dowmloadBaiduMap(boolean locate) {
		BDLocation curLocation = LocationUtils.getInstance().getLocation();
		if (curLocation != null) {
			// DowmloadBaiduMapAsyncTask builds the URL off the main thread from the cached
			// location.
			new AsyncTaskUtil<BDLocation, Object, String>().exeute(new DowmloadBaiduMapAsyncTask(), curLocation);
		} else if (locate) {
			LocationUtils.getInstance().startLocation();
		}
	}

	private class DowmloadBaiduMapAsyncTask extends AsyncTask<BDLocation, Object, String> {
		protected String doInBackground(BDLocation... params) {
			if (params == null || params.length == 0) {
				return null;
			}
			return getBaiduMapURL(params[0]);
		}

		protected void onPostExecute(String result) {
			// A null URL means building it failed. A gone or finishing activity means there is no
			// screen to load into.
			if (result == null || getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (isBaiduMapUrlCanUse) {
				app().getImageLoader().loadImage(mapImgView, result,R.drawable.waiting2);
			}
		};
	}

	/**
	 * 获取百度静态地图的URL
	 * 
	 * @return
	 */
	private String getBaiduMapURL(BDLocation curLocation) {
		String url = null;
		try {
			// The flag is reset on each call, then cleared for an unusable position or an
			// exception, so onPostExecute loads only a URL built from a usable location.
			isBaiduMapUrlCanUse = true;
			// longitude:经度;latitude:纬度
			String latitude = curLocation.getLatitude() + "";
			String longitude = curLocation.getLongitude() + "";
			if (curLocation.getLatitude() == Double.MIN_VALUE || "0".equals(latitude) || "0".equals(longitude) || "".equals(latitude) || "".equals(longitude)) {
				isBaiduMapUrlCanUse = false;
			}
			// Markers take longitude before latitude. Width is the screen width in pixels and
			// height is 180dp converted to pixels, and the whole address passes through
			// HostSettings.url.
			url = HostSettings.url("http://api.map.baidu.com/staticimage?markers=" + longitude + "," + latitude + "&zoom=16&width=" + YaopaiApp.getScreenWidth(getActivity()) + "&height="
					+ AppCommonUtil.dip2px(getActivity(), 180.0f)+ "&markerStyles=-1," + HostSettings.url("http://img.example/manager/img/hot_map_icon.png") + ",-1");
		} catch (Exception e) {
			e.printStackTrace();
			isBaiduMapUrlCanUse = false;
		}
		return url;
	}

	/**
	 * Must be set before initValue runs, or no metro request is made.
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
}
