/*
 * Collects a free-text order message and returns it to the caller as an activity result. onCreate
 * keeps the launching intent and binds the two back controls and the confirm button. onClick
 * either finishes or, on confirm, checks the text. Text that Assert.stringAssert accepts is
 * returned under "msg" with the caller's groupPosition and childPosition echoed back, defaulting
 * to -1; rejected text only shows a toast and keeps the screen open.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.view.ZlineEditView;

/**
 * 马上去购-订单界面-自定义留言界面
 */
public class ImmediatelyBuyMessageActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = ImmediatelyBuyMessageActivity.class
			.getSimpleName();
	private Context context;
	private TextView tvBack, tvConfirm;
	private ImageView ivBack;
	private ZlineEditView edtMsg;
	/**
	 * Launching intent, kept so onClick can echo its positions back.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_set_message);
		context = this;
		intent = getIntent();
		componentInit();
		clickActionInit();
	}

	/**
	 * 初始化组件
	 */
	private void componentInit() {

		tvBack = (TextView) findViewById(R.id.btn_order_back);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvConfirm = (TextView) findViewById(R.id.tv_message_confirm);
		edtMsg= (ZlineEditView) findViewById(R.id.user_message_edt);
	}

	/**
	 * 组件点击事件
	 */
	private void clickActionInit() {
		tvBack.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int groupPosition;
		int childPosition;
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.btn_order_back:
			finish();
			break;
		case R.id.tv_message_confirm:
			groupPosition = intent.getIntExtra("groupPosition", -1);
			childPosition= intent.getIntExtra("childPosition", -1);
			String msg = edtMsg.getText().toString();
			if (!Assert.stringAssert(msg, null)) {
				Toast.makeText(context, "输入为空...", Toast.LENGTH_SHORT).show();
			} else {
				// The class named here is not started; setResult only delivers the extras to
				// whoever launched this screen.
				Intent intent = new Intent(context,
						ImmediatelyBuyOrderActivity.class);
				intent.putExtra("groupPosition", groupPosition);
				intent.putExtra("childPosition", childPosition);
				intent.putExtra("msg", msg);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;

		}
	}

}
