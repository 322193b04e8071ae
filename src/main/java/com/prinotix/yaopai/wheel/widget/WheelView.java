/*
 * Draws adapter strings in rows around a highlighted centre band and turns finger drags into
 * changes of the current index. onTouchEvent accumulates the drag in scrollingOffset and trades
 * each half row for one step through setCurrentItem. onDraw then shifts the text by whatever
 * offset is left over. The requested height is visibleItems rows of itemHeight, and the band marks
 * the middle row. Listeners hear each step of a drag, one call per item passed.
 */
package com.prinotix.yaopai.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.prinotix.yaopai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：当前项在中间，上下各显示几项。手指上下拖动一项的高度就换一项。
 * 每次设置当前项（包括设成原来的项）都通知OnWheelChangedListener。
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable centerDrawable;
	/**
	 * Two and a half times the 16 sp text size, so 16 px text gives 40 px rows; both drawing and
	 * drag steps use this height.
	 */
	private final int itemHeight;
	private float lastY;
	/**
	 * Pixels the rows are shifted from rest; kept within half a row while dragging and zeroed on
	 * release.
	 */
	private float scrollingOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textSize * 2.5f);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		setBackgroundResource(R.drawable.wheel_bg);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getCurrentText() {
		return adapter == null ? null : adapter.getItem(currentItem);
	}

	/**
	 * 超出范围的位置取最近的一项；没有数据时不变
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamped: with 10 items, index 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize honours an exact or at-most height from the parent; otherwise the height is
		// rows times visibleItems, for example 5 × 40 = 200 px.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		// Descent plus ascent is negative, so subtracting half of it lowers the baseline and
		// centres the glyphs on each row's line.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		// One extra row above and below lets rows sliding in with the offset be drawn; with 5
		// visible, i runs from -3 to 3.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			// Indices below 0 or past the end are still passed to the adapter; only a null return
			// is skipped.
			String text = adapter.getItem(currentItem + i);
			if (text != null) {
				canvas.drawText(text, getWidth() / 2, centerY + i * itemHeight + scrollingOffset - textOffset, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖到半项高换上一项，向上拖换下一项
			while (scrollingOffset > itemHeight / 2 && currentItem > 0) {
				scrollingOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollingOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
				scrollingOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the first or last item the loops stop, so the offset is capped at half a row;
			// with 40 px rows, a 70 px pull at item 0 leaves 20.
			scrollingOffset = Math.max(-itemHeight / 2, Math.min(scrollingOffset, itemHeight / 2));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The partial shift is dropped without animation; the current item stays where the
			// drag left it.
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
