/*
 * Lays children out in rows from left to right, wrapping to a new row when the next child would
 * run past the inner width. onMeasure and onLayout repeat the same wrapping walk, so change both
 * together or the measured height and the placement will disagree. The spacing setters request a
 * new layout pass.
 */
package com.pelbevik.consumer.view.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局: 子View从左到右排列, 一行放不下时换行
 */
public class FlowLayout extends ViewGroup {
	private int horizontalSpacing;
	private int verticalSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		requestLayout();
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is taken from the spec whatever its mode, and maxX is that width minus the
		// horizontal padding.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxX = width - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test keeps a child wider than the row on a row of its own instead of
			// wrapping before it again; e.g. with maxX 100 and x 70, a 40-wide child wraps.
			if (x > 0 && x + child.getMeasuredWidth() > maxX) {
				// 换行
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			// Horizontal spacing is added after every child, including the last one in a row.
			x += child.getMeasuredWidth() + horizontalSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// rowHeight is the height of the last row, which y does not yet include.
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This uses the same wrap rule as onMeasure, measured against the width of the laid-out
		// bounds.
		int maxX = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxX) {
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
