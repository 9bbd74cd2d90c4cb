/*
 * A scroll view that passes every scroll change to a listener together with the content's total
 * scroll range and the visible height. Both sizes are read on the first scroll after construction
 * or reset() and then cached, with 0 meaning not yet read.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MineScrollView extends ScrollView {

	private MineScrollListener scrollListener;

	private int totalHeight;// 总高度
	private int viewHeight;// 可视区域高度

	public MineScrollView(Context context) {
		// The one-argument form goes through the two-argument constructor, which starts both
		// cached sizes at 0.
		this(context, null);
	}

	public MineScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		totalHeight = 0;
		viewHeight = 0;
	}

	public void setScrollListener(MineScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 滚动监听
		if (scrollListener != null) {
			// 总高度
			if (totalHeight == 0) {
				totalHeight = computeVerticalScrollRange();
			}
			// 可视区域高度
			if (viewHeight == 0) {
				viewHeight = getHeight();
			}
			scrollListener.onScrollChanged(l, t, oldl, oldt, totalHeight,
					viewHeight);
		}

	}
	
	public void reset(){
		// Clears the cached sizes so the next scroll reads them again, e.g. after the content
		// height changes.
		totalHeight = 0;
		viewHeight = 0;
	}

	// 自定义滚动监听的接口
	public interface MineScrollListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt,
				int totalHeight, int viewHeight);
	}
}
