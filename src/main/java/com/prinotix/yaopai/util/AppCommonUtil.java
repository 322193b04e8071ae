/*
 * Small app-wide helpers: a checksum of the installed code, and dp-to-pixel and density lookups
 * from the display metrics.
 */
package com.prinotix.yaopai.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.prinotix.yaopai.YaopaiApp;

import java.util.zip.ZipFile;

public class AppCommonUtil {

	/** CRC of the installed package's classes.dex; 0 when it cannot be read. */
	public static long getCRC(Context context) {
		// Falls back to the application instance, so a null context is accepted.
		if (context == null) {
			context = YaopaiApp.getInstance();
		}
		try {
			ZipFile zipFile = new ZipFile(context.getPackageCodePath());
			long crc = zipFile.getEntry("classes.dex").getCrc();
			zipFile.close();
			return crc;
		} catch (Exception e) {
			// A missing classes.dex entry also ends here, since getEntry then returns null.
			return 0;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getDensityDpi(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}
}
