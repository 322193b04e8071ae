package com.prinotix.yaopai.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.prinotix.yaopai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyDialogTest {

	@Test
	public void aButtonShowsOnceItsTextOrListenerIsSet() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MyDialog dialog = new MyDialog(activity, false);
		dialog.show();
		View ok = dialog.findViewById(R.id.dialog_button_ok);
		View cancel = dialog.findViewById(R.id.dialog_button_cancel);
		assertEquals(View.GONE, ok.getVisibility());

		dialog.setOkBtnOnClickListener(null);
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals(View.GONE, cancel.getVisibility());
		dialog.setCancelBtnText("参与");
		assertEquals(View.VISIBLE, cancel.getVisibility());

		dialog.showDefaultCancelBtn();
		cancel.performClick();
		assertFalse(dialog.isShowing());
	}
}
