/*
 * Lets the user edit a note for a shop and saves it in the local order-references table. When the
 * screen opens, the text from the "message" extra fills the edit box, or a hint is shown instead,
 * and the soft keyboard appears after a short delay. onNewIntent swaps the stored intent, and
 * onResume then reads the "shop" extra from it to find the shop id. Tapping the confirm text saves
 * the note for that shop id before closing; tapping the surrounding layout closes without saving.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalOrderReferences;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.view.ZlineEditView;

import java.util.Timer;
import java.util.TimerTask;

public class UserSetMessageActivity<T> extends Activity implements View.OnClickListener {
	private RelativeLayout rlConfirm;
	private TextView tvConfirm;
	private Button back;
	private Button confirm;
	private ZlineEditView message;
	private String msg;
	private String userString;
	private int shopId;
	private ZlineSqlite db;
	/**
	 * Intent whose extras onResume reads; onNewIntent replaces it so a reused instance shows the
	 * newest shop and message.
	 */
	private Intent dataIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_set_message);
		
		dataIntent = getIntent();
		userString = dataIntent.getStringExtra("message");
		db = new ZlineSqlite(UserSetMessageActivity.this);

		rlConfirm = (RelativeLayout) findViewById(R.id.rl_message_confirm);
		tvConfirm = (TextView) findViewById(R.id.tv_message_confirm);
		message = (ZlineEditView) findViewById(R.id.user_message_edt);
		// If Assert.stringAssert accepts the passed message, it becomes the text; otherwise only
		// the hint is set.
		if (Assert.stringAssert(userString, null)) {
			message.setText(userString);
		} else
			message.setHint("向商家说点什么呢");
		/**
		 * 弹出软键盘
		 */
		final Timer timer = new Timer();
		// The keyboard is requested 200 ms later, once the view can take focus; cancelling inside
		// run stops the Timer's background thread after its single use.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) message
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(message, 0);
				timer.cancel();
			}
		}, 200);

		rlConfirm.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stored here; onResume, which runs after this, applies the new extras.
		dataIntent = intent;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Bundle bundle = dataIntent.getExtras();
		Shop shop = (Shop) bundle.getSerializable("shop");
		String shopID = String.valueOf(shop.getShopId());
		userString = dataIntent.getStringExtra("message");
		if (Assert.stringAssert(userString, null)) {
			message.setText(userString);
		} else
			message.setHint("向商家说点什么呢");
		
		// The shop id goes through a string and back, so a shop id of 17 becomes "17" and then 17
		// again.
		shopId = Integer.parseInt(String.valueOf(shopID));
	}

	@Override
	protected void onPause() {
		super.onPause();
		msg = message.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// The layout and the text view have separate actions: only the text view saves the edited
		// message.
		switch (v.getId()) {
		case R.id.rl_message_confirm:
			finish();
			break;
		case R.id.tv_message_confirm:
			userString = message.getText().toString();
			TerminalOrderReferences orderReferences = new TerminalOrderReferences();
			// The record carries just the message and shop id, so the database update is keyed by
			// that shop.
			orderReferences.setMessage(userString);
			orderReferences.setShopId(shopId);
			db.updateOrderReferTable(orderReferences, 2);
			finish();
			finish();
			break;
		default:
			break;
		}

	}
}
