// Stand-in for the Alipay SDK (a billing service): pay answers unpaid (user cancelled) unless a test switched it to paid.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static boolean paid = false;

	public AliPay(Activity activity, Handler handler) {
	}

	// 只供测试调用
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
