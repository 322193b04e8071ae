/*
 * Forwards image and size changes to a PhotoViewAttacher, which recomputes its base matrix and
 * resets any zoom.
 */
package com.rentafen.devlib.component.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的ImageView，手势由PhotoViewAttacher处理
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created after super returns; the attacher sets the MATRIX scale type and installs itself
		// as the touch listener.
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时attacher还没建
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The attacher needs the laid-out size, so any earlier update made at zero size is redone
		// here.
		attacher.update();
	}
}
