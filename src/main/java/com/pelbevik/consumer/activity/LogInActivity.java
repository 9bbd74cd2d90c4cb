/*
 * Handles phone-and-password login and links to registration, password recovery and SMS-code
 * login. login checks the inputs, shows a loading dialog and posts an asynchronous request whose
 * result comes back as a Message to mHandler. Status 200 stores the token and phone through
 * ZlineEditor and closes the page; 400 reports a timeout. Global.BACK_FLAG ties this page to the
 * SMS-login screen: when it is 1, onResume closes this page as well.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.CommonUtil;
import com.pelbevik.consumer.utils.DES3Utils;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.view.CustomEditText;
import com.pelbevik.consumer.view.LoadingDialog;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 登录: 手机号 + 密码; 另可进入注册、找回密码和短信验证码登录
 */
public class LogInActivity extends Activity implements View.OnClickListener
{
	private LinearLayout ll_common_header_left;
	private LinearLayout ll_common_header_right;
	private TextView tv_common_header_title;
	private TextView loginTv;
	private TextView smsLoginTv;
	private TextView forgetPasswordTv;
	private CustomEditText userPhoneEt, userPwdEt;
	/**
	 * Kept in a field because the handler needs the submitted phone number when the response
	 * arrives, after login has returned.
	 */
	private String mobile;
	private ZlineEditor editor;
	private LoadingDialog ld;
	/**
	 * Created while the activity is built on the main thread, so its messages are handled on the
	 * UI thread, where ld and the toasts can be touched.
	 */
	private mHandler myHandler = new mHandler();
	/**
	 * Passed to HttpServer with the request; this handler switches on the response codes 200 and
	 * 400, not on this value.
	 */
	private final int LOGIN = 1;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		editor = new ZlineEditor(this);
		// 短信验证码登录成功后会置为1
		Global.BACK_FLAG = 0;
		initView();
	}

	public void initView()
	{
		View decorView = getWindow().getDecorView();
		tv_common_header_title = ViewFindUtils.find(decorView, R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView, R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(decorView, R.id.ll_common_header_right);
		tv_common_header_title.setText("登录");
		ll_common_header_left.setOnClickListener(this);
		ll_common_header_right.setOnClickListener(this);
		ld = new LoadingDialog(this);
		loginTv = (TextView) findViewById(R.id.tv_login);
		loginTv.setOnClickListener(this);
		smsLoginTv = (TextView) findViewById(R.id.tv_sms_login);
		smsLoginTv.setOnClickListener(this);
		forgetPasswordTv = (TextView) findViewById(R.id.tv_forget_password);
		forgetPasswordTv.setOnClickListener(this);
		userPhoneEt = (CustomEditText) findViewById(R.id.et_userphone);
		userPwdEt = (CustomEditText) findViewById(R.id.et_password);
		userPhoneEt.setCleanable(true);
		userPwdEt.setCleanable(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 短信验证码登录成功返回时, 本页一并关闭
		if (Global.BACK_FLAG == 1)
		{
			finish();
			return;
		}
		// 注册或重置密码后返回, 带出保存的手机号和密码
		userPhoneEt.setText(editor.getExtra("user_phone", ""));
		// Both fields fall back to an empty string when the key has never been saved. This page
		// stores only user_phone, never user_pwd.
		userPwdEt.setText(editor.getExtra("user_pwd", ""));
	}

	public void login()
	{
		mobile = userPhoneEt.getText().toString();
		String password = userPwdEt.getText().toString();
		// Checks run in order and stop at the first failure: empty phone, then empty password,
		// then no network. Only a request that passes all three shows the dialog.
		if (TextUtils.isEmpty(mobile))
		{
			userPhoneEt.shakeHorizontal(5);
			T.showShort(this, "请输入手机号");
		} else if (TextUtils.isEmpty(password))
		{
			userPwdEt.shakeHorizontal(5);
			T.showShort(this, "请输入密码");
		} else if (!CommonUtil.isNetworkAvailable(this))
		{
			T.showLong(this, "网络连接不可用，请稍后重试");
		} else
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userPhoneEt.getWindowToken(), 0); // 强制隐藏键盘
			ld.setMsg("登录中...");
			ld.show();
			try
			{
				HashMap<String, String> childParam = new HashMap<String, String>();
				HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
				childParam.put("mobile", mobile);
				// Only the password is encrypted; the phone number is sent as typed.
				childParam.put("password", DES3Utils.encrypt(password));
				childParam.put("source", "4");
				requestParam.put("params", childParam);
				// Produces a body of the form
				// {"params":{"mobile":"…","password":"…","source":"4"}}, wrapping the field map in
				// an outer "params" map.
				StringEntity entity = new StringEntity(new Gson().toJson(requestParam), "utf-8");
				HttpServer.doAsyncPost2("/user/login", LogInActivity.this, entity, myHandler, LOGIN);
			}
			catch (Exception e)
			{
				// When the body cannot be built the failure is only logged, and no request is
				// sent.
				e.printStackTrace();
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
			// Both handled cases dismiss the loading dialog before anything else, because it was
			// shown in login.
			case 200:
				ld.dismiss();
				JSONObject response = (JSONObject) msg.obj;
				// Only an error code of 1 counts as success. For any other code the server's own
				// message is shown in a toast.
				if (HttpServer.getErrorCode(response.toString()) == 1)
				{
					// Saves the token under user_first_token and the number that was typed. The
					// password is not saved here.
					editor.putExtra("user_first_token", HttpServer.getFirstToken(response.toString()));
					editor.putExtra("user_phone", mobile);
					T.showShort(LogInActivity.this, "登录成功！");
					// Marks the login as done so other screens that check BACK_FLAG can see it.
					// This page then closes itself.
					Global.BACK_FLAG = 1;
					finish();
				}
				else
				{
					T.showShort(LogInActivity.this, HttpServer.getErrorMsg(response.toString()));
				}
				break;
			case 400:
				ld.dismiss();
				T.showShort(LogInActivity.this, "网络连接超时");
				break;
			}
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_login:
			login();
			break;
		case R.id.ll_common_header_left:
			finish();
			break;
		case R.id.ll_common_header_right:
			// The right header button opens registration. When the user comes back, onResume fills
			// in any saved phone number.
			startActivity(new Intent(this, NowRegisterActivity.class));
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, GetPasswordBackActivity.class));
			break;
		case R.id.tv_sms_login:
			startActivity(new Intent(this, NoAccountActivity.class));
			break;
		default:
			break;
		}
	}
}
