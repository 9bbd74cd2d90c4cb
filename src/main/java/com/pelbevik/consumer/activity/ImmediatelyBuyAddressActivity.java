/*
 * Collects a receiver's name, phone and detailed address for an immediate-purchase order and hands
 * them back to the calling activity through setResult. The fields are prefilled from values stored
 * in ZlineEditor. On confirm, onClick checks the fields in order. If the agree image is unchecked,
 * it saves and finishes directly; if checked, uploadAddr first posts the address, and myHandler
 * finishes only when the response has error code 1. The pre_addr text is shown and passed on but
 * has no listener here.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.view.DialogPopWidget.NormalLoadingDialog;
import com.pelbevik.consumer.view.ZlineEditView;
import com.pelbevik.consumer.view.ZlineStateImage;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ImmediatelyBuyAddressActivity extends Activity implements View.OnClickListener {
	private ZlineEditView edtPersonName, edtPersonNumber, edtSecondAddr;
	private TextView tvFirstAddr, tvConfirm;
	private RelativeLayout rlBack;
	private ZlineStateImage cbxAgree;
	private Context context;
	private final String TAG = ImmediatelyBuyAddressActivity.class
			.getSimpleName();
	private NormalLoadingDialog loadingDialog;
	private ZlineEditor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous Handler and the dialog can reach the activity.
		context = this;
		// The editor must exist before componentInit, which reads the stored extras from it.
		editor = new ZlineEditor(this);
		setContentView(R.layout.activity_setpersoninfo_layout);
		componentInit();
	}

	private void componentInit() {
		edtPersonName = (ZlineEditView) findViewById(R.id.edt_personname);
		edtPersonNumber = (ZlineEditView) findViewById(R.id.edt_personnumber);
		edtSecondAddr = (ZlineEditView) findViewById(R.id.edt_detail_address);
		tvFirstAddr = (TextView) findViewById(R.id.tv_set_big_address);
		rlBack = (RelativeLayout) findViewById(R.id.rl_back_to_comfirm);
		tvConfirm = (TextView) findViewById(R.id.confirm_set_info);
		cbxAgree = (ZlineStateImage) findViewById(R.id.agree_iv);
		loadingDialog = new NormalLoadingDialog(context);
		loadingDialog.setMessage("正在保存地址...");
		// Each field falls back to an empty string when nothing is stored, so a first visit shows
		// blank fields.
		String personName = editor.getExtra("receiver_name", "");
		edtPersonName.setText(personName);
		String personNum = editor.getExtra("receiver_phone", "");
		edtPersonNumber.setText(personNum);
		String preAddr = editor.getExtra("pre_addr", "");
		tvFirstAddr.setText(preAddr);
		String detailAddr = editor.getExtra("detail_addr", "");
		edtSecondAddr.setText(detailAddr);		
		clickActionInit();
	}

	private void clickActionInit() {
		rlBack.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		cbxAgree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_set_info:
			// Checks run in a fixed order and stop at the first failure, so each tap shows one
			// toast and shakes one field; for example, an empty name hides a bad phone number
			// until the name is filled.
			if (!Assert.stringAssert(edtPersonName.getText().toString(), null)) {
				Toast.makeText(context, "收货人姓名为空...", Toast.LENGTH_SHORT).show();
				edtPersonName.startShake(2);
				break;
			}
			if (!Assert.stringAssert(edtPersonNumber.getText().toString(),
					null)) {
				Toast.makeText(context, "收货人联系方式为空...", Toast.LENGTH_SHORT)
						.show();
				edtPersonNumber.startShake(2);
				break;
			}
			// Runs only after the phone field has passed the emptiness check.
			if (!isMobileNu(edtPersonNumber.getText().toString())) {
				Toast.makeText(context, "收货人联系方式格式错误...", Toast.LENGTH_SHORT)
						.show();
				edtPersonNumber.startShake(2);
				break;
			}
			if (!Assert.stringAssert(edtSecondAddr.getText().toString(), null)) {
				Toast.makeText(context, "收货地址为空", Toast.LENGTH_SHORT).show();
				edtSecondAddr.startShake(2);
				break;
			}
			// The agree image's clicked state decides whether the address is also saved remotely;
			// when unchecked, the result is returned with no network call.
			if (cbxAgree.getClicked()) {
				uploadAddr();
			} else {
				doFinish();
			}			
			break;
		case R.id.rl_back_to_comfirm:
			// Back finishes without setResult, so the caller receives no address.
			finish();
			break;
		case R.id.agree_iv:
			cbxAgree.ChageImage();
			break;
		}
	}

	/**
	 * Writes the three editable values to the editor so they prefill the next visit, then returns
	 * all four values, including pre_addr, in the result intent; pre_addr itself is not written
	 * back to the editor.
	 */
	private void doFinish() {
		editor.putExtra("receiver_name", edtPersonName
				.getText().toString());
		editor.putExtra("receiver_phone", edtPersonNumber
				.getText().toString());
		editor.putExtra("detail_addr", edtSecondAddr.getText()
				.toString());
		Intent intent = new Intent(context,
				ImmediatelyBuyOrderActivity.class);
		intent.putExtra("receiver_name", edtPersonName
				.getText().toString());
		intent.putExtra("receiver_phone", edtPersonNumber
				.getText().toString());
		intent.putExtra("detail_addr", edtSecondAddr.getText()
				.toString());
		intent.putExtra("pre_addr", tvFirstAddr.getText()
				.toString());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void uploadAddr() {
		String userToken = editor.getExtra("user_first_token","");
		String detailAddr = edtSecondAddr.getText().toString();
		String preAddr = tvFirstAddr.getText().toString();
		String lonPoint = editor.getExtra("user_x","");
		String latPoint = editor.getExtra("user_y","");
		String receiverMobile = edtPersonNumber.getText().toString();
		String receiverName = edtPersonName.getText().toString();
		// cityId defaults to "0" when none is stored, while the token and coordinates default to
		// empty strings.
		String cityId = editor.getExtra("city_id","0");
		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<String, Object> parentParms = new HashMap<String, Object>();
		params.put("lonPoint", lonPoint);
		params.put("latPoint", latPoint);
		params.put("userToken", userToken);
		params.put("receiverName", receiverName);
		params.put("receiverMobile", receiverMobile);
		params.put("preAddr", preAddr);
		params.put("cityId", cityId);
		params.put("detailAddr", detailAddr);
		// The fields are nested under a "params" key, so the JSON body has the shape
		// {"params":{...}}.
		parentParms.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParms), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is dismissed in myHandler for what codes 200 and 400.
		loadingDialog.show();
		Log.d(TAG,"url = http://handset.example/ws/handset/v3/address/add");
		// the user token is masked so it never reaches the log
		HashMap<String, Object> loggedParams = new HashMap<String, Object>(params);
		loggedParams.put("userToken", "***");
		Log.d(TAG,"params "+ new Gson().toJson(loggedParams));
		// The response arrives later as a Message on myHandler, so this method returns before any
		// result is known.
		HttpServer.doAsyncPost2("/address/add", ImmediatelyBuyAddressActivity.this, entity, myHandler, 0);
		
	}
	
	private Handler myHandler = new Handler() {
		// For 200, obj is cast to a JSONObject. Only error code 1 leads to doFinish; any other
		// code shows a toast and keeps the form open for another try.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				loadingDialog.dismiss();
				JSONObject response = (JSONObject) msg.obj;
				if (HttpServer.getErrorCode(response.toString()) == 1) {
					doFinish();
				} else {
					Toast.makeText(context, "保存地址失败...", Toast.LENGTH_SHORT).show();
				}
				break;
			// Treated as a connection timeout; the entered values stay in place.
			case 400:
				loadingDialog.dismiss();
				Toast.makeText(context, "网络连接超时...", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};	

	/**
	 * 
	 * 验证手机格式
	 */
	public boolean isMobileNu(String mobiles) {
		// Accepts exactly eleven digits and nothing else, so "12345678901" passes, while
		// "+12345678901" or "123 4567 8901" fail.
		String telRegex = "^[\\d]{11}$";
		return mobiles.matches(telRegex);
	}
}
