/*
 * Holds the SDK's setup as a singleton: init records the application context, key and secret,
 * derives appName, creates the preference store and score table, and then starts auth. The
 * OauthModel sits in a static field set from outside through setOauthModel, and HisceneApi reads
 * the key and secret through the package-private getters to sign requests. init must come before
 * any signed call, since until then the key, secret and stores are null.
 */
package com.bradelix.net;

import android.content.Context;

import com.bradelix.data.OauthModel;
import com.bradelix.oauth.OauthUtil;
import com.bradelix.utils.PreferenceStore;
import com.bradelix.utils.db.ScoreTableServer;

import java.util.HashMap;

/**
 * The SDK's licence: init takes the app key and secret and submits them to the cloud's auth. Only
 * a granted auth sets the model whose apis every cloud call uses. The app key also names the
 * app's target collection on the cloud.
 */
public class HiSceneOauth {
	private static HiSceneOauth instance;
	private static OauthModel oauthModel;
	/**
	 * "hs" is used until init derives a name from the package.
	 */
	private static String appName = "hs";
	/**
	 * When set, recognition uses this address instead of the model's.
	 */
	public static String recognizeUrl;

	private Context context;
	private String appKey;
	private String appSecret;
	private PreferenceStore jsonStorage;
	private ScoreTableServer scoreTable;
	private final HashMap<String, Integer> statistics = new HashMap<String, Integer>();

	public static synchronized HiSceneOauth getInstance() {
		if (instance == null) {
			instance = new HiSceneOauth();
		}
		return instance;
	}

	public void init(Context context, String appKey, String appSecret) {
		// Keeping the application context rather than the caller's stops the singleton from
		// holding on to an activity.
		this.context = context.getApplicationContext();
		this.appKey = appKey;
		this.appSecret = appSecret;
		String pkg = this.context.getPackageName();
		// Takes the last segment of the package name: "com.example.demo" gives "demo"; a name with
		// no dot is kept whole, as lastIndexOf returns -1.
		appName = pkg.substring(pkg.lastIndexOf('.') + 1);
		jsonStorage = new PreferenceStore();
		scoreTable = new ScoreTableServer(this.context);
		// Runs last, after the key and secret are stored, because the request sends them.
		submitAuth();
	}

	public void submitAuth() {
		new OauthUtil().requestOauth(appKey, appSecret);
	}

	public static OauthModel getOauthModel() {
		return oauthModel;
	}

	public static void setOauthModel(OauthModel model) {
		oauthModel = model;
	}

	public static String getAuthToken() {
		// Before any model is set the token is an empty string rather than null.
		return oauthModel == null ? "" : oauthModel.getToken();
	}

	public static String getAppName() {
		return appName;
	}

	public static String getCollectionId() {
		return getInstance().appKey;
	}

	/**
	 * Package-private, so only classes of this package, such as the request signer, can read the
	 * key and secret.
	 */
	String getAppKey() {
		return appKey;
	}

	String getAppSecret() {
		return appSecret;
	}

	public Context getContext() {
		return context;
	}

	public PreferenceStore getJsonStorage() {
		return jsonStorage;
	}

	public ScoreTableServer getScoreTable() {
		return scoreTable;
	}

	/**
	 * Counts the calls of each SDK feature.
	 */
	public synchronized void incrementStatistic(String name) {
		Integer n = statistics.get(name);
		// The first call for a name stores 1; each later call adds one.
		statistics.put(name, n == null ? 1 : n + 1);
	}
}
