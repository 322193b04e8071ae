/*
 * Shows a list of city names and stores the tapped city as the app's current city. Names come from
 * the app-wide cities cache when it has entries. Otherwise they come from api/city/all.get, whose
 * callback fills the list later and refreshes the adapter. The fromActivity extra decides what a
 * tap does: from Welcome or GuideActivity it opens MainTabActivity, and from any other caller it
 * sets the static cityIsChange flag and simply closes.
 */
package com.prinotix.yaopai.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.json.data.City;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * com.prinotix.yaopai.activity.SelectCityActivity.java
 * 选择城市界面
 */
public class SelectCityActivity extends BaseActivity {
	private ListView lvCitys;

	/**
	 * Static, so other screens can read it after this one finishes; this class only ever sets it
	 * to true.
	 */
	public static boolean cityIsChange = false;//记录城市有无变化
	/**
	 * Stays false when no fromActivity extra is present, so a tap then opens MainTabActivity and
	 * the back button keeps its layout visibility.
	 */
	boolean isChangeCity;
	private ImageView backBtn;
	
	/**
	 * Kept index-aligned with cities because names are appended in list order; the click handler
	 * relies on this to map a row position to a City.
	 */
	ArrayList<String> cityNameList = new ArrayList<String>();
	List<City> cities;
	ArrayAdapter<String> adapter;

	@Override
	public int contentView() {
		return R.layout.a_select_city;
	}

	@Override
	public void findViewsById() {
		lvCitys = (ListView) findViewById(R.id.activity_select_city_lv);
		backBtn = findImageView(R.id.back_btn);
	}

	@Override
	public void initValue() {
		if (getIntent().hasExtra("fromActivity")) {
			if (isComeTheActivity(Welcome.class)
					|| isComeTheActivity(GuideActivity.class)) {
				isChangeCity = false;
			} else {
				isChangeCity = true;
				backBtn.setVisibility(View.VISIBLE);
			}
		}
		if (YaopaiApp.getInstance().cities == null || YaopaiApp.getInstance().cities.size() == 0) {
			getAllCityInfo();
		}else {
			cities = YaopaiApp.getInstance().cities;
			for (City city : cities) {
				cityNameList.add(city.getName());
			}
		}
	}

	@Override
	public void initListener() {
		adapter = new ArrayAdapter<String>(this,
				R.layout.list_item_select_city, cityNameList);
		lvCitys.setAdapter(adapter);
		lvCitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps that arrive before cities is filled, or a position past its end.
				if (cities!=null && cities.size()>position) {
					YaopaiApp.getInstance().curCity = cities.get(position);
					YaopaiApp.getInstance().saveCityInfo();
					if (!isChangeCity) {
						startActivity(MainTabActivity.class);
					}else {
						cityIsChange = true;//表示城市有变化
					}
					finish();
				}

				
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void getAllCityInfo() {

		YaopaiApi.get(aq, "api/city/all.get", new YaoPaiCallback() {
			@Override
			protected void onSuccess(String url, JSONObject object) {
				cities = JSON.parseArray(
						object.optString("items"),City.class);
				for (City city : cities) {
					cityNameList.add(city.getName());
				}
				// Needs adapter, which initListener creates; the names were added to the same list
				// object the adapter wraps.
				adapter.notifyDataSetChanged();

			}
		});
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	
}
