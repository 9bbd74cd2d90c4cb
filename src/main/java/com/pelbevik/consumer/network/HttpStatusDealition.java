/*
 * Turns a numeric server status into feedback on the given Context. Both static methods switch on
 * the same codes. -20 shows a fixed toast, and -10 clears Global.LAND_STATUS and opens
 * LogInActivity. For -4 and -1, each shows the message HttpServer extracts from the JSON.
 * statusDealer extracts it with getFailedMsg, warns about the timeout first and ignores other
 * codes. errorCodeDealer uses getErrorMsg, opens login without a toast and toasts the extracted
 * message for any other code.
 */
package com.pelbevik.consumer.network;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelbevik.consumer.activity.LogInActivity;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.utils.Assert;

import org.json.JSONObject;

public class HttpStatusDealition {
	
	/**
	 * 针对返回状态进行处理
	 * 
	 * @param context
	 * @param errorCode
	 * @param json
	 */
	public static void statusDealer(Context context, int errorCode, JSONObject json) {
		switch (errorCode) {
		
		case -20:
			Toast.makeText(context, "该商家不存在", Toast.LENGTH_SHORT).show();
			break;
			
		case -10:
			Global.LAND_STATUS = 0;
			Toast.makeText(context, "登录时效超时，请重新登录", Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(context, LogInActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such
			// as an application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;

		case -4:
			// A null json skips the toast entirely, so -4 or -1 without a body gives no feedback.
			if (json != null) {
				String errorMessage = HttpServer.getFailedMsg(json.toString());
				// 错误信息不为空是提示
				if (Assert.stringAssert(errorMessage, null)) {
					Toast.makeText(context, errorMessage,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		case -1:
			if (json != null) {			
				String errorMessage = HttpServer.getFailedMsg(json.toString());
				// 错误信息不为空是提示
				if (Assert.stringAssert(errorMessage, null)) {
					Toast.makeText(context, errorMessage,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 针对服务器返回错误码进行处理
	 * 
	 * @param context
	 * @param errorCode
	 * @param json
	 */
	public static void errorCodeDealer(Context context, int errorCode,
			JSONObject json) {
		switch (errorCode) {
		
		case -20:
			Toast.makeText(context, "该商家不存在", Toast.LENGTH_SHORT).show();
			break;
			/**
			 * 登录超时, 重新登录
			 */
		case -10:
			Global.LAND_STATUS = 0;
			Intent intent = new Intent(context, LogInActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;

		case -4:
			if (json != null) {
				String errorMessage = HttpServer.getErrorMsg(json.toString());
				// 错误信息不为空是提示
				if (Assert.stringAssert(errorMessage, null)) {
					Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case -1:
			if (json != null) {
				String errorMessage = HttpServer.getErrorMsg(json.toString());
				// 错误信息不为空是提示
				if (Assert.stringAssert(errorMessage, null)) {
					Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			// Codes not matched above, such as 0 or -2, still reach the user as a toast of the
			// server's error text.
			Toast.makeText(context, HttpServer.getErrorMsg(json.toString()), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	

}
