package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update SDK, under the member names the app calls. The latest release is
 * the setting "umeng.update.version" (a version name) with its log "umeng.update.log"; a check
 * compares it with the app's own version name and answers through the listener.
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static boolean onlyWifi = true;

	/** Whether the SDK pops its own dialog; the app handles the answer itself. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/** Whether to check only on wifi. */
	public static void setUpdateOnlyWifi(boolean wifiOnly) {
		onlyWifi = wifiOnly;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Checks for an update: 0 newer release, 1 none, 2 no wifi. */
	public static void update(Context context) {
		// The answer here is only 0, 1 or 2. No server is asked, so the timeout answer 3 that the
		// real SDK can give never comes.
		int status;
		UpdateResponse response = new UpdateResponse();
		NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (onlyWifi && (wifi == null || !wifi.isConnected())) {
			status = 2;
		} else {
			String current = "";
			try {
				current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
			}
			response.version = System.getProperty("umeng.update.version", current);
			response.updateLog = System.getProperty("umeng.update.log", "");
			status = newer(response.version, current) ? 0 : 1;
		}
		final int result = status;
		final UpdateResponse answer = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onUpdateReturned(result, answer);
			}
		});
	}

	/** Shows the SDK's own update dialog. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		// Only the version and its log are shown, with one button that closes the dialog; unlike
		// the real dialog, nothing is downloaded.
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version).setMessage(response.updateLog)
				.setPositiveButton("确定", null).show();
	}

	static boolean newer(String latest, String current) {
		String[] a = latest.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}
}
