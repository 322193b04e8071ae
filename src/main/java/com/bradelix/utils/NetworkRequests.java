/*
 * Sends authenticated multipart POSTs, built by HisceneApi and executed on HttpUtil2's client.
 * uploadImage posts the collection id with an optional image. On a 200 it returns the body and
 * stores the stm, S and N response headers back into HisceneApi as server timestamp, session sign
 * and nonce, so requests made afterwards carry the updated values. downloadPackage posts an
 * optional file, retType "package" and every key of a JSON object. On a 200 it streams the body to
 * recoDirPath plus name, then reports through ResultCallback.
 */
package com.bradelix.utils;

import com.bradelix.net.HiSceneOauth;
import com.bradelix.net.HisceneApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkRequests {
	@SuppressWarnings("unused")
	private static int lastStatusCode = -1;

	/*
	 * 将收藏夹ID与图片一起上传，返回响应内容、"404"或空字符串。
	 */
	public static String uploadImage(String url, byte[] image) {
		HttpClient httpClient = HttpUtil2.getHttpClient();
		HttpPost request = HisceneApi.createAuthPost(url);
		MultipartEntity params = HisceneApi.newRequestBody();
		params.addPart("collectionId",
				new StringBody(HiSceneOauth.getCollectionId(), ContentType.TEXT_PLAIN));
		// Without an image, only collectionId is sent.
		if (image != null && !"".equals(image)) {
			params.addPart("image", new ByteArrayBody(image, "temp.jpg"));
		}
		request.setEntity(params);
		HttpResponse response = null;
		try {
			// A failed execute leaves response null, which returns "" just below.
			response = httpClient.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String responseString = "";
		if (response == null) {
			return responseString;
		}
		if (200 == response.getStatusLine().getStatusCode()) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					responseString = EntityUtils.toString(entity, "utf-8");
					// The headers are stored in this order, so if one is missing, those before it
					// stay stored; the null header then throws and the catch discards the body
					// already read, returning "".
					String stm = response.getFirstHeader("stm").getValue();
					HisceneApi.setServerTimestamp(stm);
					String s = response.getFirstHeader("S").getValue();
					HisceneApi.setSessionSign(s);
					String nst = response.getFirstHeader("N").getValue();
					HisceneApi.setNonce(nst);
				} catch (Exception e) {
					responseString = "";
					e.printStackTrace();
				}
			}
		} else if (404 == response.getStatusLine().getStatusCode()) {
			responseString = "404";
		}
		return responseString;
	}

	public static void downloadPackage(String url, String file, String name,
			JSONObject json, ResultCallback cb) {
		// This outer try only rethrows failures while building the request, such as a
		// JSONException from json.getString; cb is not called for those.
		try {
			HttpClient httpClient = HttpUtil2.getHttpClient();
			HttpPost request = HisceneApi.createAuthPost(url);
			MultipartEntity params = HisceneApi.newRequestBody();
			if (file != null) {
				params.addPart("file", new FileBody(new File(file)));
			}
			params.addPart("retType", new StringBody("package", ContentType.TEXT_PLAIN));
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = json.getString(key);
				// Every JSON value is sent as its own text part named by its key.
				params.addPart(key, new StringBody(value, ContentType.TEXT_PLAIN));
			}
			request.setEntity(params);
			HttpResponse response = null;
			try {
				response = httpClient.execute(request);
				if (200 == response.getStatusLine().getStatusCode()) {
					// name is appended straight onto recoDirPath, and an existing file with that
					// name is overwritten.
					String path = AppPaths.recoDirPath + name;
					File zip = new File(path);
					FileOutputStream out = new FileOutputStream(zip);
					InputStream is = response.getEntity().getContent();
					try {
						byte[] temp = new byte[1024];
						int i = 0;
						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						while ((i = is.read(temp)) != -1) {
							out.write(temp, 0, i);
						}
						out.flush();
					} finally {
						out.close();
						is.close();
					}
					if (cb != null) {
						// No path is passed back; the caller already knows it from name.
						cb.onSuccess(null);
					}
				} else {
					if (cb != null) {
						// Any status other than 200 writes nothing and reports failure.
						cb.onFail(null);
					}
				}
			} catch (Exception e) {
				// A failure while executing or copying lands here, and part of the file may
				// already be on disk.
				if (cb != null) {
					cb.onFail(null);
				}
				e.printStackTrace();
			}
		} catch (Throwable t) {
			// checked exceptions such as JSONException pass on unchanged
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
