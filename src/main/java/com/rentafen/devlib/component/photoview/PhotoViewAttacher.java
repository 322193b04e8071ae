/*
 * Builds the displayed transform as baseMatrix followed by suppMatrix, composed into drawMatrix
 * and set on the view by applyMatrix after every gesture. Pinch, scroll and double-tap handlers
 * all change suppMatrix alone. applyMatrix then adds a translation that keeps the image placed
 * within the view. getScale reads only suppMatrix, so 1 means the fitted size and MAX_SCALE caps
 * zoom relative to it. update discards the user transform, so any image or size change returns to
 * the fitted view.
 */
package com.rentafen.devlib.component.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 让ImageView可以双指缩放、拖动、双击放大还原，单击图片时通知OnPhotoTapListener。
 * 图片先居中完整显示（baseMatrix），用户的缩放平移记在suppMatrix里。
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch matrix shared by getDisplayRect and applyMatrix, holding base then supp; applyMatrix
	 * hands it to the view.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnPhotoTapListener photoTapListener;

	public interface OnPhotoTapListener {
		/**
		 * @param x 点击处在图片宽度上的比例（0到1）
		 * @param y 点击处在图片高度上的比例（0到1）
		 */
		void onPhotoTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// The factor is clamped to keep the scale between 1 and MAX_SCALE; at scale 2.5, a
				// pinch factor of 1.5 is cut to 1.2, and the lower bound is 0.4.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Skipped during a pinch so two fingers do not also pan.
				if (!scaleDetector.isInProgress()) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// When zoomed in, returns to scale 1; otherwise jumps to MAX_SCALE. From scale 1
				// the factor is 3, and from 2 it is 0.5.
				float factor = scale > 1f ? 1f / scale : MAX_SCALE / scale;
				suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				// Taps outside the drawn image, such as on letterbox bars, are ignored.
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 放大时由自己拖动，未放大时让外层（如ViewPager）可以翻页
		if (v.getParent() != null) {
			// Checked on every event, so a zoom made mid-gesture changes the parent's permission
			// from the next event on.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * 图片或视图大小变了：重新居中完整显示
	 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int w = imageView.getWidth(), h = imageView.getHeight();
		baseMatrix.reset();
		// Without a drawable, a view size or an intrinsic size, the base stays identity.
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h),
					Matrix.ScaleToFit.CENTER);
		}
		suppMatrix.reset();
		applyMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Reads only the x scale; every postScale here is uniform, so the y scale is the same.
		return values[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		drawMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * 不让图片边缘离开视图：比视图小的一边居中，大的一边贴边
	 */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int w = imageView.getWidth(), h = imageView.getHeight();
			// The correction is added to suppMatrix itself, so it carries into later gestures.
			suppMatrix.postTranslate(offset(rect.left, rect.right, w), offset(rect.top, rect.bottom, h));
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		imageView.setImageMatrix(drawMatrix);
	}

	private static float offset(float start, float end, int size) {
		// Not larger than the view on this axis, so it is centred: a span of 0..200 in 400 gives
		// 100.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		// Larger than the view: a gap on the leading side is closed first, then one on the
		// trailing side; a span of -50..350 in 400 gives 50.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
