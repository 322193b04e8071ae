/*
 * Two static helpers over a Context: one tells whether an active network is connected, the other
 * inflates a layout found by its name in the app's package.
 */
package com.bradelix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;

public class AppCommonUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Inflates the app's layout of that name.
	 */
	public static View findViewByLayoutName(Context context, String layoutName) {
		int id = ResourceIdLookup.getResourceId(context.getPackageName(), "layout", layoutName);
		// Inflated with no parent, so the root's layout params are not applied; the caller
		// attaches the view.
		return LayoutInflater.from(context).inflate(id, null);
	}
}
