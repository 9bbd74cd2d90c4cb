/*
 * Lets a user set a new password for the mobile number passed in by the previous screen. onClick
 * checks both input fields in a fixed order, disables the submit button, and calls doStuff, which
 * posts the DES3-encrypted password. Replies arrive in myHandler; on success the phone number and
 * the plain password are stored locally and the screen closes. On failure the handler re-posts a
 * message to itself, using the server status as its code, so it can show the server's error text.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.DES3Utils;
import com.pelbevik.consumer.view.CustomEditText;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ResetPwdActivity extends Activity implements View.OnClickListener {
	private RelativeLayout backRl;// 返回键

	private Button submitBtn;// 提交键

	private CustomEditText resetPwdEd;
	private CustomEditText resetcfmPwdEd;

	/**
	 * Passed as the last argument of the request call; the handler's switch itself branches on
	 * 200, 400, -4 and 100013.
	 */
	private static final int RESET_PWD_INDEX =0;

	private ZlineEditor editor;

	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		initview();
		Intent intent=getIntent();
		// The launching intent must carry a "mobile" extra; it is stored and later sent as the
		// account to reset.
		mobile = intent.getExtras().getString("mobile");
		Log.e("ResetPwdActivity", mobile);
	}

	private void initview() {
		// 返回键
		backRl = (RelativeLayout) findViewById(R.id.rl_back_arrow);
		backRl.setOnClickListener(this);
		resetPwdEd = (CustomEditText) findViewById(R.id.ed_reset_pwd);
		resetPwdEd.setCleanable(true);
		resetcfmPwdEd = (CustomEditText) findViewById(R.id.ed_reset_cfmpwd);
		resetcfmPwdEd.setCleanable(true);
		submitBtn = (Button) findViewById(R.id.bt_submit);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_arrow:
			finish();
			break;
		// Checks run in this order, and each failure shows a toast and stops: empty password,
		// length outside 6 to 16, empty confirmation, mismatch, then spaces. For example, "abc
		// 123" is 7 characters long and passes the length check, but once it matches the
		// confirmation the space check clears both fields.
		case R.id.bt_submit:
			if (resetPwdEd.getText().toString().equals("")) {
				resetPwdEd.shakeHorizontal(5);//抖动
				Toast.makeText(ResetPwdActivity.this, "\u8bf7\u8f93\u5165\u5bc6\u7801!", Toast.LENGTH_SHORT).show();
			} else if(resetPwdEd.getText().toString().length()<6||resetPwdEd.getText().toString().length()>16){
				Toast.makeText(ResetPwdActivity.this, "\u8bf7\u786e\u8ba4\u5bc6\u7801\u4e3a6-16\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!", Toast.LENGTH_SHORT).show();
			}else {
				if (resetcfmPwdEd.getText().toString().equals("")) {
					resetcfmPwdEd.shakeHorizontal(5);//抖动
					Toast.makeText(ResetPwdActivity.this, "\u8bf7\u8f93\u5165\u786e\u8ba4\u5bc6\u7801!", Toast.LENGTH_SHORT).show();
				}else {
					if (!resetPwdEd.getText().toString().equals(resetcfmPwdEd.getText().toString())) {
						Toast.makeText(ResetPwdActivity.this, "\u60a8\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!", Toast.LENGTH_SHORT).show();
					} else {
						if (resetPwdEd.getText().toString().contains(" ")||resetcfmPwdEd.getText().toString().equals(" ")) {
							Toast.makeText(ResetPwdActivity.this, "\u5bc6\u7801\u4e2d\u4e0d\u80fd\u542b\u6709\u7a7a\u683c\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", Toast.LENGTH_SHORT).show();
							resetPwdEd.setText("");
							resetcfmPwdEd.setText("");
						}else{
						// The button stays disabled until the handler gets any reply, which blocks
						// repeated submissions while the request is in flight.
						submitBtn.setEnabled(false);
						doStuff();
						}
						
					}
				}
			}
			break;

		default:
			break;
		}
	}


	/**
	 * 网络请求重置密码
	 */
	private void doStuff() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		// Only the encrypted form of the password is sent; the mobile number goes as plain text.
		map.put("password", DES3Utils.encrypt(resetPwdEd.getText().toString()));
		HashMap<String, Object> entityMap = new HashMap<String, Object>();
		entityMap.put("params", map);

		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(entityMap), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("hjqPost", "url = " + "/user/messageCode");
		// 不输出密码
		Log.e("hjqPost",
				"params is mobile=" + mobile);
		HttpServer.doAsyncPost2("/user/forgetPassword", ResetPwdActivity.this, entity, myHandler,
				RESET_PWD_INDEX);

	}

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Runs for every message, including the ones the handler re-sends to itself, so the
			// button is re-enabled after any outcome.
			submitBtn.setEnabled(true);

			Log.e("ResetPwdActivity-handleMessage", msg.toString());
			switch (msg.what) {
			case -4:
				String mesage0 = String.valueOf(msg.obj);
				Toast.makeText(ResetPwdActivity.this, mesage0, Toast.LENGTH_SHORT).show();
				break;
			case 400:
				submitBtn.setEnabled(true);
				Toast.makeText(ResetPwdActivity.this, "\u7f51\u7edc\u51fa\u9519", Toast.LENGTH_SHORT).show();
				break;
			case 200:

				JSONObject val = (JSONObject) msg.obj;
				try {
					int status = HttpServer.getErrorCode(val.toString());
					// Status 1 means the reset succeeded; the new password is saved in plain text
					// next to the phone number.
					if (val != null && status == 1) {
						//存入手机号对应出密码
						editor = new ZlineEditor(ResetPwdActivity.this);
						editor.putExtra("user_phone", mobile);
						editor.putExtra("user_pwd", resetPwdEd.getText().toString());
						finish();
						Toast.makeText(ResetPwdActivity.this, "\u91cd\u7f6e\u5bc6\u7801\u6210\u529f", Toast.LENGTH_LONG).show();
					} else {
						// Re-sends the server status as a new message carrying the server's error
						// text; only statuses -4 and 100013 have a case that shows it, and any
						// other status is dropped.
						Message msg2 = new Message();
						msg2.what = status;
						msg2.obj = HttpServer.getErrorMsg(val.toString());
						myHandler.sendMessage(msg2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 100013:
				String errorMsg = String.valueOf(msg.obj);
				Toast.makeText(ResetPwdActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
}
