/*
 * Runs the first step of password recovery: the user enters a phone number, asks for an SMS code,
 * then submits the code for checking before moving on to the reset screen. Both requests go
 * through HttpServer.doAsyncPost2 with myHandler as the callback. Each carries a request index
 * that comes back in arg1, so the handler knows which button to restore. A countdown of about 60
 * seconds on the get-code button runs on the same handler. Server error replies are re-posted as
 * new messages whose what is the server status, so one switch handles network errors, error codes
 * and success.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.view.CustomEditText;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class GetPasswordBackActivity extends Activity implements View.OnClickListener {
	/**
	 * Request indexes passed to HttpServer.doAsyncPost2 and returned in msg.arg1.
	 */
	private static final int GET_VALIDATECODE_INDEX = 1;
	private static final int VERIFY_VALIDATECODE_INDEX = 2;
	private CustomEditText phoneNumEd;
	private CustomEditText validateCodeEd;
	private Button submitBtn;
	private RelativeLayout backRl;
	private Button getValidateCodeBtn;
	/**
	 * Used only to read the phone number saved under user_phone, which prefills the number field.
	 */
	private ZlineEditor editor;

	// 更新时间
	private int timeCutdown;
	// 获取验证码的状态：0 初始，1 倒计时中，2 可重新获取
	private int statusGetValidateCode = 0;
	private String validateCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_password_back);

		initView();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending countdown ticks and any queued messages on myHandler, so none of them
		// touch this activity's views after it is destroyed.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		phoneNumEd = (CustomEditText) findViewById(R.id.ed_getpwdback_phonenum);
		// 获取输入电话号码，自带清除按钮
		phoneNumEd.setCleanable(true);
		phoneNumEd.setInputType(InputType.TYPE_CLASS_PHONE);

		validateCodeEd = (CustomEditText) findViewById(R.id.ed_validatecode);
		validateCodeEd.setCleanable(true);
		validateCodeEd.setInputType(InputType.TYPE_CLASS_PHONE);

		submitBtn = (Button) findViewById(R.id.bt_validatecode_check);
		getValidateCodeBtn = (Button) findViewById(R.id.bt_get_validatecode);
		backRl = (RelativeLayout) findViewById(R.id.rl_back_arrow);
		getValidateCodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		backRl.setOnClickListener(this);
		
		editor = new ZlineEditor(this);
		// The number is prefilled only when a non-empty value was stored under user_phone;
		// otherwise the field stays blank.
		String mobile = editor.getExtra("user_phone", "");
		if(mobile!=null && mobile.length()!=0){
			phoneNumEd.setText(mobile);
		}
	}

	/**
	 * matches() tests the whole string, and \d matches only ASCII digits by default. So
	 * "12345678901" passes, while ten digits, spaces, a leading plus sign or an empty string all
	 * fail.
	 */
	public boolean isNO(String mobiles) {
		//非空 且11位全数字
		 Pattern p = Pattern.compile("\\d{11}");
		 Matcher m = p.matcher(mobiles);
		 return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.rl_back_arrow:// 返回按钮
			finish();
			break;

		case R.id.bt_get_validatecode:// 获取验证码
			// The network check comes before the input checks, so an offline user sees the network
			// tip first and no countdown starts.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()) {
				T.showShort(this, "请连接网络");
				return;
			}
			// 加入是否为空的验证
			if (phoneNumEd.getText().toString().equals("")) {
				T.showShort(this, "请输入手机号!");
				return;
			}
			// 加入手机号规则验证
			if (!isNO(phoneNumEd.getText().toString())) {
				T.showShort(this, "您输入的手机号格式有误，请重新输入!");
				return;
			}

			// A click starts nothing while the state is 1 (countdown running). State 0 means the
			// first request, and 2 means the previous countdown has ended.
			if (statusGetValidateCode == 0 || statusGetValidateCode == 2) {
				getValidateCodeBtn.setEnabled(false);
				timeCutdown = 59;

				// The first tick comes one second after the click and shows 59. Each tick shows
				// the value, decrements it and reschedules itself. After the tick that shows 1 the
				// value is 0, so the next tick, about 60 seconds after the click, re-enables the
				// button. Setting timeCutdown to 0 elsewhere ends the countdown at the next tick.
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (timeCutdown > 0) {
							statusGetValidateCode = 1;
							getValidateCodeBtn.setText("再次获取(" + timeCutdown + ")");
							timeCutdown--;
							myHandler.postDelayed(this, 1000);
						} else {
							statusGetValidateCode = 2;
							getValidateCodeBtn.setEnabled(true);
							getValidateCodeBtn.setText("重新获取");
						}
					}
				}, 1000);

				// The code request goes out at once while the countdown runs; a failed reply
				// zeroes timeCutdown through the handler and so cuts the countdown short.
				doStuff();// 请求发送验证码
			}
			break;

		case R.id.bt_validatecode_check:// 提交信息
			// 加入是否为空的验证
			if (phoneNumEd.getText().toString().equals("")) {
				phoneNumEd.shakeHorizontal(5);
				T.showShort(this, "请输入手机号!");
				return;
			}
			// 加入手机号规则验证
			if (!isNO(phoneNumEd.getText().toString())) {
				T.showShort(this, "您输入的手机号格式有误，请重新输入!");
				return;
			}
			// 加入是否为空的验证
			if (validateCodeEd.getText().toString().equals("")) {
				validateCodeEd.shakeHorizontal(5);
				T.showShort(this, "请输入验证码!");
				return;
			}
			// Stays disabled until the handler re-enables it, either on a network error for this
			// request or when the verify reply is handled.
			submitBtn.setEnabled(false);
			doSubmitStuff();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts {"params":{"mobile","validateCode","codeType":"2"}} as a UTF-8 JSON body to
	 * /user/verifyCode; the reply reaches myHandler tagged VERIFY_VALIDATECODE_INDEX.
	 */
	private void doSubmitStuff() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNumEd.getText().toString().trim());
		params.put("validateCode", validateCodeEd.getText().toString().trim());
		params.put("codeType", "2");

		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("hjqPost", "url = /user/verifyCode");

		// 校验验证码
		HttpServer.doAsyncPost2("/user/verifyCode", GetPasswordBackActivity.this, entity, myHandler, VERIFY_VALIDATECODE_INDEX);
	}

	/**
	 * Sends the same body shape without validateCode to /user/messageCode to ask for the SMS code.
	 * It only runs after isNO has passed, so the untrimmed number is already exactly 11 digits.
	 */
	private void doStuff() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNumEd.getText().toString());
		params.put("codeType", "2");

		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("hjqPost", "url = /user/messageCode");
		Log.e("hjqPost", "params is " + new Gson().toJson(parentParams));

		HttpServer.doAsyncPost2("/user/messageCode", GetPasswordBackActivity.this, entity, myHandler, GET_VALIDATECODE_INDEX);
	}

	/**
	 * Created on the main thread with no Looper argument, so it handles messages there. A what of
	 * 200 is a received reply and 400 a network error; any other value is a server status
	 * re-posted from the 200 branch.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("handleMessage", msg.toString());
			switch (msg.what) {
			// arg1 picks what to undo: a failed code request cuts the countdown short, and a
			// failed verify restores the submit button.
			case 400:
				int type = msg.arg1;
				switch (type) {
				case GET_VALIDATECODE_INDEX:
					timeCutdown = 0;
					break;
				case VERIFY_VALIDATECODE_INDEX:
					submitBtn.setEnabled(true);
					break;
				}
				T.showShort(GetPasswordBackActivity.this, "网络出错");
				break;
				
			// Server error statuses carry their text in obj. -4 only stops the countdown, 100012
			// and 100014 only restore submit, and 100005 and 100013 do both.
			case -4:
				timeCutdown = 0;
				String messageOne = String.valueOf(msg.obj);
				T.showShort(GetPasswordBackActivity.this, messageOne);
				break;
			case 100005:
				timeCutdown = 0;
				submitBtn.setEnabled(true);
				String messageOne1 = String.valueOf(msg.obj);
				T.showShort(GetPasswordBackActivity.this, messageOne1);
				break;
			case 100012:
				submitBtn.setEnabled(true);
				String messageOne2 = String.valueOf(msg.obj);
				T.showShort(GetPasswordBackActivity.this, messageOne2);
				break;
			case 100013:
				timeCutdown = 0;
				submitBtn.setEnabled(true);
				String messageOne3 = String.valueOf(msg.obj);
				T.showShort(GetPasswordBackActivity.this, messageOne3);
				break;
			case 100014:
				submitBtn.setEnabled(true);
				String messageOne4 = String.valueOf(msg.obj);
				T.showShort(GetPasswordBackActivity.this, messageOne4);
				break;
			case 200:
				JSONObject resultOk = (JSONObject) msg.obj;

				try {
					// Status 1 counts as success. Any other status is re-sent as a new message
					// whose what is that status, so codes such as 100005 land in the cases above.
					// Codes not listed there are dropped with no message.
					int status = HttpServer.getErrorCode(resultOk.toString());
					type = msg.arg1;

					switch (type) {
					case GET_VALIDATECODE_INDEX:
						if ((resultOk == null) || status != 1) {
							Message msg1 = new Message();
							msg1.what = status;
							msg1.obj = HttpServer.getErrorMsg(resultOk.toString());
							myHandler.sendMessage(msg1);
							return;
						}
						
						T.showShort(GetPasswordBackActivity.this, "验证码已发出，请查看手机");
						break;
					case VERIFY_VALIDATECODE_INDEX:
						// Re-enabled before the status check, so the button works again whether or
						// not the code was accepted.
						submitBtn.setEnabled(true);
						if ((resultOk == null) || status != 1) {
							Message msg1 = new Message();
							msg1.what = status;
							msg1.obj = HttpServer.getErrorMsg(resultOk.toString());
							myHandler.sendMessage(msg1);
							return;
						}
						// On success the number goes to ResetPwdActivity under "mobile". This
						// screen then finishes, so going back does not return to it.
						Intent intent = new Intent(GetPasswordBackActivity.this, ResetPwdActivity.class);
						intent.putExtra("mobile", phoneNumEd.getText().toString());
						startActivity(intent);
						finish();
						
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
