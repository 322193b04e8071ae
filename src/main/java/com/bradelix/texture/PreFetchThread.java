/*
 * Runs the prefetch request on its own thread, sending the API header map and reading the reply
 * with fastjson. Only a reply whose retCode is 0 is acted on; its "ids" value is treated as a
 * bracketed, comma-separated list. Sending the missing ids goes through RecoARFragment.mHandler,
 * so the download starts on that handler's thread rather than here. Only protocol and I/O
 * exceptions are caught; they are printed and the thread ends.
 */
package com.bradelix.texture;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradelix.data.CloudRecoResult;
import com.bradelix.net.HisceneApi;
import com.bradelix.utils.AppPaths;
import com.bradelix.utils.FileUtils2;
import com.bradelix.utils.HttpUtil2;
import com.bradelix.utils.SystemOut;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Fetches the prefetch list and optionally deletes stale local files. It then posts the missing
 * ids as message PreFetchs and writes one JSON file per instance.
 */
class PreFetchThread extends Thread {
	private final String url;
	private final boolean needSys;

	PreFetchThread(String url, boolean needSys) {
		this.url = url;
		this.needSys = needSys;
	}

	@Override
	public void run() {
		String result = null;
		try {
			result = HttpUtil2.requestWithHeaders(url, false, HisceneApi.getHeaderMap());

			JSONObject json = JSONObject.parseObject(result);
			if (json.getIntValue("retCode") == 0) {
				CloudRecoResult resultInfo = JSON.parseObject(result, CloudRecoResult.class);
				String ids = json.getString("ids");
				String[] localIds = null;
				if (needSys) {
					// The first and last characters are dropped before splitting, so "[a,b]"
					// becomes {"a","b"}. The second split at the next lines repeats this on the
					// same string for the missing-id check.
					localIds = ids.substring(1, ids.length() - 1).split(",");
					RecoARFragment.sysLocalRes(localIds);
				}
				String allIds = ids.substring(1, ids.length() - 1);
				localIds = allIds.split(",");

				// Returns null when every id already has a local index image, so msg.obj can be
				// null.
				allIds = RecoARFragment.getLocalNoExistIds(localIds);

				Message msg = new Message();
				// prefetch request, handled by RecoARFragment.mHandler
				msg.what = RecoARFragment.PreFetchs;
				msg.obj = allIds;
				RecoARFragment.mHandler.sendMessage(msg);

				int size = resultInfo.getInstances().size();
				for (int i = 0; i < size; i++) {
					String imagesId = resultInfo.getInstances().get(i).getMaterial().getId();
					// Ids that are not a single plain file name are skipped, so no JSON file is
					// written for them.
					if (!isSingleFileName(imagesId)) {
						continue;
					}
					// Wraps one instance in the same shape as a full reply, for example
					// {"instances":[{...}],"retCode":0}. onARTrackableResult can then read
					// instance 0 of the cached file as this target's data.
					String freshResult = "{" + "\"instances\":[" + JSON.toJSONString(resultInfo.getInstances().get(i)) + "],\"retCode\":0" + "}";
					FileUtils2.writeFile(AppPaths.getJsonPath(imagesId), freshResult);

				}

				SystemOut.println("pre---" + allIds);

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for a non-empty name that is not "." or "..", has no backslash and equals its own
	 * File.getName(). Any '/' therefore fails: "a/b" has the name "b".
	 */
	private static boolean isSingleFileName(String name) {
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('\\') < 0 && name.equals(new File(name).getName());
	}
}
