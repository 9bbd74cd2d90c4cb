/*
 * RelativeLayout that reports height changes to a listener, passing true when the height shrank,
 * as when the soft keyboard opens, and false when it grew.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的RelativeLayout: 高度变小为弹出, 变大为收起
 */
public class InputMethodRelativeLayout extends RelativeLayout {
	private OnSizeChangedListenner onSizeChangedListenner;

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner onSizeChangedListenner) {
		this.onSizeChangedListenner = onSizeChangedListenner;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 首次布局(oldh为0)不算
		if (onSizeChangedListenner != null && oldh != 0 && h != oldh) {
			// For example, oldh 1200 and h 700 pass true along with the new size.
			onSizeChangedListenner.onSizeChange(h < oldh, w, h);
		}
	}

	public interface OnSizeChangedListenner {
		void onSizeChange(boolean flag, int w, int h);
	}
}
