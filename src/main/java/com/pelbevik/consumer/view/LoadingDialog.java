/*
 * Untitled dialog on a transparent window, showing a rounded, translucent dark panel with a
 * spinner above a white message line. The panel is built in code with Utils.getCornerDrawable, and
 * setMsg fills in the text after construction.
 */
package com.pelbevik.consumer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevik.consumer.view.DialogPopWidget.utils.Utils;

/**
 * 加载框: 转圈加提示文字, 网络请求前后显示/关闭
 */
public class LoadingDialog extends Dialog {
	private TextView tv_msg;

	public LoadingDialog(Context context) {
		super(context);
		// This must come before setContentView, because window features can only be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are in dp scaled to px; e.g. density 3 gives a 15 px corner and 60 px padding.
		float corner = 5 * density;
		int padding = (int) (20 * density);

		LinearLayout ll_loading = new LinearLayout(context);
		ll_loading.setOrientation(LinearLayout.VERTICAL);
		ll_loading.setGravity(Gravity.CENTER);
		ll_loading.setPadding(padding, padding, padding, padding);
		ll_loading.setBackgroundDrawable(Utils.getCornerDrawable(Color.parseColor("#CC000000"),
				new float[] { corner, corner, corner, corner, corner, corner, corner, corner }));
		ll_loading.addView(new ProgressBar(context));
		tv_msg = new TextView(context);
		tv_msg.setTextColor(Color.WHITE);
		tv_msg.setPadding(0, (int) (10 * density), 0, 0);
		ll_loading.addView(tv_msg);
		setContentView(ll_loading);
		setCanceledOnTouchOutside(false);
	}

	public void setMsg(String msg) {
		tv_msg.setText(msg);
	}
}
