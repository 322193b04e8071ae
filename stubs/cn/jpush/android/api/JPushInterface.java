package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush SDK's entry point. No push service is reached: it records whether it was
 * initialised and the alias and tags the app registered.
 */
public class JPushInterface {

	public static boolean initialized;
	public static String alias;
	public static Set<String> tags;

	/**
	 * Ignored here, while the real SDK turns its debug logging on or off.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
