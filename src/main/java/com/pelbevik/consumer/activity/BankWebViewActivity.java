/*
 * Shows a bank payment page for one order inside a WebView and then reports the payment outcome.
 * onCreate takes the order code, payment type and an "already existing order" flag from the
 * launching Intent, then getBankPayInfo asks the pay server for a payment string, loaded either as
 * a URL or as inline HTML. When the page navigates to the pay-success address, or the user presses
 * back or the header's left area, getPayResult queries the order's status and closes, first
 * opening the order result screen unless the order was flagged as existing. One loading dialog is
 * shared by both requests and by page loads, and every error path goes through showTipDialog,
 * which lets the user leave or retry.
 */
package com.pelbevik.consumer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.jsonbean.BankOrderJson;
import com.pelbevik.consumer.jsonbean.BankPayResultJson;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.ParserUtils;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils;
import com.pelbevik.consumer.view.DialogPopWidget.CustomDialogTwoBtn;
import com.pelbevik.consumer.view.LoadingDialog;

import java.util.HashMap;

/**
 * WebView显示银行付款页面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class BankWebViewActivity extends Activity {

	private static final String TAG = BankWebViewActivity.class.getSimpleName();
	
	public static final String ORDER_CODE = "orderCode";
	public static final String TYPE = "type";
	public static final String IS_PAY_SUCCESS = "isPay";
	private TextView tv_common_header_title;
	private LinearLayout ll_common_header_left, ll_common_header_right;
	private WebView webView;
	private LoadingDialog ld;
	private Context context = this;
	private String bankJumpUrl = HttpServer.payUrl + "/handsetPay.do";
	private String payResultUrl = HttpServer.payUrl + "/payResultQuery.do"; // 查询支付结果
	private String paySuccessUrl = "http://www.shop.example/usercenter/paySuccessSo.do";
	
	/**
	 * These initial values are overwritten in onCreate by the Intent extras, which are null if the
	 * caller did not supply them.
	 */
	private String orderCode = "20141022SJD00009";
	private String type = "16";
	/**
	 * When true, getPayResult closes without starting OrderSuccessActivity.
	 */
	private boolean isExistedOrdercode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_bank_webview);
		View decorView = getWindow().getDecorView();
		orderCode = getIntent().getStringExtra(ORDER_CODE);
		isExistedOrdercode = getIntent().getBooleanExtra("isExistedOrdercode", false);
		L.d(TAG, "isExistedOrdercode(1)--->"+isExistedOrdercode);
		type = getIntent().getStringExtra(TYPE);
		L.d(TAG, "orderCode--->"+orderCode);
		tv_common_header_title = ViewFindUtils.find(decorView,
				R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView,
				R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(decorView,
				R.id.ll_common_header_right);

		tv_common_header_title.setText("支付");
		ll_common_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving from the header first asks the server for the payment result rather than
				// closing directly.
				getPayResult(); // 返回要加载支付结果
			}
		});
		webView = (WebView) findViewById(R.id.webview_bank);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// JavaScript and wide viewport are enabled so bank pages render and submit as they would
		// in a browser.
		webSettings.setAppCacheEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());

		ld = new LoadingDialog(context);
		getBankPayInfo();
	}

	/**
	 * 加载银行支付页面
	 */
	private void getBankPayInfo() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(ORDER_CODE, orderCode);
		paramMap.put(TYPE, type);
		ZlineNetRequestUtils.post(bankJumpUrl, paramMap,
				new ZlineNetRequestUtils.onResponseListener() {

					@Override
					public void onSuccess(ZlineNetRequestUtils.ResultInfo resultInfo) {
						BankOrderJson json = (BankOrderJson) ParserUtils
								.parse(resultInfo.result, BankOrderJson.class);
						// Only status 1 with payType 1 (URL) or 3 (HTML form) loads a page, and
						// status 0 shows the server's error text; a null parse, any other status
						// or any other payType falls through to the generic tip below.
						if (json != null) {
							if (json.status == 1) { // 获取支付串成功
								String payString = json.payString;
								// 判断是url还是form
								if (json.payType == 1) { // URL
									webView.loadUrl(payString);
									return;

								} else if (json.payType == 3) { // FORM
									// A null base URL loads the returned form markup directly as
									// the page content.
									webView.loadDataWithBaseURL(null, payString,
											"text/html", "utf-8", null);
									return;

								}
							} else if (json.status == 0) {
								showTipDialog(json.error);
								return;
							}
						}
						showTipDialog("订单信息异常,无法跳转银行页面~");
					}

					@Override
					public void onPre(ZlineNetRequestUtils.ResultInfo resultInfo) {
						ld.setMsg("努力加载中...");
						ld.show();
					}

					@Override
					public void onFailure(ZlineNetRequestUtils.ResultInfo resultInfo) {
						ld.dismiss();
						showTipDialog("网络不给力,请检查网络状况~");
					}
				});

	}

	/**
	 * 异常提示对话框
	 * 
	 * @param tip
	 */
	private void showTipDialog(String tip) {
		// Dismissing the loading dialog here covers callers that reach this method while it is
		// still showing.
		ld.dismiss();
		final CustomDialogTwoBtn dialog = new CustomDialogTwoBtn(context);
		dialog.setContent(tip);
		dialog.setCanceledOnTouchOutside(false);
		// Neither outside taps nor back can close the dialog, so the user must choose to leave or
		// to reload.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setonBtnLeftClickL("确定", new CustomDialogTwoBtn.OnBtnLeftClickL() {
			@Override
			public void onBtnLeftClick() {
				dialog.dismiss();
				exitWithAnim(); // 返回之前退出
			}
		});
		dialog.setonBtnRightClickL("重新加载", new CustomDialogTwoBtn.OnBtnRightClickL() {
			@Override
			public void onBtnRightClick() {
				dialog.dismiss();
				// Retrying runs the whole payment-string request again with the same order code
				// and type.
				getBankPayInfo(); // 重新加载支付单
			}
		});
	}

	private void getPayResult() {
		HashMap<String,String> paramMap = new HashMap<String,String>();
		paramMap.put(ORDER_CODE,orderCode);
		ZlineNetRequestUtils.post(payResultUrl, paramMap, new ZlineNetRequestUtils.onResponseListener() {
			@Override
			public void onSuccess(ZlineNetRequestUtils.ResultInfo resultInfo) {
				BankPayResultJson json = (BankPayResultJson) ParserUtils.parse(resultInfo.result, BankPayResultJson.class);
				if(json != null) {
					// The loading dialog is dismissed only on a successful parse; on a null parse
					// showTipDialog dismisses it instead.
					ld.dismiss();
					String tip = "订单号"+json.orderCode;
					// Status 0 and 2 are both reported as failure and 1 as success with the amount
					// actually paid.
					if(json.orderPaymentStatus == 0) {
						tip = tip+"支付失败";
					} else if(json.orderPaymentStatus == 1) {
						tip = tip+"支付成功,实际支付金额"+json.actuallyPay+"元";
					} else if(json.orderPaymentStatus == 2) {
						tip = tip+"支付失败";
					}
					L.d(TAG, "isExistedOrdercode(2)--->"+isExistedOrdercode);
					if(!isExistedOrdercode) {
						Intent intent = new Intent(context,OrderSuccessActivity.class);
						intent.putExtra(ORDER_CODE, orderCode);
						// Passes the raw payment status integer, not a boolean, under
						// IS_PAY_SUCCESS.
						intent.putExtra(IS_PAY_SUCCESS, json.orderPaymentStatus);
						startActivity(intent);
					}
					finish();
				} else {
					showTipDialog("订单信息异常,无法跳转银行页面~");
				}
			}
			
			@Override
			public void onPre(ZlineNetRequestUtils.ResultInfo resultInfo) {
				ld.setMsg("努力加载中...");
				ld.show();
			}
			
			@Override
			public void onFailure(ZlineNetRequestUtils.ResultInfo resultInfo) {
				ld.dismiss();
				showTipDialog("网络不给力,请检查网络状况~");
			}
		});
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.d(TAG, "MyWebViewClient--->"+url);
			// A substring match, so the success address with any query string appended still
			// triggers the result query instead of loading.
			if(url.contains(paySuccessUrl)) {
				getPayResult();	// 显示支付成功与否。
			} else {
				view.loadUrl(url);
			}
			// Returning true means the WebView never loads on its own; every other URL is loaded
			// explicitly above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			L.d(TAG, "onPageStarted--->" + url);
			
			// Guarded so a page start while a request's dialog is already open does not show it
			// twice.
			if (!ld.isShowing()) {
				ld.show();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (ld.isShowing()) {
				ld.dismiss();
			}
			super.onPageFinished(view, url);
		}

	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super, so the screen only closes once getPayResult finishes or the
		// user leaves from the error dialog.
		getPayResult();
	}
	public void exitWithAnim() {
	    finish();
	    overridePendingTransition(R.anim.ui_no_anim, R.anim.ui_push_left_out);
	}
}
