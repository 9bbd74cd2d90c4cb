/*
 * ProgressDialog preset with a loading message that a touch outside the dialog cannot close.
 */
package com.pelbevik.consumer.view.DialogPopWidget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 普通加载框
 */
public class NormalLoadingDialog extends ProgressDialog {

	public NormalLoadingDialog(Context context) {
		super(context);
		setMessage("加载中...");
		setCanceledOnTouchOutside(false);
	}
}
