/*
 * Asks the server for an order's payment parameters on a worker thread and passes them to the
 * WeChat SDK as a PayReq. If the installed WeChat is too old, it shows a dialog instead. WXPay
 * shows a progress dialog and starts the thread, which runs doStuff. doStuff posts the order code
 * and type, then calls sendPayReq directly when status is 1 and payMethod is 4. On a failed, empty
 * or unreadable reply, doStuff sends message 1 to myHandler, which opens an order page.
 * supportDialog is shared between sendPayReq, its dismiss listener and the thread, and decides
 * whether the thread keeps a message loop running.
 */
package com.pelbevik.consumer.third.wx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelbevik.consumer.activity.MyOrderActivity;
import com.pelbevik.consumer.activity.OrderSuccessActivity;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.BaseHelper;

import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class WXPayMthod {
	/**
	 * Sent to the server as the "type" parameter, in its decimal text form.
	 */
	private int payMethodType;
	private JSONObject jsonObject;
	/**
	 * Created in WXPay before the worker starts and dismissed in doStuff's finally block, so WXPay
	 * must be the entry point.
	 */
	private ProgressDialog mProgress = null;
	private IWXAPI api;
	private Activity mContext;
	private String ordercode;
	/**
	 * Non-null only while the unsupported-version dialog is open; the dismiss listener sets it
	 * back to null.
	 */
	private AlertDialog supportDialog;

	public WXPayMthod(Activity context, String orderCode,
			int payMethodType) {
		this.mContext = context;
		this.ordercode = orderCode;
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		this.payMethodType = payMethodType;
	}

	public void WXPay() {
		
		mProgress = BaseHelper.showProgress(mContext, null, "正在支付", false, true);
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(true);
		// Looper.prepare lets this worker thread build the "unsupported version" dialog in
		// sendPayReq, since doStuff calls it directly from here. The thread loops only while that
		// dialog is up, and ends when it is dismissed.
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				doStuff();
				if (supportDialog != null) {
					Looper.loop();
				}
			}
		};
		thread.start();

	}

	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * this object, so case 1 and its startActivity run there, not on the worker.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0: {
				try {
					sendPayReq(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Code 1 is sent after a failed, empty or unreadable server reply. The text in msg.obj is
			// not read here. The page is chosen from Global.ACTIVITY_INFO and gets the order code
			// with isPay 0.
			case 1: {
				Intent intent = new Intent();
				if (Global.ACTIVITY_INFO.equals("OrderList")) {
					intent.setClass(mContext, MyOrderActivity.class);
				} else if (Global.ACTIVITY_INFO.equals("OrderSuccess")){
					intent.setClass(mContext, OrderSuccessActivity.class);
				}
				intent.putExtra("orderCode", ordercode);
				intent.putExtra("isPay", 0);
				mContext.startActivity(intent);
				break;
			}
			}
		}
	};

	// 向服务器请求支付参数，成功后调起微信支付
	private void doStuff() {
		LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("orderCode", ordercode));
		params.add(new BasicNameValuePair("type", payMethodType + ""));
		String url = HttpServer.payUrl + "/handsetPay.do";
		Log.e("WXPayMthod", "url is " + url);
		Log.e("WXPayMthod", "params is " + params.toString());
		try {
			// Blocks the worker thread; a null result is handled like a network error and sends
			// message 1.
			String strResult = HttpServer.doPayPost(params, url);
			if(strResult != null) {
				Log.e("WXPayMthod", "WXPay " + strResult);
				JSONObject json = new JSONObject(strResult);
				int status = json.getInt("status");
				if (status == 1) { // 请求成功
					int paymMethod = json.getInt("payMethod");
					// Any payMethod other than 4 ends with no message and no page; only the
					// progress dialog is dismissed.
					if (paymMethod == 4) {
						// If payString is not a JSON object, the cast throws ClassCastException,
						// and the catch below sends message 1.
						JSONObject jsonObject = (JSONObject) json.get("payString");
						// Runs on the worker thread, so any dialog built here relies on the Looper
						// prepared in WXPay.
						this.sendPayReq(jsonObject);
					}
				} else {
					// If "error" is missing, getString throws JSONException, and the catch sends
					// message 1 before this message is built.
					String errorMsg = json.getString("error");
					Log.d("WXPayMthod", "*************支付失败------> error msg "+errorMsg);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "支付失败";
					myHandler.sendMessage(msg);	
				}
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "网络异常";
				myHandler.sendMessage(msg);	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// An unreadable reply or a failed request ends like a refused payment.
			myHandler.sendEmptyMessage(1);
		} finally {
			// Also runs after sendPayReq has shown the version dialog, so that dialog stays up
			// after the progress dialog is gone.
			mProgress.dismiss();
		}
		
	}

	private void sendPayReq(JSONObject jsonObject) throws JSONException {
		// 微信支付所需的最低SDK版本
		boolean isPaySupport = api.getWXAppSupportAPI() >= 570425345;
		if (!isPaySupport) {
			// 当前微信版本不支持支付
			supportDialog = new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("当前微信版本不支持支付,请安装最新微信")
					.setPositiveButton("返回订单", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Unlike myHandler case 1, this path always opens
							// OrderSuccessActivity. The new-task flag lets it start from whatever
							// context mContext is.
							Intent intent = new Intent(mContext, OrderSuccessActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderCode", ordercode);
							bundle.putInt("isPay", 0);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							
						}
					}).show();
			// Set after show(); the listener fires on the thread whose looper runs the dialog.
			supportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					supportDialog = null;
					// On the worker, quitting its looper lets Looper.loop in WXPay return and the
					// thread end; the main looper is never quit.
					if (Looper.myLooper() != Looper.getMainLooper()) {
						Looper.myLooper().quit();
					}
				}
			});
		} else {
			PayReq req = new PayReq();
			// optString yields an empty string for a missing appId, while the other fields throw
			// JSONException when missing. partnerId and timeStamp go through String.valueOf, so
			// JSON numbers and strings both work.
			req.appId = jsonObject.optString("appId");
			req.partnerId = String.valueOf(jsonObject.get("partnerId"));
			req.prepayId = jsonObject.getString("prepayId");
			req.nonceStr = jsonObject.getString("nonceStr");
			req.timeStamp = String.valueOf(jsonObject.get("timeStamp"));
			req.packageValue = jsonObject.getString("packageWX");
			req.sign = jsonObject.getString("sign");
			// The order code is saved in Global.ORDER_CODE_TEMP only when the SDK accepts the
			// request.
			if (api.sendReq(req)) {
				Global.ORDER_CODE_TEMP = ordercode;
			}
		}
	}
}
