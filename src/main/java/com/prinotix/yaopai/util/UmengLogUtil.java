/*
 * Counts one analytics event under the given id, using the application as context.
 */
package com.prinotix.yaopai.util;

import com.prinotix.yaopai.YaopaiApp;
import com.umeng.analytics.MobclickAgent;

public class UmengLogUtil {

	/** 统计事件 */
	public static void sendLog(String eventId) {
		MobclickAgent.onEvent(YaopaiApp.getInstance(), eventId);
	}
}
