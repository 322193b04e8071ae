/*
 * Checks MyDialog's button visibility rules, and that MyLoadingView's shared dialog is rebuilt for
 * a new screen after the old one is gone. Both tests use a plain Activity under the base
 * Application, so none of the app's start-up code runs.
 */
package com.prinotix.yaopai.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.view.View;

import com.prinotix.yaopai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
		// OK starts hidden. Setting a listener, even a null one, shows it, and setting a text
		// shows cancel.
		assertEquals(View.GONE, ok.getVisibility());

		dialog.setOkBtnOnClickListener(null);
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals(View.GONE, cancel.getVisibility());
		dialog.setCancelBtnText("参与");
		assertEquals(View.VISIBLE, cancel.getVisibility());

		// showDefaultCancelBtn gives cancel a listener that dismisses the dialog, which the click
		// below proves.
		dialog.showDefaultCancelBtn();
		cancel.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loadingDialogBackedOutOfIsNotReusedOnTheNextScreen() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		MyLoadingView.showLoadingDialog(first.get(), "正在检查更新", true);
		MyLoadingView.getInstance().onBackPressed();
		MyLoadingView.cancelDialog(); // as the app's screens do when they pause
		first.pause().stop().destroy();
		Activity next = Robolectric.setupActivity(Activity.class);
		MyLoadingView.showLoadingDialog(next, "正在登录");
		// The dialog's context wraps the activity, so one unwrap must give the new screen. A
		// dialog kept from the destroyed first screen would fail here.
		assertSame(next, ((ContextWrapper) MyLoadingView.getInstance().getContext()).getBaseContext());
		MyLoadingView.cancelDialog();
	}
}
