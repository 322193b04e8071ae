/*
 * Application subclass offering toast helpers in short and long duration, each taking either text
 * or a string resource id that is resolved through getString before display, plus a private check
 * of whether this package is marked debuggable.
 */
package com.pelbeza.andlib.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AndApplication extends Application{
	
	private boolean debug;
	
	public void onCreate() {
		super.onCreate();
	}
	
	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		showShortToast(getString(resId));
	}
	
	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showLongToast(int resId) {
		showLongToast(getString(resId));
	}
	
    /**
     * Reads this package's own ApplicationInfo flags; if the lookup throws NameNotFoundException
     * the trace is printed and the result stays false.
     */
    private boolean isDebugMode() {
    	boolean debug = false;
    	try {
    		PackageManager pm = getPackageManager();
    		PackageInfo info;
			info = pm.getPackageInfo(getPackageName(), 0);
			int flag = info.applicationInfo.flags;
	    	if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
	    		debug = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	return debug;
    }
}
