/*
 * Turns one request's outcome and timing into a usage record and passes it to
 * UserInterfaceResponse.getUseInterfaceInfoBean. Both methods read the stored user_first_token,
 * format the start time, strip HttpServer.baseUrl from the url and add the current network status.
 * They differ only in where the error message and code come from.
 */
package com.pelbevik.consumer.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.utils.UserInterfaceResponse;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.NetWork;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ZlineStatUtils {

	public static void addWhenSuccess(Context context, String url,
			int statusCode, String result, long starttime, long endtime) {

		String errorMessage = HttpServer.getErrorMsg(result);
		int errorCode = HttpServer.getErrorCode(result);
		// A -1 from getErrorCode is replaced by the HTTP status, e.g. -1 with status 200 stores
		// 200.
		if (errorCode == -1) {
			errorCode = statusCode;
		}

		ZlineEditor editor = new ZlineEditor(context);
		String mobile = editor.getExtra("user_first_token", "");

		String usedTime = (endtime - starttime) + "";
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String requestTime = timeFormat.format(new Date(starttime));

		NetWork netWork = new NetWork(context);
		// replaceAll reads baseUrl as a regular expression and removes every match, leaving only
		// the rest of the url.
		url = url.replaceAll(HttpServer.baseUrl, "");
		UserInterfaceResponse.getUseInterfaceInfoBean(mobile, url, requestTime,
				netWork.getNetStatus(), Integer.valueOf(usedTime), errorMessage,
				errorCode, context);
	}

	public static void addWhenException(Context context, String url, Exception e,
			long starttime, long endtime) {

		StringWriter sw = new StringWriter();
		// The full stack trace becomes the error message, paired with the fixed code 606.
		e.printStackTrace(new PrintWriter(sw, true));
		String errorMessage = sw.toString();
		int errorCode = 606;

		ZlineEditor editor = new ZlineEditor(context);
		String mobile = editor.getExtra("user_first_token", "");

		String usedTime = (endtime - starttime) + "";
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String requestTime = timeFormat.format(new Date(starttime));

		NetWork netWork = new NetWork(context);
		url = url.replaceAll(HttpServer.baseUrl, "");
		UserInterfaceResponse.getUseInterfaceInfoBean(mobile, url, requestTime,
				netWork.getNetStatus(), Integer.valueOf(usedTime), errorMessage,
				errorCode, context);
	}

}
