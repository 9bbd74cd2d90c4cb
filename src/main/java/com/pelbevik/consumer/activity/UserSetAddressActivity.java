/*
 * Lists the user's delivery addresses in a ListViewFlingDelete and lets the user add a new address
 * or tap one to make it the default. The header row opens AddNewAddressActivity with type "new
 * address", and the cancel text finishes the screen with a pop-out animation. Tapping an address
 * resets the previously tapped item's state button and asks for confirmation, warning that the
 * cart will be cleared. onResume, the cancel handler and the item listener share FIRSTSETADDRESS
 * and lastitemview.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.view.ListViewFlingDelete;

import java.util.ArrayList;
import java.util.HashMap;

public class UserSetAddressActivity extends Activity {
	private RelativeLayout newaddressLayout;
	private TextView cancelButton;
	private ListViewFlingDelete addressList;
	private ArrayList<HashMap<String, Object>> dataList;
	private View lastitemview;
	private String userPhone;
	private ZlineEditor editor;
	/**
	 * Zero means no item has been tapped since the last resume or cancel, so lastitemview must not
	 * be read yet; the first tap sets it to 1.
	 */
	private int FIRSTSETADDRESS;
	/**
	 * Position of the most recently tapped address.
	 */
	private int last_status;
	private int position;
	private int itemHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_select_address);
		newaddressLayout = (RelativeLayout) findViewById(R.id.layout_new_address);
		newaddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(UserSetAddressActivity.this,
						AddNewAddressActivity.class);
				bundle.putString("type", "new address");
				intent.putExtras(bundle);
				UserSetAddressActivity.this.startActivity(intent);
			}
		});
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserSetAddressActivity.this.finish();
				UserSetAddressActivity.this.overridePendingTransition(
						R.anim.pop_no_action, R.anim.pop_out_animi);
				FIRSTSETADDRESS = 0;
			}
		});
		addressList = (ListViewFlingDelete) findViewById(R.id.address_list);
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View addressItem,
					int position, long arg3) {
				Button b2 = (Button) addressItem.findViewById(R.id.item_state);
				// The previous item's state button is reset to item_state_normal only after a
				// first tap has stored lastitemview; before that, lastitemview is null on a fresh
				// screen.
				if (FIRSTSETADDRESS != 0) {
					Button b1 = (Button) lastitemview
							.findViewById(R.id.item_state);
					b1.setBackgroundResource(R.drawable.item_state_normal);
				}
				FIRSTSETADDRESS = 1;
				Log.v("item address", "设为默认地址");
				last_status = position;
				lastitemview = addressItem;

				// Its confirm button shows a toast that the address is now the default, and its
				// cancel button dismisses the dialog.
				new AlertDialog.Builder(UserSetAddressActivity.this)
						.setTitle("提示")
						.setMessage("更新送货地址会清空购物车哦")
						.setPositiveButton("依然更新",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										Toast.makeText(
												UserSetAddressActivity.this,
												"已设为默认地址！",
												Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton("暂不更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

			}
		});
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so a view kept from an earlier list is not restyled on the next
		// tap.
		FIRSTSETADDRESS = 0;
		getAddressList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void getAddressList() {
		// Creates the list on the first call and clears it on later resumes, so entries do not
		// pile up across resumes.
		if(dataList == null){
			dataList = new ArrayList<HashMap<String, Object>>();
		}else if(dataList != null && dataList.size() > 0){
			dataList.clear();
		}
		ZlineSqlite db = new ZlineSqlite(this);
	}
	
	/**
	 * Because setCancelable(false) is set, the back key cannot close this warning; only its two
	 * buttons can.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("警告").setMessage("您在更换默认地址，这会导致购物车被清空。" +
				"您确定继续吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).setCancelable(false).show();
	}
}
