/*
 * Vertical picker that draws the current item in the middle band, with its neighbours above and
 * below, and changes the current item as the user drags. Dragging builds up a pixel offset. Each
 * full item height of travel moves the current item by one through setCurrentItem, which clamps
 * the index and notifies listeners. The leftover offset shifts the drawn text, and the offset is
 * cleared on setAdapter and when the finger lifts.
 */
package com.pelbevik.consumer.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器: 上下拖动切换当前项, 当前项居中显示
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	/**
	 * Number of rows shown; the measured height is itemHeight times this.
	 */
	private int visibleItems = 5;
	private int currentItem;
	private int itemHeight;
	/**
	 * Pixel shift of the drawn text; onTouchEvent keeps its size below one itemHeight.
	 */
	private int scrollingOffset;
	private float lastTouchY;
	private Paint itemPaint;
	private Paint linePaint;
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		// The text size uses scaledDensity, so it follows the user's font scale.
		itemPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#DCDCDC"));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 当前项改变时通知监听者
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamps the index into range; e.g. 7 with 5 items becomes 4.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		// Listeners run only on a real change, and each receives the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, (int) itemPaint.measureText(adapter.getItem(i)));
			}
		}
		// One itemHeight is added as extra width beyond the widest text and the padding.
		width += getPaddingLeft() + getPaddingRight() + itemHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		// 选中区域的上下分隔线
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null) {
			return;
		}
		// Shifts the baseline so the text is centred vertically in its slot.
		float textOffset = -(itemPaint.descent() + itemPaint.ascent()) / 2;
		// One extra item is drawn on each side so rows scrolled partly into view are filled; e.g.
		// 5 visible items give i from -3 to 3.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			itemPaint.setColor(i == 0 ? Color.parseColor("#383838") : Color.parseColor("#AAAAAA"));
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, centerY + i * itemHeight + scrollingOffset + textOffset, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += (int) (event.getY() - lastTouchY);
			lastTouchY = event.getY();
			// 每拖过一行换一项, 向下拖回到前面的项
			int step = scrollingOffset / itemHeight;
			if (step != 0) {
				scrollingOffset -= step * itemHeight;
				setCurrentItem(currentItem - step);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing snaps the text back onto the current item without animation.
			scrollingOffset = 0;
			break;
		}
		invalidate();
		return true;
	}
}
