/*
 * Shows the order result screen using "orderCode" and "isPay" from the launching intent. Any isPay
 * other than 1 pops a one-button notice that payment did not go through and must finish within 15
 * minutes; a missing extra defaults to -1 and counts as unpaid. One button opens MyOrderActivity
 * with the order code, and the other sets the home tab in Global.RADIO_ID and opens MainActivity;
 * both close this screen.
 */
package com.pelbevik.consumer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.view.DialogPopWidget.NormalAlertDialog;

public class OrderSuccessActivity extends FragmentActivity implements View.OnClickListener{

	private Button searchOrderBtn;
	private Button goOnBtn;
	private TextView orderPromptTv;
	private LinearLayout shopTelLayer;
	private LinearLayout zlineTelLayer;
	private Intent dataIntent = null;
	private Bundle bundle = null;
	private String orderCode;
	private int isPaySuccess;
	private TextView timeTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_success);
		dataIntent = getIntent();
		timeTv = (TextView) findViewById(R.id.tv_time);
		searchOrderBtn = (Button) findViewById(R.id.btn_search_order);
		goOnBtn = (Button) findViewById(R.id.btn_go_on);
		orderPromptTv = (TextView) findViewById(R.id.tv_order_info);
		shopTelLayer = (LinearLayout) findViewById(R.id.rl_tel);
		zlineTelLayer = (LinearLayout) findViewById(R.id.rl_questions);

		goOnBtn.setOnClickListener(this);
		searchOrderBtn.setOnClickListener(this);
		// Null when the launching intent did not supply it, and passed on to MyOrderActivity
		// unchanged.
		orderCode = dataIntent.getStringExtra("orderCode");
		isPaySuccess = dataIntent.getIntExtra("isPay",-1);
		if(isPaySuccess!=1){
			final NormalAlertDialog alertDialog = new NormalAlertDialog(this);
			alertDialog.setCancelGone();
			alertDialog.setMessageContent("您此次付款操作未成功，请于15分钟内完成付款。15分钟后若仍未付款，系统将自动取消订单");
			alertDialog.setConfirmContent("知道了");
			// The only action is dismissing the notice; the screen stays open.
			alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d("OrderSuccessActivity", "=========================onresume=============================");
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_order:
			Intent intent = new Intent(OrderSuccessActivity.this,MyOrderActivity.class);
			intent.putExtra("orderCode",orderCode);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_go_on:
			// The shared tab selection is set before MainActivity starts, so the home tab id is
			// already stored when that screen opens.
			Global.RADIO_ID = R.id.rb_home;
			intent = new Intent(OrderSuccessActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
