/*
 * Static bitmap helpers: decoding bytes at ARGB_8888, drawing a View off-screen into a bitmap of a
 * given size, and loading a drawable found by name through ResourceIdLookup.
 */
package com.bradelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

public class ImageUtil {

	/**
	 * Decodes JPEG or PNG bytes at full quality (ARGB_8888).
	 */
	public static Bitmap getBestBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Returns null when the bytes cannot be decoded; a null array throws at data.length.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Draws a view, laid out at width x height pixels, into a bitmap for a GL texture.
	 */
	public static Bitmap getArBitmap(Context context, View view, float width, float height) {
		// The casts truncate, so a width of 99.9 becomes 99 pixels; a size of zero or below makes
		// createBitmap throw.
		int w = (int) width;
		int h = (int) height;
		// Measure and layout must come before draw, or the view draws with zero size or with stale
		// bounds.
		view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Decodes the app's drawable of that name; null when there is none.
	 */
	public static Bitmap getBitmapByIdName(Context context, String name) {
		int id = ResourceIdLookup.getResourceId(context.getPackageName(), "drawable", name);
		// An id of 0 means no drawable of that name was found, so decoding is skipped.
		return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
	}
}
