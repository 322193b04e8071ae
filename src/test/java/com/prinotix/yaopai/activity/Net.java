/*
 * Test helpers that call the app server through YaopaiApi the way the screens do. They log in by
 * storing the returned session, and they read the prompt dialog on screen or find a list row by
 * its title.
 */
package com.prinotix.yaopai.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Calls on the app server and reads the prompt dialog, for the screens' tests. */
final class Net {
	private Net() {
	}

	/** Calls the app server as the app does and waits for its answer. */
	static JSONObject call(String path, ChainMap params) throws Exception {
		// A one-slot array lets the anonymous callback hand the answer back. Only onSuccess fills
		// it, so an answer that never reaches onSuccess leaves the wait condition unmet.
		final JSONObject[] answer = { null };
		YaopaiApi.get(new AndQuery(YaopaiApp.getInstance()), path, params, new YaoPaiCallback() {
			@Override
			protected void onSuccess(String url, JSONObject json) {
				answer[0] = json;
			}
		});
		AppRun.until(() -> answer[0] != null);
		return answer[0];
	}

	/** Logs in as the login form does and keeps the session as the app does. */
	static void login(String key, String password) throws Exception {
		JSONObject json = call("api/user/login.post", ChainMap.create("key", key).put("password", password));
		// optString copes with an answer that has no email, while a missing sid makes getString
		// throw.
		YaopaiApp.SID_VALUE = json.getString("sid");
		YaopaiApp.EMAIL_VALUE = json.optString("email");
		YaopaiApp.getInstance().saveUesrLoginInfo(YaopaiApp.SID_VALUE, YaopaiApp.EMAIL_VALUE);
	}

	static JSONObject info() throws Exception {
		// Needs a login first, since it sends the sid that login stored.
		return call("api/user/info.json", ChainMap.create("sid", YaopaiApp.SID_VALUE)).getJSONObject("info");
	}

	/** The message of the prompt dialog on top, or "" when none shows. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that was dismissed counts as none, and so does one without a message view.
		View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message);
		return message == null ? "" : ((TextView) message).getText().toString();
	}

	/** The row of a list showing this title, as the list draws it. */
	static View row(ListView list, String title) {
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows off screen
			// are found too. A row without R.id.gift_title throws a null pointer exception.
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.gift_title)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(title);
	}
}
