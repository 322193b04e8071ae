/*
 * Drives the about screen under Robolectric. It checks the version label, follows the help and
 * treaty buttons into the activities they start, and runs the update check twice: once with no
 * newer release, and once with the update version system property set so a newer release is
 * reported. Every test starts from AppRun.freshProcess so statics left by earlier tests do not
 * carry over. Activities started by a click are built from the intent that AppRun.nextStarted
 * waits for.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.util.AppCommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@Test
	public void aboutShowsTheVersionAndOpensHelpAndTreaty() throws Exception {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("基美耀拍V1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

		about.findViewById(R.id.uesr_help).performClick();
		Help help = Robolectric.buildActivity(Help.class, AppRun.nextStarted()).setup().get();
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
		TextView title = (TextView) help.findViewById(R.id.help_title);
		// Five taps on the help title are what make its text become the getCRC(null) value
		// asserted below.
		for (int i = 0; i < 5; i++)
			title.performClick();
		assertEquals("" + AppCommonUtil.getCRC(null), title.getText().toString());

		about.findViewById(R.id.uesr_treaty).performClick();
		UserTreaty treaty = Robolectric.buildActivity(UserTreaty.class, AppRun.nextStarted()).setup().get();
		assertEquals("file:///android_asset/clause.html", shadowOf((WebView) treaty.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void updateCheckTellsLatestOrShowsTheNewRelease() throws Exception {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		about.findViewById(R.id.uesr_updata).performClick();
		// Idling the main looper lets the update check's queued work finish before myDialog's
		// message is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的软件是最新版本", ((TextView) about.myDialog.findViewById(R.id.message)).getText().toString());

		// A release version above the app's own makes the same button show an alert dialog
		// offering the release instead of the latest-version message. The property is
		// process-wide, so the finally block clears it for later tests.
		System.setProperty("umeng.update.version", "1.1");
		try {
			about.findViewById(R.id.uesr_updata).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			System.clearProperty("umeng.update.version");
		}
	}
}
