/*
 * Checks the full-screen picture viewer, built from the DetailPics list and the selPicIndex extra.
 * The pager opens at the chosen picture, the position label counts pages from one over the list
 * size, and pages survive a recreate with their tap handling intact.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prinotix.yaopai.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
		// selPicIndex 1 is the second of three pictures, so the label reads 2/3: the index plus
		// one, over the size.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", position.getText().toString());
		// Passing false moves to the page at once. Idling the looper delivers the page change, and
		// the label then reads 3/3.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", position.getText().toString());
	}

	@Test
	public void pagesAreRestoredWhenTheScreenIsRecreated() {
		Intent intent = new Intent().putStringArrayListExtra("DetailPics",
				new ArrayList<String>(Arrays.asList("http://img.example/a.png", "http://img.example/b.png")));
		ActivityController<BigPicViewActivity> pics = Robolectric.buildActivity(BigPicViewActivity.class, intent).setup();
		// recreate destroys the activity and builds a new one, so the pager below belongs to the
		// new instance. Two children show both pages were rebuilt.
		pics.recreate();
		ViewPager pager = (ViewPager) pics.get().findViewById(R.id.acticity_bigpic_view_pager);
		assertEquals(2, pager.getChildCount());
		// A tap on a restored page still shows or hides the title bar.
		View photo = pager.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the view's centre form a tap. The one-second idle lets
		// delayed tap handling and the title bar's change run before visibility is checked.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, photo.getWidth() / 2, photo.getHeight() / 2, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, photo.getWidth() / 2, photo.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, pics.get().findViewById(R.id.view_bigpic_title).getVisibility());
	}
}
