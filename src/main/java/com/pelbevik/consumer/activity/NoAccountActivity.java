/*
 * Logs a user in with a phone number and an SMS verification code. Tapping send checks the number,
 * starts a 60-second countdown that locks the send button, and posts the number to
 * /user/messageCode. Tapping login posts the number and code to /user/verifyCode. Both replies
 * come back through mHandler, which uses msg.arg1 to tell them apart. A verified login saves the
 * token, phone and login type through ZlineEditor, sets Global.BACK_FLAG to 1 and finishes, while
 * any failure resets the countdown so the button works again.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.CommonUtil;
import com.pelbevik.consumer.view.CustomEditText;
import com.pelbevik.consumer.view.LoadingDialog;
import com.pelbevik.consumer.view.ZlineLoadingView;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NoAccountActivity extends Activity implements View.OnClickListener
{
	private RelativeLayout backRl;
	private ImageView backIv;
	private TextView sendCodeTv;
	private TextView loginTv;
	private CustomEditText userPhoneEt, userCodeEt;
	private String responseMsg;
	private String userToken;
	/**
	 * Number from the latest send or login tap; the handler saves it as user_phone after a
	 * verified login.
	 */
	private String mobile;
	private ZlineEditor editor;
	protected MyCountDown myCountDown;
	private LoadingDialog ld;
	/**
	 * Built while the activity is constructed, so the no-argument Handler binds to that thread's
	 * looper and runs replies there.
	 */
	private mHandler myHandler = new mHandler();
	/**
	 * Request codes passed to doAsyncPost2 and matched against msg.arg1 in mHandler; they must
	 * stay distinct.
	 */
	private final int SEND_CODE = 1;
	private final int NO_ACCOUNT_LOGIN = 2;
	private ZlineLoadingView loadingView;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_account_login);
		editor = new ZlineEditor(this);
		initView();
	}

	@Override
	protected void onDestroy()
	{
		// Stops pending ticks from touching sendCodeTv after the activity is gone; initView in
		// onCreate guarantees myCountDown is non-null here.
		myCountDown.cancel();
		super.onDestroy();
	}

	public void initView()
	{
		// Runs 60000 ms in total, with one tick every 1000 ms to refresh the button label.
		myCountDown = new MyCountDown(60000, 1000);
		ld = new LoadingDialog(this);
		sendCodeTv = (TextView) findViewById(R.id.tv_send);
		sendCodeTv.setOnClickListener(this);
		loginTv = (TextView) findViewById(R.id.tv_login);
		loginTv.setOnClickListener(this);
		userPhoneEt = (CustomEditText) findViewById(R.id.et_userphone);
		userCodeEt = (CustomEditText) findViewById(R.id.et_code);
		userCodeEt.setCleanable(true);
		userPhoneEt.setCleanable(true);
		backRl = (RelativeLayout) findViewById(R.id.rl_back_space);
		backRl.setOnClickListener(this);
		loadingView = (ZlineLoadingView) findViewById(R.id.zldv_loading);
	}

	public void sendCode()
	{
		String getMobile = userPhoneEt.getText().toString();
		if (TextUtils.isEmpty(getMobile)) 
		{
			userPhoneEt.shakeHorizontal(5);
			Toast.makeText(NoAccountActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else 
		{
			ld.setMsg("获取验证码中...");
			ld.show();
			// cancel() alone does not call onFinish, so it is called directly to unlock and
			// relabel the button at once.
			if (!CommonUtil.isNetworkAvailable(NoAccountActivity.this)) // no network available
			{
				myCountDown.cancel();
				myCountDown.onFinish();
				Toast.makeText(NoAccountActivity.this, "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
				ld.dismiss();
			} else 
			{
				try 
				{
					HashMap<String, String> childParam = new HashMap<String, String>();
					HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
					childParam.put("mobile", getMobile); // 手机号
					childParam.put("codeType", "0"); // 验证码类型
					// Sends a JSON body of the form {"params":{"mobile":...,"codeType":"0"}}.
					requestParam.put("params", childParam);
					Log.d("hjqPost","url is http://handset.api.example/ws/handset/v3/user/messageCode");
					Log.d("hjqPost"," post param is: "+ new Gson().toJson(requestParam));
					// Encodes as UTF-8 so any non-ASCII input survives the request body.
					StringEntity entity = new StringEntity(new Gson().toJson(requestParam), "utf-8");
					HttpServer.doAsyncPost2("/user/messageCode",NoAccountActivity.this, entity, myHandler,
							SEND_CODE);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void verifyAndlogin()
	{
		// Kept in a field because the handler needs it later to store the phone number.
		mobile = userPhoneEt.getText().toString();
		if (TextUtils.isEmpty(mobile)) 
		{
			userPhoneEt.shakeHorizontal(5);
			Toast.makeText(NoAccountActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else 
		{
			String code = userCodeEt.getText().toString();
			if (TextUtils.isEmpty(code)) 
			{
				userCodeEt.shake(5);
				Toast.makeText(NoAccountActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else 
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard so the loading dialog and toasts are not covered.
				imm.hideSoftInputFromWindow(userPhoneEt.getWindowToken(), 0); // 强制隐藏键盘
				ld.setMsg("验证验证码中...");
				ld.show();
				if (!CommonUtil.isNetworkAvailable(NoAccountActivity.this)) // no network available
				{
					myCountDown.cancel();
					myCountDown.onFinish();
					Toast.makeText(NoAccountActivity.this, "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
					ld.dismiss();
				} else 
				{
					try 
					{
						HashMap<String, String> childParam = new HashMap<String, String>();
						HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
						childParam.put("mobile", mobile);
						childParam.put("validateCode", code);
						childParam.put("codeType", "0");// 验证码类型
						requestParam.put("params", childParam);
						Log.d("hjqPost","url is http://handset.api.example/ws/handset/v3/mcms/promotion");
						StringEntity entity = new StringEntity(new Gson().toJson(requestParam), "utf-8");
						// Same body shape as sendCode with validateCode added; the reply arrives
						// tagged NO_ACCOUNT_LOGIN.
						HttpServer.doAsyncPost2("/user/verifyCode",
								NoAccountActivity.this, entity, myHandler, NO_ACCOUNT_LOGIN);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	class mHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			// Only what == 200 is handled; any other message code is ignored.
			case 200:
				JSONObject response = (JSONObject) msg.obj;
				int errorCode = HttpServer.getErrorCode(response.toString());
				Log.e("NoAccount","response errorCode-->:" + errorCode);
				ld.dismiss(); //关闭进度框
				// An errorCode of 1 means success; any other value goes to the error branch.
				if(errorCode==1)
				{
					switch(msg.arg1)
					{
					case SEND_CODE:
						try 
						{
							responseMsg = response.getJSONObject("response")
									.getString("msg");
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
						Toast.makeText(NoAccountActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
						break;
					case NO_ACCOUNT_LOGIN:
						try 
						{
							// The userToken string sits inside the "response" object of the reply.
							userToken = response.getJSONObject("response").getString("userToken");
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
						// These three keys are the stored login state; login_type "0" marks a
						// phone-and-code login.
						editor.putExtra("user_first_token", userToken);
						editor.putExtra("user_phone", mobile);
						editor.putExtra("login_type", "0");
						Toast.makeText(NoAccountActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
						// Set to 1 on a verified login, while the back button sets it to 0, so the
						// value records how this screen was left.
						Global.BACK_FLAG = 1;
						finish();
						break;
					}
				}
				else
				{
					// A server-side failure resets the countdown in the same way as the offline
					// path, so the user can request a new code.
					myCountDown.cancel();
					myCountDown.onFinish();
					String errorMsg = HttpServer.getErrorMsg(response.toString());
					Toast.makeText(NoAccountActivity.this, errorMsg,Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/*
	 * 开启加载动画
	 */
	private void loadingStart(){
		loadingView.setVisibility(View.VISIBLE);
	}
	
	/*
	 * 停止加载动画
	 */
	private void loadingEnd(){
		loadingView.setVisibility(View.GONE);
	}
	
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.tv_login:
			verifyAndlogin();
			break;
		case R.id.rl_back_space:
			Global.BACK_FLAG = 0;
			finish();
			break;
		case R.id.tv_send:
			// Checked here before the timer starts, so an empty number never locks the button for
			// a minute.
			mobile = userPhoneEt.getText().toString();
			if (TextUtils.isEmpty(mobile)) 
			{
				userPhoneEt.shakeHorizontal(5);
				Toast.makeText(NoAccountActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			sendCodeTv.setBackgroundResource(R.drawable.light_grey_round_corner_view);
			// Started before the request; the offline and error paths in sendCode and mHandler
			// undo it with cancel plus onFinish.
			myCountDown.start();
			sendCode();
			break;
		default:
			break;
		}
	}
	
	class MyCountDown extends CountDownTimer 
	{
		public MyCountDown(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() 
		{
			// Also reached by direct calls after a failure, not only when the 60 seconds run out.
			sendCodeTv.setClickable(true);
			sendCodeTv.setText("发送验证码");
			sendCodeTv.setBackgroundResource(R.drawable.grey_round_corner_view);
		}

		public void onTick(long millisUntilFinished) 
		{
			// Keeps the button disabled for the whole countdown so no second code can be
			// requested.
			sendCodeTv.setClickable(false);
			// Integer division of the remaining time, e.g. 45300 ms left gives "再次获取(45)".
			sendCodeTv.setText("再次获取(" + millisUntilFinished / 1000 + ")");
		}
	}
}
