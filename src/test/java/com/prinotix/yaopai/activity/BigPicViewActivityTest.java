package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.prinotix.yaopai.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigPicViewActivityTest {

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void opensAtTheChosenPictureAndCountsPages() {
		Intent intent = new Intent().putStringArrayListExtra("DetailPics",
				new ArrayList<String>(Arrays.asList("http://img.example/a.png", "http://img.example/b.png", "http://img.example/c.png")))
				.putExtra("selPicIndex", 1);
		BigPicViewActivity pics = Robolectric.buildActivity(BigPicViewActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) pics.findViewById(R.id.acticity_bigpic_view_pager);
		TextView position = (TextView) pics.findViewById(R.id.acticity_bigpic_position);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", position.getText().toString());
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", position.getText().toString());
	}
}
