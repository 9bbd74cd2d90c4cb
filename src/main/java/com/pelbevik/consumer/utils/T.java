/*
 * Toast shortcuts for a short, long or caller-chosen duration. Each one is built and shown at once
 * with the given context and message.
 */
package com.pelbevik.consumer.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class T {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void show(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
