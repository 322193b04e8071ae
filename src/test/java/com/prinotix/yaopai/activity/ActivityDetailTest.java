package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.pelbeza.andlib.tools.ChainMap;

import local.server.Servers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void detailShowsDescriptionBrandsMetroAndImages() throws Exception {
		YaopaiApp.getInstance().getCurCity().setId(1);
		String item = Net.call("api/activity/search.get", ChainMap.create("by", "type").put("op", "=").put("value", "CARD"))
				.getJSONArray("items").getJSONObject(0).toString();
		final ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, new Intent().putExtra("activityListItems", item)).setup().get();
		AppRun.until(() -> ((ViewGroup) detail.findViewById(R.id.list_metro_lines)).getChildCount() == 2);
		assertEquals("春日摇拍节", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.text_webview)).getLastLoadDataWithBaseURL().data.contains("春日海报"));

		ViewGroup brands = (ViewGroup) detail.findViewById(R.id.list_brand);
		assertEquals("咖啡小站", ((TextView) brands.getChildAt(0)).getText().toString());
		brands.getChildAt(0).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("link").endsWith("prize.get?id=2"));

		detail.findViewById(R.id.map_img).performClick();
		assertEquals(NearbyBaiduMap.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		ViewGroup gridLayout = (ViewGroup) detail.findViewById(R.id.grid_layout);
		GridView grid = (GridView) gridLayout.getChildAt(gridLayout.getChildCount() - 1);
		grid.performItemClick(null, 1, 1);
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(BigPicViewActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(2, big.getStringArrayListExtra("DetailPics").size());
		assertEquals(1, big.getIntExtra("selPicIndex", 0));
	}
}
