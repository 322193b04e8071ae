/*
 * Runs the auth request on the AsyncTask background thread; AsyncTask hands the returned model, or
 * null, to onPostExecute, which subclasses can override.
 */
package com.bradelix.oauth;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.bradelix.data.OauthModel;
import com.bradelix.net.HisceneApi;
import com.bradelix.utils.HttpUtil2;

import java.util.HashMap;

/**
 * Posts the app key and secret to the cloud's auth address; the result is the OauthModel of its
 * reply, or null when there is no readable reply.
 */
public abstract class OauthRequestTask extends AsyncTask<String, Void, Object> {

	@Override
	protected Object doInBackground(String... keys) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Expects at least the key and then the secret; fewer arguments throw before the try is
		// reached.
		params.put("appkey", keys[0]);
		params.put("appsecret", keys[1]);
		try {
			return JSON.parseObject(HttpUtil2.request(HisceneApi.getAuthUrl(), params), OauthModel.class);
		} catch (Exception e) {
			// Network and parse failures both end in null rather than an exception.
			e.printStackTrace();
			return null;
		}
	}
}
