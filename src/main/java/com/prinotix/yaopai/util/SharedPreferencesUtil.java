/*
 * A thin typed wrapper over the preferences file. Each instance opens the file through the app
 * instance when it is constructed. Reads use fixed or caller-given defaults, and each write
 * commits one key per edit.
 */
package com.prinotix.yaopai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.YaopaiStaticValue;

/**
 * The app's settings in the preferences file "mysharedata", which the AR SDK's PreferenceStore
 * shares. A missing string reads as "".
 */
public class SharedPreferencesUtil {

	private SharedPreferences prefs = YaopaiApp.getInstance().getSharedPreferences(
			YaopaiStaticValue.MY_SHARE_DATA, Context.MODE_PRIVATE);

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void saveString(String key, String value) {
		// commit writes before returning; its success result is discarded.
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		// A missing key reads as false.
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Unlike getString, this leaves the default to the caller.
	 */
	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void saveLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
