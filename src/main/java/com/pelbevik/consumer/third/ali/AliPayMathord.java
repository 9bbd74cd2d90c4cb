/*
 * Runs an Alipay payment for one order and sends the user to a result screen. aliPay starts a
 * worker thread with its own Looper. On that thread, doStuff shows a progress dialog, posts the
 * order code and pay type to handsetPay.do, and passes the returned payString to the AliPay SDK.
 * Every outcome (SDK result, server error or network failure) goes as a Message to myHandler,
 * which runs on the thread that built this object. That handler closes the dialog, which also
 * quits the worker's Looper, then opens a screen chosen by Global.ACTIVITY_INFO.
 */
package com.pelbevik.consumer.third.ali;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.MyOrderActivity;
import com.pelbevik.consumer.activity.OrderSuccessActivity;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.BaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AliPayMathord {

	private Activity mContext = null;
	private String ordercode;
	private int payMethodType;
	private ProgressDialog mProgress = null;
	/**
	 * Set by the worker thread before doStuff runs and read by closeProgress to stop that thread's
	 * loop; it is null until aliPay is called.
	 */
	private Looper payLooper;
     
	/**
	 * 支付
	 * 
	 */
	public AliPayMathord(Activity mContext, String ordercode, int payMethodType) {
		super();
		this.mContext = mContext;
		this.ordercode = ordercode;
		this.payMethodType = payMethodType;
	}


	private Handler	mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;

				switch (msg.what) {
				case 1: {
					// 关闭loading
					closeProgress();

					try {				
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						if (strRet.substring(imemoStart, imemoEnd).equals("9000")) {
							//支付成功
							Intent intent = new Intent(mContext, OrderSuccessActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderCode", ordercode);
							bundle.putInt("isPay", 1);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, OrderSuccessActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderCode", ordercode);
							bundle.putInt("isPay", 0);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(mContext, "提示", strRet, R.drawable.infoicon);
					}
				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	};
	
	
	Handler myHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {
        	// Closing comes first, so the dialog is dismissed and the worker's loop ends whatever
        	// the result.
        	closeProgress();
        	Log.e("AliPay", "result msg "+ msg.obj);
        	int payStatus = 0;
        	// String.valueOf turns a null obj, as after a server error without an "error" field,
        	// into "null", which counts as unpaid. Only a result containing resultStatus={9000}
        	// sets payStatus to 1.
        	if(String.valueOf(msg.obj).contains("resultStatus={9000}")){
        		payStatus = 1;
			}
        	
        	Log.d("NormalPayMethodDialog", "ACTIVITY_INFO "+Global.ACTIVITY_INFO);
        	
        	// Any ACTIVITY_INFO other than these two values closes the dialog but opens no screen.
        	if(Global.ACTIVITY_INFO.equals("OrderList")) { //进入当前订单
        		mContext.startActivity(new Intent(mContext, MyOrderActivity.class));
        	} else if(Global.ACTIVITY_INFO.equals("OrderSuccess")) { //进入订单成功页面
	        	Intent intent = new Intent(mContext, OrderSuccessActivity.class); 
				Global.ACTIVITY_INFO = ""; 	
				Bundle bundle = new Bundle();
				bundle.putString("orderCode", ordercode);
				bundle.putInt("isPay", payStatus);
				intent.putExtras(bundle);
				Log.d("NormalPayMethodDialog", "Start jump==================== " + mContext);
				mContext.startActivity(intent);
        	}
        }

    };

	



	void closeProgress() {
		try {
			// A second call finds mProgress null and does nothing, so the quit is posted to the
			// pay thread's Looper only once.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
				// The dialog belongs to the pay thread's looper: it ends there after the dismiss.
				new Handler(payLooper).post(new Runnable() {
					public void run() {
						payLooper.quit();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doStuff() {
		// The dialog is created on the worker thread, which is why that thread needs the Looper
		// prepared in aliPay.
		mProgress = BaseHelper.showProgress(mContext, null, "正在支付", false, true);
		LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("orderCode", ordercode));    //订单号保存到服务器并传值过来
		params.add(new BasicNameValuePair("type", payMethodType + ""));
		try {
			String baseUrl = HttpServer.payUrl + "/handsetPay.do";
			String result = HttpServer.doPayPost(params, baseUrl);
			
			Log.d("hjqPost", "AliPayMethod_ "+result);
			// 网络访问是否正常
			if (result != null) {
				// 得到返回数据的json串
				JSONObject response = new JSONObject(result);
				// 网络请求返回状态码 status 此处状态码0==请求出错，1==请求正确
				int status = response.getInt("status");
				if (status == 1) { // 请求数据正确
					// 支付类型
					response.getInt("payType");
					
						String payString = response.getString("payString");
						// AliPay is given myHandler, and the string returned by pay is also posted
						// to myHandler with what left at 0.
						AliPay aliPay = new AliPay(mContext, myHandler);

						String result2 = aliPay.pay(payString);    //当返回信息码String.valueOf(msg.obj)包含resultStatus={9000}时表示支付成功
						Message message = new Message();
						message.obj = result2; 	
						myHandler.sendMessage(message);
				} else if (status == 0) {
					Message msg = new Message();
					String error = null;
					try {
						// The error text is read again from the raw result; if the field is
						// missing, the exception is caught and obj stays null.
						error = (String) new JSONObject(result).get("error");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msg.obj = error;
					myHandler.sendMessage(msg);
				}

			} else {
				Message message = new Message();
				// myHandler ignores what, so this text is handled like any other result without
				// 9000 and gives isPay 0.
				message.what = 1;
				message.obj = "网络请求失败";
				myHandler.sendMessage(message);
			}
			
		} catch (Exception e) {
			// Any exception during the request or JSON parsing, such as a missing "status" key,
			// ends the same way as a null response.
			Message message = new Message();
			message.what = 1;
			message.obj = "网络请求失败";
			myHandler.sendMessage(message);
			e.printStackTrace();
		}	
	}



	public void aliPay() {
		new Thread() {
			@Override
			public void run() {
				// The Looper must exist before doStuff creates the dialog; loop then blocks this
				// thread until closeProgress posts quit.
				Looper.prepare();
				payLooper = Looper.myLooper();
				doStuff();
				Looper.loop();
			}
		}.start();

	}

	
	
	
	private String getNowTime() {
	    Date date = new Date();// 取时间
	        SimpleDateFormat formater = new SimpleDateFormat ("HH:mm");
	    String nowTime = formater.format(date);
	
	    String[] timeArray = nowTime.split(":");
	    int hour = Integer.parseInt(timeArray[0]);
	    hour = hour + 1;
		if(hour>=24){
			nowTime = "00"+":"+nowTime.split(":")[1];
		}else if(hour<10){
			nowTime = "0"+hour+":"+nowTime.split(":")[1];
		}else if(hour>=10){
			nowTime = hour+":"+nowTime.split(":")[1];
		}
	    return nowTime;
	}
}
