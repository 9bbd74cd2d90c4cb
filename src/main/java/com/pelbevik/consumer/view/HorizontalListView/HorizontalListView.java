/*
 * Horizontal adapter view that creates every adapter item as a child on the first layout and
 * places them side by side, shifted left by the scroll offset. The user scrolls it by dragging.
 * Setting an adapter or a data change clears the children and the offset, so the next layout
 * rebuilds all rows. onLayout records maxOffsetX, which onTouchEvent uses to clamp the drag, and
 * taps that never became a drag are turned into item clicks.
 */
package com.pelbevik.consumer.view.HorizontalListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表: 子项从左到右排开, 左右拖动滚动, 点击回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int offsetX;		// 已滚动的距离
	/**
	 * Total content width minus the view's width, never below 0; it is recomputed on every layout.
	 */
	private int maxOffsetX;
	private float downX, lastX;
	private boolean isDragging;
	private int touchSlop;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter stops its changes from resetting this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
	}

	private void reset() {
		// The old children are dropped; onLayout rebuilds them because the child count is then
		// zero.
		removeAllViewsInLayout();
		offsetX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// All items are created at once with no view recycling, so the work grows with the
		// adapter's size.
		if (getChildCount() == 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int height = bottom - top;
		// Children start left of the view by the scroll offset; e.g. offsetX 50 puts the first
		// child at x = -50.
		int x = -offsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// x + offsetX is the total content width; e.g. content 800 px wide in a 300 px view gives
		// maxOffsetX 500.
		maxOffsetX = Math.max(0, x + offsetX - (right - left));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Until the finger moves past the touch slop, the gesture counts as a tap; once
			// dragging starts, the parent is told not to intercept.
			if (!isDragging && Math.abs(event.getX() - downX) > touchSlop) {
				isDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (isDragging) {
				// A leftward finger move raises offsetX, clamped to 0..maxOffsetX; e.g. lastX 200
				// and x 180 add 20.
				offsetX = Math.max(0, Math.min(maxOffsetX, offsetX + (int) (lastX - event.getX())));
				requestLayout();
			}
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (!isDragging) {
				// 点击: 找到手指下的子项
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child bounds and event.getX() are both in this view's coordinates, so the
					// hit test already accounts for the scroll.
					if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			break;
		}
		// Consuming every event keeps MOVE and UP coming to this view for the whole gesture.
		return true;
	}
}
