/*
 * Checks that a ModelAdapter built from an array supports appending, deleting by position and
 * clearing, as seen through getItems and getCount.
 */
package com.pelbeza.andlib.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelAdapterTest {

	@Test
	public void adapterBuiltFromAnArrayAddsAndDeletes() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Built from a two-element array, with a stock one-line layout and null as the last
		// argument.
		ModelAdapter<String> adapter = new ModelAdapter<String>(activity, new String[] { "a", "b" }, android.R.layout.simple_list_item_1, null);
		adapter.addItem("c");
		// After "c" is appended, removing position 0 leaves [b, c], so add goes to the end and
		// positions are counted from the start.
		adapter.deleteItem(0);
		assertEquals(Arrays.asList("b", "c"), adapter.getItems());
		adapter.deleteAllItems();
		assertEquals(0, adapter.getCount());
	}
}
