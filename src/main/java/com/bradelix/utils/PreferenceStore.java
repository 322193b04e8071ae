/*
 * Wraps the private preferences file "mysharedata" with string and JSON accessors; each put writes
 * synchronously through commit.
 */
package com.bradelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradelix.net.HiSceneOauth;

import org.json.JSONObject;

public class PreferenceStore {
	/**
	 * Resolved at construction, so the HiSceneOauth singleton must already hold a context.
	 */
	private SharedPreferences prefs = HiSceneOauth.getInstance().getContext()
			.getSharedPreferences("mysharedata", Context.MODE_PRIVATE);

	public String getString(String key) {
		String returnString = prefs.getString(key, "");
		return returnString;
	}

	public void putString2(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void putJson(String key, JSONObject value) {
		// A null value leaves any stored entry unchanged.
		if(value!=null){
			String json = "";
			try{
				json=value.toString();
			}catch(Exception e){
			}
			prefs.edit().putString(key, json).commit();
		}
	}
	
	public JSONObject getJson(String key) {
		// A missing key reads as "{}" and yields an empty object, while unparsable text such as ""
		// yields null.
		String string = prefs.getString(key, "{}");
		JSONObject jsonObject =null;
		try {
			 jsonObject = new JSONObject(string);
		} catch (Exception e) {
			jsonObject =null;
		}
		return jsonObject;
	}
}
