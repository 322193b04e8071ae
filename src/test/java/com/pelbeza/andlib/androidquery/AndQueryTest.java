/*
 * Checks that AndQuery.text finds a view by id under the root and fills it from the key of the
 * JSONObject given to object().
 */
package com.pelbeza.andlib.androidquery;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndQueryTest {

	@Test
	public void textShowsTheKeysValueAndEmptyForAMissingKey() throws Exception {
		FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
		TextView view = new TextView(root.getContext());
		// The id matches the one later passed to text, so the lookup finds this TextView.
		view.setId(1);
		root.addView(view);
		AndQuery aq = new AndQuery(root).object(new JSONObject("{\"points\":20}"));
		aq.text(1, "points");
		// The number 20 is shown as the string "20".
		assertEquals("20", view.getText().toString());
		// A missing key blanks the text instead of leaving the earlier "20".
		aq.text(1, "name");
		assertEquals("", view.getText().toString());
	}
}
