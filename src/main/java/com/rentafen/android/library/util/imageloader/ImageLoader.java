/*
 * Wraps one AQuery instance, sending http URLs to its network load and any other string to a file
 * load.
 */
package com.rentafen.android.library.util.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;

/**
 * 把网络图片或本地文件载入ImageView，载入前和失败时显示默认图。下载与内存、文件缓存由AQuery完成。
 */
public class ImageLoader {
	private final AQuery aq;

	/**
	 * @param memFraction 可用内存中给缓存图片的比例
	 */
	public ImageLoader(Context context, float memFraction) {
		aq = new AQuery(context);
		// 每像素4字节
		BitmapAjaxCallback.setMaxPixelLimit((int) (Runtime.getRuntime().maxMemory() * memFraction / 4));
	}

	public void loadImage(ImageView imageView, String url, int defaultResId) {
		// A null or empty URL shows the default image and starts no load.
		if (url == null || url.length() == 0) {
			imageView.setImageResource(defaultResId);
			return;
		}
		if (url.startsWith("http")) {
			aq.id(imageView).image(url, true, true, 0, defaultResId);
		} else {
			aq.id(imageView).image(new File(url), 0);
		}
		// 还没从缓存取到时先显示默认图
		if (imageView.getDrawable() == null) {
			imageView.setImageResource(defaultResId);
		}
	}
}
