/*
 * Collects a receiver's name, phone and detailed address, checks them, and stores them in
 * ZlineEditor preferences. onResume fills the fields from stored values each time the screen
 * resumes, using the saved user phone when no receiver phone is stored. When the agree image is in
 * its clicked state, confirming first posts the address to the server as a common address.
 * myHandler receives the reply and saves locally only after a success code. Otherwise doFinish
 * saves and closes at once. The region text (pre_addr) is only shown and uploaded here, never
 * edited or saved.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.view.DialogPopWidget.NormalAlertDialog;
import com.pelbevik.consumer.view.LoadingDialog;
import com.pelbevik.consumer.view.ZlineEditView;
import com.pelbevik.consumer.view.ZlineStateImage;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserSetPersonActivity extends Activity {
	private RelativeLayout rlBack;
	private ZlineEditView windowPersonAddress;
	private ZlineEditView windowPersonName;
	private ZlineEditView windowPersonNumber;
	private TextView confirmInfoSetTv;
	private String edtPersonAddress;
	private String edtPersonName;
	private String edtPersonNumber;
	private String bigAddress;
	private TextView bigAddressTextView;
	private ZlineStateImage stateImage;
	private LoadingDialog loadings;
	private NormalAlertDialog infoAlert;
	private ZlineEditor editor;
	private Intent dataIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpersoninfo_layout);

		rlBack = (RelativeLayout) findViewById(R.id.rl_back_to_comfirm);
		windowPersonAddress = (ZlineEditView) findViewById(R.id.edt_detail_address);
		windowPersonAddress.setHint("点击输入详细收货地址");
		windowPersonName = (ZlineEditView) findViewById(R.id.edt_personname);
		windowPersonNumber = (ZlineEditView) findViewById(R.id.edt_personnumber);
		windowPersonNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		bigAddressTextView = (TextView) findViewById(R.id.tv_set_big_address);
		confirmInfoSetTv = (TextView) findViewById(R.id.confirm_set_info);
		stateImage = (ZlineStateImage) findViewById(R.id.agree_iv);
		
		loadings = new LoadingDialog(UserSetPersonActivity.this);
		loadings.setMsg("正在保存常用地址...");
		
		//错误提示
		infoAlert = new NormalAlertDialog(this);
		infoAlert.setCancelClickListener(new NormalAlertDialog.onClickCancelListener(){

			@Override
			public void onClick(View v) {
				infoAlert.dismiss();
			}});
		infoAlert.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener(){

			@Override
			public void onClick(View v) {
				infoAlert.dismiss();	
			}});
			
		dataIntent = getIntent();
		editor = new ZlineEditor(UserSetPersonActivity.this);
		// Checks run in order and stop at the first failure: the name is empty or "未设定", the name
		// is longer than 12 characters, the phone is empty, the phone is not 11 digits, or the
		// address is empty. For example, name "张三" with phone "1380013800" (10 digits) passes the
		// first three checks and shows the alert dialog.
		confirmInfoSetTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtPersonName = windowPersonName.getText().toString().trim();
				edtPersonAddress = windowPersonAddress.getText().toString()
						.trim();
				edtPersonNumber = windowPersonNumber.getText().toString()
						.trim();
				if (edtPersonName.equals("未设定")
						|| edtPersonName.trim().equals("")) {
					Toast.makeText(UserSetPersonActivity.this, "请输入姓名！",
							Toast.LENGTH_SHORT).show();
					windowPersonName.startShake(3);
				} 
				else if(edtPersonName.length()>12){
					Toast.makeText(UserSetPersonActivity.this, "姓名过长！",
							Toast.LENGTH_SHORT).show();
					windowPersonName.startShake(3);
				}
				else if (edtPersonNumber == null
						|| edtPersonNumber.equals("")) {
					Toast.makeText(UserSetPersonActivity.this, "联系方式为空",
							Toast.LENGTH_SHORT).show();
					windowPersonNumber.startShake(3);
				} 
				else if(!(isMobileNu(edtPersonNumber))){
					infoAlert.setMessageContent("联系方式输入有误!");
					infoAlert.show();
				}
				else if (edtPersonAddress.equals("")) {
					Toast.makeText(UserSetPersonActivity.this, "请输入详细地址！",
							Toast.LENGTH_SHORT).show();
					windowPersonAddress.startShake(3);
				}
				else {
					// The toggle state of the agree image decides whether the address goes to the
					// server before it is saved locally.
					if(stateImage.getClicked()){
						uploadAddr();
					}else{
						doFinish();
					}
				}
			}
		});

		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSetPersonActivity.this.finish();
			}
		});
		
		stateImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stateImage.ChageImage();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		dataIntent = intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Stored values overwrite the fields on every resume, so unsaved edits made before a pause
		// are replaced by the last saved values.
		bigAddress = editor.getExtra("pre_addr", "");
		
		edtPersonName = editor.getExtra("receiver_name", "");
		
		edtPersonNumber = editor.getExtra("receiver_phone", "");
		// Falls back to the account phone when stringAssert rejects the stored receiver phone.
		if (!Assert.stringAssert(edtPersonNumber, null)) {
			edtPersonNumber = editor.getExtra("user_phone", "");
		} 
		
		edtPersonAddress = editor.getExtra("detail_addr", "");
		windowPersonAddress.setText(edtPersonAddress);
		windowPersonName.setText(edtPersonName);
		windowPersonNumber.setText(edtPersonNumber);
		bigAddressTextView.setText(bigAddress);
	}

	private void doFinish(){
		
		// Saves only the three editable values; pre_addr stays as it was.
		editor.putExtra("receiver_name", edtPersonName);
		editor.putExtra("receiver_phone", edtPersonNumber);
		editor.putExtra("detail_addr", edtPersonAddress);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 判断手机号是否正确
	 */
	public boolean isMobileNu(String mobiles) {
		// Matches exactly eleven digits: "13800138000" passes, while "+8613800138000" or a number
		// with spaces fails.
		String regex = "^[\\d]{11}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}
	
	/**
	 * 上传常用地址
	 */
	public void uploadAddr() {
		String userToken = editor.getExtra("user_first_token", "");
		String detailAddr = edtPersonAddress;
		String preAddr = bigAddress;
		String lonPoint = editor.getExtra("user_x", "");
		String latPoint = editor.getExtra("user_y", "");
		String receiverMobile = edtPersonNumber;
		String receiverName = edtPersonName;
		// The default "-4" is the marker the next check tests; if no id is stored and
		// Global.cityInfos knows the city name, that id is used and stored so later uploads skip
		// the lookup.
		String cityId = editor.getExtra("city_id", "-4");
		String city = editor.getExtra("city", " ");
		if(cityId.equals("-4")&&Global.cityInfos.get(city)!=null){
			cityId = Global.cityInfos.get(city).getCityId()+"";
			editor.putExtra("city_id", cityId);
		}
		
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
		
		// The request body is JSON shaped as {"params": {lonPoint, latPoint, userToken, ...}}.
		parentParms.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity((new Gson().toJson(parentParms)), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d("netPost", "url = http://app.example/ws/handset/v3/address/add");
		// The loading dialog stays up until myHandler receives a 200 or 400 message.
		loadings.show();
		// myHandler receives the result of this post, and doFinish runs only from there when the
		// upload path is taken.
		HttpServer.doAsyncPost2("/address/add",UserSetPersonActivity.this, 
				entity,myHandler, 0);

	}
	
	/**
	 * 上传地址
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				loadings.dismiss();
				JSONObject responseData = (JSONObject) msg.obj;
				String responseJSONString = responseData.toString();
				// An error code of 1 from the reply counts as success and saves the fields
				// locally; any other code keeps the screen open so the user can retry.
				int flag = HttpServer.getErrorCode(responseJSONString);
				if(flag==1){
					doFinish();
				}else{
					Toast.makeText(UserSetPersonActivity.this, "上传地址失败", Toast.LENGTH_SHORT).show();
				}
				break;

			case 400:
				loadings.dismiss();
				Toast.makeText(UserSetPersonActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};
}
