/*
 * Collects a receiver name, phone number, map-picked area and detailed address for a new delivery
 * address. The area text and coordinates arrive as Intent extras, read in onResume from whichever
 * Intent was delivered last, since onNewIntent replaces the stored one. Saving runs a chain of
 * checks in a fixed order (name present, name at most 12 characters, phone present, phone pattern,
 * area chosen, detail present) and shows a toast for the first one that fails. When all pass, the
 * values are gathered into a map keyed by field name, a success toast is shown and the screen
 * closes.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.view.ZlineEditText;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddNewAddressActivity extends Activity{

	private TextView backButton;//返回按钮
	private Button saveButton;//保存新增地址
	private RelativeLayout bigAddressLayout;//大地址布局
	private TextView bigaddressTextView;//选址之后地址大概范围
	private ZlineEditText receiverNameEditText;//收货人姓名
	private ZlineEditText receiverPhoneEditText;//收货人手机号
	private ZlineEditText detailAddressEditText;//详细地址
	
	private Intent intent;
	private ZlineEditor editor;
	private Bundle bundle;
	/**
	 * Stays null until an Intent carries "newAddr"; while null, onResume leaves the default prompt
	 * in the area label.
	 */
	private String newAddr = null;//大地址
	/**
	 * Coordinates and the city and area fields are only set from extras in onResume and are copied
	 * as-is into the saved map, so they can be null if no extras arrived.
	 */
	private String userX, userY; // 用户所在地理位置经纬度
	private String userPhone;//收货人手机号
	private String city, cityId, areaId;		// 城市、城市id、区域id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addnewaddress);
		
		intent = getIntent();
		init();
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				finish();
			}
		});
		
		/**
		 * 点击进入地图选址界面
		 */
		bigAddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Passes doAction=false in the extras of the intent started for picking an
				// address.
				bundle.putBoolean("doAction", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		//点击保存按钮，校验输入的地址信息
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("njj","receiverNameEditText:" + receiverNameEditText.getText().toString());
				// Each field is checked for emptiness and also against a fixed prompt string,
				// since text equal to that prompt counts as not filled in.
				if(!(receiverNameEditText.getText().toString().trim().equals("")) &&
						!(receiverNameEditText.getText().toString().equals("输入送货人姓名"))){
					// Length is measured on the untrimmed text, so surrounding spaces count toward
					// the 12-character limit.
					if(receiverNameEditText.getText().toString().length()>12){
						Toast.makeText(AddNewAddressActivity.this, "姓名过长！", Toast.LENGTH_SHORT).show();
					}else{
						if(!(receiverPhoneEditText.getText().toString().equals("")) && 
								!(receiverPhoneEditText.getText().toString().trim().equals("输入送货人号码"))){
				        	if(!isMobileNO(receiverPhoneEditText.getText().toString())){
				        		Toast.makeText(AddNewAddressActivity.this, "手机号格式不正确！",Toast.LENGTH_SHORT).show();
				        	}else{
				        		if(!(bigaddressTextView.getText().toString().equals("")) && 
								     !(bigaddressTextView.getText().toString().equals("去地图页选择收货地址"))){//当bigaddressTextView中有文本信息时
								    if(!(detailAddressEditText.getText().toString().trim().equals("")) &&
								    	 !(detailAddressEditText.getText().toString().trim().equals("输入详细地址"))){//当有详细地址输入
									    // Reached only after every earlier check passed; the map
									    // keys below are the field names used for the stored
									    // address.
									    new ZlineSqlite(AddNewAddressActivity.this);
									    HashMap<String,String> newAddInfo = new HashMap<String,String>();
									    newAddInfo.put("bigAddr", bigaddressTextView.getText().toString());
									    newAddInfo.put("detailAddr", detailAddressEditText.getText().toString());
									    newAddInfo.put("userX", userX);
									    newAddInfo.put("userY", userY);
									    newAddInfo.put("receiveName", receiverNameEditText.getText().toString());
									    newAddInfo.put("receivePhone", receiverPhoneEditText.getText().toString());
									    newAddInfo.put("city", city);
									    newAddInfo.put("cityId", cityId);
									    newAddInfo.put("areaId", areaId);
									    
									    Toast.makeText(AddNewAddressActivity.this, "新增地址成功！", Toast.LENGTH_SHORT).show();
									    finish();
								    }else{
								    	// Clearing the field on failure removes leftover or
								    	// whitespace-only text so the hint shows again.
								    	detailAddressEditText.setText("");
								    	Toast.makeText(AddNewAddressActivity.this, "请选择送货详细地址！", Toast.LENGTH_SHORT).show();
								    }
					                
							     }else{
								    Toast.makeText(AddNewAddressActivity.this, "请定位选择送货概要地址！", Toast.LENGTH_SHORT).show();
							     }  
				        	}
						}else{
							receiverPhoneEditText.setText("");
							Toast.makeText(AddNewAddressActivity.this, "请填写收货人号码！", Toast.LENGTH_SHORT).show();
						}				
					}
					
				}else{
				    receiverNameEditText.setText("");
					Toast.makeText(AddNewAddressActivity.this, "请填写收货人姓名！", Toast.LENGTH_SHORT).show();
				}	
			}
		});
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		
		backButton = (TextView) findViewById(R.id.btn_back);
		saveButton = (Button) findViewById(R.id.btn_save_address);	
		
		bigaddressTextView = (TextView) findViewById(R.id.tv_bigaddress);
		// This default text is what the save check treats as "no area chosen yet".
		bigaddressTextView.setText("去地图页选择收货地址");
		bigAddressLayout = (RelativeLayout) findViewById(R.id.layout_user_big_address);
		
		receiverNameEditText = (ZlineEditText) findViewById(R.id.tv_receivername);
		receiverNameEditText.setHint("输入收货人姓名");
			
		//测试用
        Log.v("receiverName==========", "ssnsnsnsnsnsnns");
		
		receiverPhoneEditText = (ZlineEditText) findViewById(R.id.tv_receiverphone);
		// Phone input type brings up the numeric keypad for the number field.
		receiverPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		receiverPhoneEditText.setHint("输入收货人号码");
		if(receiverPhoneEditText.getText().toString().equals(null) || receiverPhoneEditText.getText().toString().equals("输入收货人号码"))	{ 
        	Log.v("receiverPhone=====", "空的");
        }
		//测试用
        Log.v("receiverPhone==========", receiverPhoneEditText.getText().toString());
		
		detailAddressEditText = (ZlineEditText) findViewById(R.id.tv_detailaddress);
		detailAddressEditText.setHint("输入详细地址");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new Intent so the following onResume reads its extras instead of the original
		// launch Intent's.
		this.intent = intent;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Missing keys yield null from getString, so each field is overwritten on every resume
		// with extras, not merged.
		if(intent != null){
			bundle = intent.getExtras();
			if(bundle != null){
				newAddr = bundle.getString("newAddr");
				userX = bundle.getString("userX");
				userY = bundle.getString("userY");
				city = bundle.getString("city");
				cityId = bundle.getString("cityId");
				areaId = bundle.getString("areaId");
			}
			
			
		}
		if(newAddr != null){
			Log.d("hjqPost", "setNewText__" + newAddr);
			bigaddressTextView.setText(newAddr);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Verify mobile phone numbers rules
	 * @param mobiles
	 * @return  true or false
	 */
	public boolean isMobileNO(String mobiles){
		
	      Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(14[57]))\\d{8}$");      
	      Matcher m = p.matcher(mobiles);  
	      return m.matches();  
	  }
}
