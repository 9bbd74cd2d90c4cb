/*
 * Builds rounded-rectangle backgrounds with GradientDrawable, plus a pressed/normal
 * StateListDrawable for dialog buttons. The bordered overload and getBtnSelector both go through
 * the plain getCornerDrawable, so each drawable they return is a fresh GradientDrawable. The
 * selector rounds only corners on the bottom edge.
 */
package com.pelbevik.consumer.view.DialogPopWidget.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

/**
 * 对话框背景工具: 圆角背景和按钮按下效果
 */
public class Utils {

	/**
	 * @param radii 8个值: 左上, 右上, 右下, 左下各两个(px)
	 */
	public static Drawable getCornerDrawable(int color, float[] radii) {
		// A new drawable is made on every call, so changing the color or stroke of one result
		// leaves earlier results untouched.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadii(radii);
		return drawable;
	}

	/**
	 * 带边框的圆角背景, strokeWidth为px
	 */
	public static Drawable getCornerDrawable(int color, float[] radii, int strokeWidth, int strokeColor) {
		// The cast holds because the two-argument overload always returns a GradientDrawable.
		GradientDrawable drawable = (GradientDrawable) getCornerDrawable(color, radii);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	/**
	 * 按钮背景(按下/正常), 圆角在底部
	 * @param cornerRadius_DP 圆角dp
	 * @param postion 0 左按钮(左下圆角), 1 右按钮(右下圆角), -1 单个按钮(底部两角)
	 */
	public static StateListDrawable getBtnSelector(DisplayMetrics dm, float cornerRadius_DP, int normalColor, int pressColor, int postion) {
		// Converts dp to px; for example, 5 dp at density 2.0 gives r = 10 px.
		float r = cornerRadius_DP * dm.density;
		float[] radii;
		if (postion == 0) {
			// For the left button only the last pair, which is bottom-left, is rounded.
			radii = new float[] { 0, 0, 0, 0, 0, 0, r, r };
		} else if (postion == 1) {
			radii = new float[] { 0, 0, 0, 0, r, r, 0, 0 };
		} else {
			// Any postion other than 0 or 1, not only -1, rounds both bottom corners.
			radii = new float[] { 0, 0, 0, 0, r, r, r, r };
		}
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, getCornerDrawable(pressColor, radii));
		// The empty state set matches every state, so it must be added after the pressed one,
		// because StateListDrawable uses the first state that matches.
		selector.addState(new int[] {}, getCornerDrawable(normalColor, radii));
		return selector;
	}
}
