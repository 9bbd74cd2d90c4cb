/*
 * ListView that measures tall enough to show every row instead of scrolling itself, for use inside
 * a ScrollView.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在ScrollView中的ListView, 展开全部行
 */
public class ExpandbleListView extends ListView {

	public ExpandbleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes ListView measure all of its rows, and the shift keeps
		// that size within MeasureSpec's size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
