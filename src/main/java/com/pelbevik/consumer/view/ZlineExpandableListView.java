/*
 * ExpandableListView that measures tall enough for all of its shown group and child rows, so that
 * a ScrollView around it does the scrolling.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 嵌在ScrollView中的ExpandableListView, 展开全部行
 */
public class ZlineExpandableListView extends ExpandableListView {

	public ZlineExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the same AT_MOST approach as the plain list version; the shift keeps the size
		// within MeasureSpec's size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
