/*
 * Bottom sheet dialog whose layout callers fill in before show. The constructor sets up a
 * borderless, dimmed window, inflates the layout at full screen width and prepares four 350 ms
 * animations. show pins the window to the bottom, slides the content up and shrinks the optional
 * background view. dismiss runs the reverse and closes the window through superDismiss only when
 * the slide-down ends. isAnim blocks the back key while that slide-down runs. clearAnim followed
 * by superDismiss lets callers close the dialog at once, without the animation.
 */
package com.pelbevik.consumer.view.DialogPopWidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.pelbevik.consumer.R;

/**
 * 商品属性(规格/口味/数量)选择框, 从底部弹出。构造时即设置布局,
 * 调用者在show()之前通过getWindow().getDecorView()查找其中的控件并填充内容。
 */
public class ProductAttrSelectDialog extends Dialog {
	private Context context;
	private LinearLayout ll_top;
	private TranslateAnimation show_from_bottom;
	private TranslateAnimation hide_to_bottom;
	private ScaleAnimation windwo_zoom_in;
	private ScaleAnimation windwo_zoom_out;
	private DisplayMetrics dm;
	private View animateView;
	private boolean isAnim;

	public ProductAttrSelectDialog(Context context, View animateView) {
		super(context);
		// Must come before initViews, because requestWindowFeature fails after setContentView.
		setDialogTheme();
		this.context = context;
		this.animateView = animateView;
		initViews();
		// Y moves from 1 to 0 of the view's own height, so the content starts one full height
		// lower and rises into place.
		show_from_bottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		show_from_bottom.setDuration(350);
		// fillAfter keeps the final position after the animation ends; otherwise the view would
		// jump back.
		show_from_bottom.setFillAfter(true);

		hide_to_bottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		hide_to_bottom.setDuration(350);
		hide_to_bottom.setFillAfter(true);

		// 背后的界面在对话框打开时缩小到0.9
		windwo_zoom_in = new ScaleAnimation(1, 0.9f, 1, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		windwo_zoom_in.setDuration(350);
		windwo_zoom_in.setFillAfter(true);
		// Scales the background view back from 0.9 to full size around its centre, undoing
		// windwo_zoom_in.
		windwo_zoom_out = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		windwo_zoom_out.setDuration(350);
		windwo_zoom_out.setFillAfter(true);
	}

	//设置无边框
	private void setDialogTheme() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void initViews() {
		dm = context.getResources().getDisplayMetrics();
		ll_top = new LinearLayout(context);
		ll_top.setGravity(Gravity.CENTER);
		View inflate = View.inflate(context, R.layout.dialog_product_attr_select, null);
		// The content is exactly as wide as the screen in pixels.
		ll_top.addView(inflate, new LinearLayout.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(ll_top, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置对话框点击外部关闭
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void show() {
		// Set on every show, so the window sits at the bottom centre before it appears.
		getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		ll_top.startAnimation(show_from_bottom);
		if (animateView != null) {
			// animateView may be null, and then only the sheet itself is animated.
			animateView.startAnimation(windwo_zoom_in);
		}
		super.show();
	}

	@Override
	public void dismiss() {
		// super.dismiss is not called here, so the window stays until hide_to_bottom finishes.
		ll_top.startAnimation(hide_to_bottom);
		if (animateView != null) {
			animateView.startAnimation(windwo_zoom_out);
		}
		// Setting the listener replaces any one from an earlier dismiss, so only one superDismiss
		// is ever attached.
		hide_to_bottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnim = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnim = false;
				superDismiss(); // 动画结束后，取消Dialog显示
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored while the slide-down runs, so a second dismiss cannot restart
		// it.
		if (!isAnim) {
			super.onBackPressed();
		}
	}

	/**
	 * 去掉对话框和背后界面上的动画(直接关闭前调用)
	 */
	public void clearAnim() {
		// Clearing the animations also drops their fill-after state, so the background view draws
		// at full size again.
		ll_top.clearAnimation();
		if (animateView != null) {
			animateView.clearAnimation();
		}
	}

	/**
	 * Closes the window at once and skips the exit animation; the hide listener calls it, and
	 * callers may call it after clearAnim.
	 */
	public void superDismiss() {
		super.dismiss();
	}
}
