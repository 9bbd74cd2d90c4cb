/*
 * Adds only a constructor to ScrollerUtil, so every startScroll runs for ScrollerUtil's fixed
 * duration.
 */
package com.pelbevik.consumer.view.Banner;

import android.content.Context;
import android.view.animation.Interpolator;

import com.pelbevik.consumer.utils.ScrollerUtil;

/**
 * 固定速度的Scroller, 控制轮播翻页的时长(同首页轮播的ScrollerUtil)
 */
public class FixedSpeedScroller extends ScrollerUtil {

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
}
