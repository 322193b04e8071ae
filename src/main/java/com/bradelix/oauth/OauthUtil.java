/*
 * Gets an OAuth result from an app key and secret and caches it for HiSceneOauth. requestOauth
 * runs an OauthRequestTask, and its result goes to handler as a success or error message. On
 * success the model is stored as JSON under the auth URL key with a "lastOAuth" timestamp and set
 * as the current model. On error, after a 1000 ms delay, HiSceneOauth resubmits only when a stored
 * result exists. startExpireReport keeps params in a field that OauthUtil$4 also reads, and posts
 * them to the stored expire_uri on a background thread.
 */
package com.bradelix.oauth;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.bradelix.data.OauthModel;
import com.bradelix.net.HiSceneOauth;
import com.bradelix.net.HisceneApi;
import com.bradelix.utils.HttpUtil2;
import com.bradelix.utils.PreferenceStore;
import com.bradelix.utils.SystemOut;

import java.util.HashMap;

public class OauthUtil {
    /**
     * Set by startExpireReport and read later by OauthUtil$4 threads, so they send whichever map
     * was stored last.
     */
    HashMap<String, String> params;

	/**
	 * Message codes for handler; they must stay distinct because handleMessage switches on them.
	 */
	private final int msgSuccess = 1;
	private final int msgError = 2;

	// Caches a successful OAuth result; on error, resubmits only if a cached result exists
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgSuccess:
				SystemOut.printForCheck("OauthSuccess");
        		OauthModel oauthModel = (OauthModel) msg.obj;
        		long timeNow = System.currentTimeMillis();
        		
        		PreferenceStore ps = HiSceneOauth.getInstance().getJsonStorage();
        		ps.putString2(HisceneApi.getAuthUrl(), JSON.toJSONString(oauthModel));
        		ps.putString2("lastOAuth", String.valueOf(timeNow));
        		saveModel(oauthModel);
				break;
			case msgError:
        		SystemOut.printForCheck("OauthError");
        		String ret = HiSceneOauth.getInstance().getJsonStorage().getString(HisceneApi.getAuthUrl());
        		if (ret != null && !"".equals(ret)) {
        			HiSceneOauth.getInstance().submitAuth();
        		}
				break;
			default:
				break;
			}
		}
	};
	
	private void saveModel(OauthModel om) {
		if (om != null) {
			HiSceneOauth.setOauthModel(om);
		}
	}
	
    public void requestOauth(String appkey, String appsecret) {
    	OauthRequestTask ort = new OauthRequestTask() {
			protected void doPostExecute(Object result) {
				OauthModel oauthModel = (OauthModel) result;
				// Any retCode other than "0", including null, counts as failure and schedules the
				// error message after 1000 ms.
				if (!"0".equals(oauthModel.getRetCode())) {
					handler.sendEmptyMessageDelayed(msgError, 1000);
					return;
				}
				
				if (oauthModel != null) {
					Message msg = handler.obtainMessage();
					msg.obj = oauthModel;
					msg.what = msgSuccess;
					handler.sendMessage(msg);
				}
			}

			protected void doExecuteError(String messsage) {
				handler.sendEmptyMessageDelayed(msgError, 1000);
			}

			@Override
			protected void onPostExecute(Object result) {
				// A null task result is handled the same way as a failed request.
				if (result != null) {
					doPostExecute(result);
				} else {
					doExecuteError("");
				}
			}
		};
		ort.execute(appkey, appsecret);
    }

	public void startExpireReport(HashMap<String, String> params) {
        this.params = params;
        // Without a non-empty stored expire_uri nothing is sent, but params is still kept for
        // later readers.
        final String expireUri = HiSceneOauth.getInstance().getJsonStorage().getString("expire_uri");
        if (expireUri != null && expireUri.length() > 0) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        HttpUtil2.request(expireUri, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
}
