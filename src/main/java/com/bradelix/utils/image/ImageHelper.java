/*
 * Keeps one process-wide cache of bitmaps keyed by URL; loadImage starts a thread that downloads
 * the URL, decodes it and stores the bitmap only when the reply is 200 and the bytes decode.
 */
package com.bradelix.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.bradelix.utils.HttpUtil2;
import com.bradelix.utils.ImageUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Preloads the image resources of recognised targets into a memory cache, off the UI thread.
 */
public class ImageHelper {
	private static ImageHelper instance;
	/**
	 * Size counts entries, since sizeOf is not overridden, so it holds eight bitmaps whatever
	 * their byte size.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8);

	public static synchronized ImageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ImageHelper();
		}
		return instance;
	}

	public void loadImage(final String url) {
		// The check only sees finished downloads, so calls made while one is still running each
		// start their own thread.
		if (url == null || cache.get(url) != null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					HttpResponse response = HttpUtil2.getHttpClient().execute(new HttpGet(url));
					// Any other status is dropped without a retry or a cache entry.
					if (response.getStatusLine().getStatusCode() == 200) {
						byte[] data = EntityUtils.toByteArray(response.getEntity());
						Bitmap bitmap = ImageUtil.getBestBitmap(data);
						// Undecodable bytes give null, which is not cached, so a later call tries
						// again.
						if (bitmap != null) {
							cache.put(url, bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
