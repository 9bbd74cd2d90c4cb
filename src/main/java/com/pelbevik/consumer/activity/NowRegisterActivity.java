/*
 * Runs a three-step phone sign-up screen: step one asks for an SMS code for the entered number
 * once the agreement box is ticked, step two submits that code, and step three sends the chosen
 * password along with the remembered phone and invite code. Each step posts a JSON body shaped
 * {"params": {...}} through HttpServer.doAsyncPost2 and passes one of GET_CODE, VERIFY_CODE or
 * REGISTER_INDEX. mHandler matches msg.arg1 against those constants and swaps the visible layout
 * and step indicators. The steps field becomes "2" only after a successful code request, and it
 * decides whether the shared field and button handle the invite code or the SMS code.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.CommonUtil;
import com.pelbevik.consumer.utils.DES3Utils;
import com.pelbevik.consumer.view.CustomEditText;
import com.pelbevik.consumer.view.InputMethodRelativeLayout;
import com.pelbevik.consumer.view.LoadingDialog;
import com.pelbevik.consumer.view.ZlineLoadingView;
import com.pelbevik.consumer.view.ZlineStateImage;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnSizeChangedListenner so the root layout can move up while the soft keyboard changes
 * its size.
 */
public class NowRegisterActivity extends Activity implements View.OnClickListener,
		InputMethodRelativeLayout.OnSizeChangedListenner {

	private CustomEditText userPhoneEt;
	private CustomEditText inviteCodeEt;
	private CustomEditText passwordEt;
	private CustomEditText passwordConfirmEt;
	private TextView getCodeTv;// 获取验证码
	private TextView sendCodeTv;
	private TextView registerTv;// 注册
	private RelativeLayout firstSecondStepRl;// 验证+填验证码+首页
	private TextView stepFirstTv;// 底位的步骤1
	private TextView stepSecondTv;
	private TextView stepThirdTv;
	private ZlineStateImage agreeIv;// 同意零号线协议
	private ImageView backIv;
	private RelativeLayout backRl;// 返回按钮
	private RelativeLayout protocolRl;// 零号线协议
	private TextView countTv;// 计时
	private TextView agreeProtocolTv;// 我已阅读并同意零号线协议
	private RelativeLayout thirdStepRl;// 第三页，完善密码页面

	/**
	 * Receives the registered phone under "user_phone" once registration succeeds.
	 */
	private ZlineEditor editor;

	/**
	 * Started after a code is sent, so countTv cannot be clicked to resend until the 60 seconds
	 * run out.
	 */
	protected MyCountDown myCountDown;

	private InputMethodRelativeLayout imrl;
	/**
	 * Set to 50 dp in pixels in initView, for example 100 px at density 2.0, and used as a
	 * negative top padding in onSizeChange.
	 */
	private int padding;
	private ZlineLoadingView loadingView;
	private LoadingDialog ld;

	/**
	 * Captured in getCode and reused by verifyCode and register, so those send the number from the
	 * last code request even if the field has been edited since.
	 */
	private String getMobile;
	private String responseMsg;
	/**
	 * Filled only while steps is "1", because the same field later holds the SMS code; it is sent
	 * as referrerPhone at registration.
	 */
	private String inviteCode;
	private String password;
	/**
	 * Built during field initialisation, so it binds to the looper of the thread that constructs
	 * the activity.
	 */
	private mHandler myHandler = new mHandler();

	/**
	 * Passed to doAsyncPost2 and compared with msg.arg1 in mHandler to tell the three replies
	 * apart.
	 */
	private final int GET_CODE = 3; // 获取验证码
	private final int VERIFY_CODE = 4; // 验证验证码
	private final int REGISTER_INDEX = 5; // 注册

	/**
	 * Holds only "1" or "2"; nothing sets a third value, and the password page is reached by
	 * switching layouts instead.
	 */
	private String steps = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_now_register);
		editor = new ZlineEditor(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so that onTick and onFinish do not update countTv after the activity is
		// gone.
		myCountDown.cancel();
		super.onDestroy();
	}

	public void initView() {
		// Runs for 60000 ms total with a callback every 1000 ms, which gives about sixty updates
		// of the resend label.
		myCountDown = new MyCountDown(60000, 1000);
		ld = new LoadingDialog(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		userPhoneEt = (CustomEditText) findViewById(R.id.et_userphone);
		inviteCodeEt = (CustomEditText) findViewById(R.id.et_invite_code);

		userPhoneEt.setCleanable(true);
		inviteCodeEt.setCleanable(true);

		passwordEt = (CustomEditText) findViewById(R.id.et_password);
		passwordConfirmEt = (CustomEditText) findViewById(R.id.et_password_confirm);

		passwordEt.setCleanable(true);
		passwordConfirmEt.setCleanable(true);

		getCodeTv = (TextView) findViewById(R.id.tv_get_code);
		getCodeTv.setOnClickListener(this);
		registerTv = (TextView) findViewById(R.id.tv_login);
		registerTv.setOnClickListener(this);
		firstSecondStepRl = (RelativeLayout) findViewById(R.id.rl_first_second_step);
		thirdStepRl = (RelativeLayout) findViewById(R.id.rl_third_step);
		stepSecondTv = (TextView) findViewById(R.id.tv_step_second);
		stepFirstTv = (TextView) findViewById(R.id.tv_step_first);
		stepThirdTv = (TextView) findViewById(R.id.tv_step_third);
		agreeProtocolTv = (TextView) findViewById(R.id.tv_agree2);
		agreeProtocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		agreeProtocolTv.setOnClickListener(this);
		agreeIv = (ZlineStateImage) findViewById(R.id.iv_agree);
		agreeIv.setOnClickListener(this);
		backRl = (RelativeLayout) findViewById(R.id.rl_back_space);
		backRl.setOnClickListener(this);
		protocolRl = (RelativeLayout) findViewById(R.id.rl_protocol);
		countTv = (TextView) findViewById(R.id.tv_count);
		countTv.setOnClickListener(this);
		imrl = (InputMethodRelativeLayout) findViewById(R.id.imrl);
		padding = (int) (50 * dm.density);
		// From here on, keyboard-driven size changes call onSizeChange.
		imrl.setOnSizeChangedListenner(this);
		loadingView = (ZlineLoadingView) findViewById(R.id.zldv_loading);
	}

	private void loadingStart() {
		loadingView.setVisibility(View.VISIBLE);

	}

	private void loadingEnd() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Shown when the server reports error 100008. Send opens NoAccountActivity and closes this
	 * screen, and Cancel only dismisses the dialog.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您输入的手机号，已经是零号线用户，请直接使用验证码登录");
		builder.setPositiveButton("发送验证码", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent1 = new Intent(NowRegisterActivity.this, NoAccountActivity.class);
				startActivity(intent1);
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	// 获取验证码
	public void getCode() {
		getMobile = userPhoneEt.getText().toString();
		if (steps.equals("1")) inviteCode = inviteCodeEt.getText().toString(); // 第2步起这一栏填的是验证码
		if (TextUtils.isEmpty(getMobile)) {
			userPhoneEt.shakeHorizontal(5);
			Toast.makeText(NowRegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userPhoneEt.getWindowToken(), 0);

			// The agreement is checked only in step 1, so a resend from countTv in step 2 skips
			// it.
			if (steps.equals("1")) {
				Log.e("Order", "" + agreeIv.getClicked());
				if (!agreeIv.getClicked()) {
					Toast.makeText(NowRegisterActivity.this, "您还未同意零号线的用户注册协议", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			ld.setMsg("获取验证码中...");
			ld.show();
			// The loading dialog is shown before the network check. It is dismissed right away
			// when there is no connection, and otherwise stays up until mHandler gets a 200
			// message.
			if (!CommonUtil.isNetworkAvailable(this)) {
				Toast.makeText(NowRegisterActivity.this, "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
				ld.dismiss();
			} else {
				try {
					HashMap<String, String> childParam = new HashMap<String, String>();
					HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
					childParam.put("mobile", getMobile);
					childParam.put("codeType", "1");
					requestParam.put("params", childParam);

					Log.d("hjqPost", "url is http://api.consumer.example/ws/handset/v3/user/messageCode");
					Log.d("hjqPost", " post param is: " + new Gson().toJson(requestParam));

					StringEntity entity = new StringEntity(new Gson().toJson(requestParam), "utf-8");
					// The reply reaches myHandler tagged GET_CODE.
					HttpServer.doAsyncPost2("/user/messageCode", NowRegisterActivity.this, entity, myHandler,
							GET_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	// 验证验证码
	public void verifyCode() {
		// Reads the same field that held the invite code; by step 2 it has been cleared and
		// re-hinted for the SMS code.
		String code = inviteCodeEt.getText().toString();
		if (TextUtils.isEmpty(code)) {
			inviteCodeEt.shakeHorizontal(5);
			Toast.makeText(NowRegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inviteCodeEt.getWindowToken(), 0);
			ld.setMsg("验证验证码中...");
			ld.show();
			if (!CommonUtil.isNetworkAvailable(this)) {
				Toast.makeText(NowRegisterActivity.this, "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
				ld.dismiss();
			} else {
				try {
					HashMap<String, String> childParam = new HashMap<String, String>();
					HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
					// Uses the number saved by the last getCode, not the current field content.
					childParam.put("mobile", getMobile);
					childParam.put("validateCode", code);
					childParam.put("codeType", "1");
					requestParam.put("params", childParam);

					Log.d("hjqPost", "url is http://api.consumer.example/ws/handset/v3/user/verifyCode");
					Log.d("hjqPost", " post param is: " + new Gson().toJson(requestParam));

					StringEntity entity = new StringEntity(new Gson().toJson(requestParam), "utf-8");
					HttpServer.doAsyncPost2("/user/verifyCode", NowRegisterActivity.this, entity, myHandler,
							VERIFY_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	// 注册
	public void register() {
		// Both fields are trimmed before the checks, so "  abc12  " becomes "abc12", has length 5,
		// and is rejected as under 6.
		password = passwordEt.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			passwordEt.shakeHorizontal(5);
			Toast.makeText(NowRegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		String passwordConfirm = passwordConfirmEt.getText().toString().trim();
		if (TextUtils.isEmpty(passwordConfirm)) {
			passwordConfirmEt.shakeHorizontal(5);
			Toast.makeText(NowRegisterActivity.this, "请再次输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each field's length is checked on its own before the equality test, so the shake lands
		// on the field that is too short.
		if (password.length() < 6) {
			passwordEt.shakeHorizontal(5);
			Toast.makeText(NowRegisterActivity.this, "密码不足6位", Toast.LENGTH_SHORT).show();
			return;
		}
		if (passwordConfirm.length() < 6) {
			passwordConfirmEt.shakeHorizontal(5);
			Toast.makeText(NowRegisterActivity.this, "密码不足6位", Toast.LENGTH_SHORT).show();
			return;
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordConfirmEt.getWindowToken(), 0);

		if (password.equals(passwordConfirm)) {
			ld.setMsg("注册中...");
			ld.show();
			if (!CommonUtil.isNetworkAvailable(this)) {
				Toast.makeText(NowRegisterActivity.this, "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
				ld.dismiss();
			} else {
				try {
					HashMap<String, String> childParam = new HashMap<String, String>();
					HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
					childParam.put("userPhone", getMobile);
					// Reads and trims the field again, then puts the DES3Utils-encrypted text in
					// the body instead of the plain password.
					childParam.put("password", DES3Utils.encrypt(passwordEt.getText().toString().trim()));
					// The invite code captured in step 1, which is an empty string when the user
					// left it blank.
					childParam.put("referrerPhone", inviteCode);
					childParam.put("source", String.valueOf(4));
					requestParam.put("params", childParam);

					Log.d("hjqPost", "url is http://api.consumer.example/ws/handset/v3/user/register");

					StringEntity entity = new StringEntity(new Gson().toJson(requestParam), "utf-8");
					HttpServer.doAsyncPost2("/user/register", NowRegisterActivity.this, entity, myHandler,
							REGISTER_INDEX);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			Toast.makeText(NowRegisterActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			register();
			break;
		case R.id.rl_back_space:
			finish();
			break;
		// Resends the code. Because steps is "2" by then, inviteCode is not overwritten and the
		// agreement is not checked again.
		case R.id.tv_count:
			getCode();
			break;
		case R.id.iv_agree:
			// Toggles the state that getCode reads through getClicked.
			agreeIv.ChageImage();
			break;
		case R.id.tv_agree2:
			Intent intent = new Intent(NowRegisterActivity.this, RegisterprotocolActivity.class);
			startActivity(intent);
			break;
		// The same button requests the code in step 1 and verifies it in step 2; any other steps
		// value does nothing.
		case R.id.tv_get_code:
			if (steps.equals("1")) {
				getCode();
			} else if (steps.equals("2")) {
				verifyCode();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Handles only what == 200, and that is the only branch that dismisses the loading dialog.
	 * Error code 1 dispatches on msg.arg1, 100008 offers login instead, and any other code toasts
	 * the server's error message.
	 */
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				JSONObject response = (JSONObject) msg.obj;
				int errorCode = 0;
				errorCode = HttpServer.getErrorCode(response.toString());
				ld.dismiss();

				if (errorCode == 1) {
					switch (msg.arg1) {

					case GET_CODE:
						// Steps advances before msg is parsed. If parsing fails, the flow still
						// moves on and the toast shows the previous responseMsg, which is null the
						// first time.
						steps = "2";
						try {
							responseMsg = response.getJSONObject("response").getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Toast.makeText(NowRegisterActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
						// 改变UI
						protocolRl.setVisibility(View.GONE);
						getCodeTv.setText("提交验证码");
						inviteCodeEt.setHint("请输入短信中的验证码");
						inviteCodeEt.setText("");
						Drawable drawable2 = getResources().getDrawable(R.drawable.edt_drawable_key_left);
						// setCompoundDrawables draws nothing without bounds, so they are set to
						// the drawable's minimum size first.
						drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
						inviteCodeEt.setCompoundDrawables(drawable2, null, null, null);
						stepSecondTv.setBackgroundResource(R.drawable.bg_regist_progress_step2_sel);
						stepSecondTv.setTextColor(Color.parseColor("#ffffff"));
						stepFirstTv.setBackgroundResource(R.drawable.bg_regist_progress_step1_normal);
						stepFirstTv.setTextColor(Color.parseColor("#c7c7cc"));
						countTv.setVisibility(View.VISIBLE);
						// onTick keeps countTv unclickable until onFinish re-enables it.
						myCountDown.start();
						break;
					case VERIFY_CODE:
						try {
							responseMsg = response.getJSONObject("response").getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Toast.makeText(NowRegisterActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
						// 改变UI
						firstSecondStepRl.setVisibility(View.GONE);
						thirdStepRl.setVisibility(View.VISIBLE);
						stepThirdTv.setBackgroundResource(R.drawable.bg_regist_progress_step3_sel);
						stepThirdTv.setTextColor(Color.parseColor("#ffffff"));
						stepSecondTv.setBackgroundResource(R.drawable.bg_regist_progress_step2_normal);
						stepSecondTv.setTextColor(Color.parseColor("#c7c7cc"));
						countTv.setVisibility(View.GONE);
						break;
					case REGISTER_INDEX:
						try {
							responseMsg = response.getJSONObject("response").getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Stores the phone before finishing so the next screen can read it from
						// the editor.
						editor.putExtra("user_phone", getMobile);
						Toast.makeText(NowRegisterActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						break;
					}
				} else if (errorCode == 100008) {
					// 用户已经注册到零号线了
					showLoginDialog();

				} else {

					String errorMsg = HttpServer.getErrorMsg(response.toString());
					Toast.makeText(NowRegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}

		}

	}

	class MyCountDown extends CountDownTimer {
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After the 60 seconds, countTv can be tapped to call getCode again.
			countTv.setClickable(true);
			countTv.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countTv.setClickable(false);
			// Integer division drops the fraction, for example 45500 ms shows 45.
			countTv.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}
	}

	@Override
	public void onSizeChange(boolean flag, int w, int h) {
		// When flag is true, a negative top padding of padding pixels lifts the layout; false
		// restores zero padding.
		if (flag) {
			imrl.setPadding(0, -padding, 0, 0);
		} else {
			imrl.setPadding(0, 0, 0, 0);
		}

	}

}
