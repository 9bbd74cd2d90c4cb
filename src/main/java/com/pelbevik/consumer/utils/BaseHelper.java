/*
 * Two dialog helpers. showDialog builds and shows an alert with an icon, title and message, whose
 * confirm button only closes it. showProgress wraps ProgressDialog.show and returns the dialog, so
 * the caller can dismiss it later.
 */
package com.pelbevik.consumer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 支付用的对话框
 */
public class BaseHelper {

	public static void showDialog(Activity context, String title, String msg, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence msg,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, msg, indeterminate, cancelable);
	}
}
