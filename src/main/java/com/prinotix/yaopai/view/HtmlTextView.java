/*
 * TextView that renders its text as HTML, showing null as empty and raw text in the layout editor,
 * and can resolve inline images through a local getter.
 */
package com.prinotix.yaopai.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class HtmlTextView extends TextView {

	public HtmlTextView(Context context) {
		super(context);
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null) {
			super.setText("", type);
		} else if (isInEditMode()) {
			super.setText(text.toString(), type);
		} else {
			// fromHtml works on a plain String, so any spans already on the incoming text are
			// dropped before parsing.
			super.setText(Html.fromHtml(text.toString()), type);
		}
	}
	
	
	public void setTextWithImages(CharSequence text) {
		if (text == null) {
			super.setText("");
		} else if (isInEditMode()) {
			super.setText(text.toString());
		} else {
			// This always uses the asset source type, and the third argument passes no tag
			// handler.
			super.setText(Html.fromHtml(text.toString(), new ImageGetter(0),null));
		}
	}

	/**
	 * 图片获取对象
	 */
	private class ImageGetter implements Html.ImageGetter {
		// 来自于资产文件的图片
		static final int SOURCE_TYPE_ASSET = 0;

		// 来自于文件系统的图片
		static final int SOURCE_TYPE_FILESYSTEM = 1;

		// 来自于网络的图片
		static final int SOURCE_TYPE_NETWORK = 2;

		private int sourceType = SOURCE_TYPE_ASSET;

		public ImageGetter(int sourceType) {
			this.sourceType = sourceType;
		}

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;

			switch (this.sourceType) {
				case SOURCE_TYPE_ASSET:
					// createFromPath treats source as a file path and returns null if nothing
					// decodes there.
					drawable = Drawable.createFromPath(source);
					break;

				case SOURCE_TYPE_FILESYSTEM:
					// Filesystem and network sources only log and return a null drawable.
					Log.d("HtmlTextView$ImageGetter.getDrawable(SOURCE_TYPE_FILESYSTEM)", "功能待构建");
					break;

				case SOURCE_TYPE_NETWORK:
					Log.d("HtmlTextView$ImageGetter.getDrawable(SOURCE_TYPE_NETWORK)", "功能待构建");
					break;

				default:
					break;
			}

			return drawable;
		}
	}

}
