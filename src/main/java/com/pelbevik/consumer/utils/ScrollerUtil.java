/*
 * Scroller whose startScroll ignores the duration it is given and always uses mDuration, 1000 ms,
 * so every scroll it drives takes the same time.
 */
package com.pelbevik.consumer.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的Scroller, 用于放慢ViewPager的翻页
 */
public class ScrollerUtil extends Scroller {
	private int mDuration = 1000;

	public ScrollerUtil(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
