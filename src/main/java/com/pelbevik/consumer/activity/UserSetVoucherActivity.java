/*
 * Lets the user pick or type a voucher for one shop's order, checks it with the server and binds
 * it to that shop. onCreate requests the first page of unused vouchers. onResume reads the Shop
 * from the intent and pre-fills any code already stored for it in Global.VOUCHER_CODES. Both
 * network replies come back into myHandler as what 200, where arg1 tells a list reply from a check
 * reply; a list reply fills the shared vouchers list and a successful check leads to doConfirm.
 * Tapping a row and pressing the confirm button both go through checkVoucher, so a voucher is
 * bound only after the server accepts it.
 */
package com.pelbevik.consumer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalOrderReferences;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.jsonbean.VoucherBean;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.view.VoucherRadioButton;
import com.pelbevik.consumer.view.ZlineEditView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserSetVoucherActivity extends Activity{
	private ListView voucherList = null;
	private VoucherListInAdapter adapter = null;
	private ArrayList<VoucherBean> vouchers = new ArrayList<VoucherBean>();
	/**
	 * Next page to request and page count from the last list reply; both start at 0, so the first
	 * call to getUnUsedVouchers always passes its guard.
	 */
	private int pagenumber = 0;
	private int pageAmount;
	private ZlineEditor editor;
	private Intent dataIntent;
	private ZlineSqlite db;
	private String voucherCode;
	private ZlineEditView etVoucherCode;
	private TextView tvConfirm, ivVoucherBack, tvNoVoucher;
	private static final int VOUCHER_LIST_INDEX = 1;
	private static final int VOUCHER_CHECK_INDEX = 2;
	/**
	 * Raw JSON of the last voucher list reply, stored in case 200 and parsed again in case 1.
	 */
	private String result = null;
	private float cash = 0;
	private Shop shop;
	/**
	 * Row selected last, so that a new tap can toggle its image back before toggling the new row.
	 */
	private VoucherRadioButton temp;
	private int position;
	private String voucherTypeCash;
	/**
	 * Shop id that already held the chosen code in Global.VOUCHER_CODES, or 0 when no shop did.
	 */
	private int hasKey  = 0;
	private RelativeLayout rlVoucherList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_voucher);
		editor = new ZlineEditor(this);
		dataIntent = this.getIntent();
		rlVoucherList = (RelativeLayout)this.findViewById(R.id.rl_order_voucher_list);
		voucherList = (ListView) this.findViewById(R.id.user_set_voucher_list);
		etVoucherCode = (ZlineEditView)this.findViewById(R.id.zet_voucher_code);
		tvConfirm = (TextView)this.findViewById(R.id.tv_voucher_choose_confirm);
		tvConfirm.setText("验证");
		ivVoucherBack = (TextView)this.findViewById(R.id.tv_voucher_back_to_car);
		tvNoVoucher = (TextView)findViewById(R.id.tv_no_voucher_list);
		db = new ZlineSqlite(this);
		// Requests page 0; the reply arrives later in myHandler.
		getUnUsedVouchers();
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				voucherCode = etVoucherCode.getText().toString();
				// An empty or blank entry is refused with a toast, and no request is sent.
				if (voucherCode == null || voucherCode.trim().equals("")) {
					Toast.makeText(UserSetVoucherActivity.this, "您还没有输入优惠券哦", Toast.LENGTH_LONG).show();
				} else {
					checkVoucher();
				}
			}
		});
		ivVoucherBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Kept so that onResume reads the shop from the latest intent when the activity is reused.
		dataIntent = intent;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// shop must be set here before any check, since checkVoucher and doConfirm both read its
		// id.
		shop = (Shop) dataIntent.getSerializableExtra("shop");
		// May be null when no code is stored for this shop yet.
		voucherCode = Global.VOUCHER_CODES.get(shop.getShopId());
		etVoucherCode.setText(voucherCode);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	/**
	 * 处理优惠券列表和优惠券验证结果
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Parses the saved list reply. Only a non-empty page shows the list; otherwise the
			// empty-list text is shown. Each time, a new adapter is set over the whole accumulated
			// vouchers list.
			case 1:
				ArrayList<VoucherBean> temp = new ArrayList<VoucherBean>();
				try {
					temp = HttpServer.getVouchers(result);
					if (temp.size() > 0) {
						rlVoucherList.setVisibility(View.VISIBLE);
						UserSetVoucherActivity.this.addItems(temp);
						adapter = new VoucherListInAdapter(UserSetVoucherActivity.this, vouchers);
						voucherList.setAdapter(adapter);
					} else {
						tvNoVoucher.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0:
				Toast.makeText(UserSetVoucherActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String message = String.valueOf(msg.obj);
				Toast.makeText(UserSetVoucherActivity.this,message, Toast.LENGTH_LONG).show();
				break;
				
				// Sent after a successful check, so the price comes from the voucher the server
				// returned and not from the list row.
				case 3:
					cash = voucher.getCash();
					doConfirm();
					break;
			// Network reply: obj holds the JSONObject and arg1 holds the request index that was
			// passed to doAsyncPost2.
			case 200:
				JSONObject response = (JSONObject) msg.obj;
				try {
					int status = HttpServer.getErrorCode(response.toString());
					switch (msg.arg1) {
					case VOUCHER_LIST_INDEX:
						result = response.toString();
						// Status 1 means success; any other status on the list request closes the
						// screen.
						if (result != null && status == 1) {
							Page page = HttpServer.getPage(result);
							pageAmount = page.pageAmount;
							myHandler.sendEmptyMessage(1);
						} else {
							finish();
						}
						break;
					case VOUCHER_CHECK_INDEX:
						String checkResult = response.toString();
						// Status 1 binds the voucher through case 3, and -1 shows a generic
						// failure. Any other status shows the server's own error message through
						// case 2.
						if (status == 1) {
							voucher = HttpServer.getVoucher(checkResult);
							myHandler.sendEmptyMessage(3);
						}else if (status == -1) {
							Toast.makeText(UserSetVoucherActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
						}else {
							Message msg1 = new Message();
							msg1.what = 2;
							msg1.obj = HttpServer.getErrorMsg(checkResult);
							myHandler.sendMessage(msg1);
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	
	
	private VoucherBean voucher = null;
	/**
	 * 验证优惠券
	 */
	private void checkVoucher() {
		// Builds {"params": {userToken, source "4", voucherStr, handsetCartStr}}, where voucherStr
		// is a JSON array holding one {shopId, voucherCode} entry and handsetCartStr is the local
		// consume data for this shop.
		String userFirstToken = editor.getExtra("user_first_token", " ");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userToken", userFirstToken);
		params.put("source", String.valueOf(4));
		ArrayList<HashMap<String, Object>> voucherList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> voucherMap = new HashMap<String, Object>();
		voucherMap.put("shopId", shop.getShopId());
		voucherMap.put("voucherCode", voucherCode);
		voucherList.add(voucherMap);
		String voucherStr = new Gson().toJson(voucherList);
		params.put("voucherStr", voucherStr);
		ZlineSqlite db = new ZlineSqlite(this);
		String temp = db.getShopConsumeInfo(shop.getShopId());
		params.put("handsetCartStr", temp);
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d("hjqPost", "url is http://shop-api.example/ws/handset/v3/order/checkVoucher"); // 测试code
		// The reply reaches myHandler with VOUCHER_CHECK_INDEX in arg1.
		HttpServer.doAsyncPost2("/order/checkVoucher", this, entity,
				myHandler, VOUCHER_CHECK_INDEX);
	}

	/**
	 * 获取我的优惠券,现在只获取未使用的优惠券
	 */
	private void getUnUsedVouchers() {
		// Requests the next page only while pagenumber has not passed the page count from the last
		// reply. pagenumber advances when the request is sent, before the reply arrives; each
		// request uses the fixed filter "11" and a page size of 5.
		if (pagenumber <= pageAmount){
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("voucherStatus", String.valueOf(11));
			params.put("toPage",String.valueOf(pagenumber));
			pagenumber++;
			String userFirstToken = editor.getExtra("user_first_token", " ");
			params.put("userToken", userFirstToken);
			params.put("pageRows", String.valueOf(5));
			HashMap<String, Object> parentParams = new HashMap<String, Object>();
			parentParams.put("params", params);
			StringEntity entity = null;
			try {
				entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpServer.doAsyncPost2("/user/voucherList", this, entity,
					myHandler, VOUCHER_LIST_INDEX);
		}
	}

	/**
	 * 确定绑定优惠券
	 */
	private void doConfirm() {
		
		// Saves the code and price as this shop's order reference.
		TerminalOrderReferences orderReferences = new TerminalOrderReferences();
		orderReferences.setShopId(shop.getShopId());
		orderReferences.setVoucherCode(voucherCode);
		orderReferences.setVoucherPrice(cash);
		db.updateOrderReferTable(orderReferences, 0);
		// This shop's own entry is removed first so that the scan below cannot match the shop
		// against itself.
		if (Global.VOUCHER_CODES.containsKey(shop.getShopId())) {
			Global.VOUCHER_CODES.remove(shop.getShopId());
		}
		
		//判断优惠券是否有重复
		hasKey = 0;
		if (Global.VOUCHER_CODES.size() > 0) {
			Set<Integer> mspKey = Global.VOUCHER_CODES.keySet();
			// If several shops held the code, hasKey keeps the last one iterated.
			for (Integer key : mspKey) {
				if (voucherCode.equals(Global.VOUCHER_CODES.get(key))) {
					hasKey = key;
				}
			}
		}
		
		
		Global.VOUCHER_CODES.put(shop.getShopId(), voucherCode);
		// Only a positive id counts as a match. Example: with {5:"A"} and shop 7 choosing "A", the
		// map ends as {7:"A"}, and shop 5's order reference is reset to an empty code and price 0,
		// so a code stays bound to one shop at a time.
		if (hasKey > 0) {
			Global.VOUCHER_CODES.remove(hasKey);
			TerminalOrderReferences orderReferInfo = new TerminalOrderReferences();
			orderReferInfo.setShopId(hasKey);
			orderReferInfo.setVoucherCode("");
			orderReferInfo.setVoucherPrice(0);
			db.updateOrderReferTable(orderReferInfo, 0);
		}
		
		// Closes the screen once the binding is stored.
		finish();
	}

	
	/**
	 * Shows each voucher as a VoucherRadioButton row. myList is the activity's vouchers list
	 * itself, so the adapter built in case 1 sees every page collected so far.
	 */
	class VoucherListInAdapter extends BaseAdapter{
		private ArrayList<VoucherBean> myList;
		private Context context;
		/**
		 * Lookup tables indexed by the voucher's type, which starts at 1, and by its device limit,
		 * which starts at 0.
		 */
		String[] voucherStates = { "未使用", "已过期", "已使用" };
		String[] voucherTypes = { "免邮费", "抵现金", "团购券", "体验优惠券", "商家渠道",
				"商家券", "下午茶券", "产品关联兑换券", "早餐券", "夜宵券" };
		
		String[] deviceLimits = { "不限制", "限网站", "限手机", "限苹果", "限安卓" };
		
		
		
		/**
		 * 构造函数
		 * @param activity 构造参数
		 * @param myList 数据
		 */
		public VoucherListInAdapter(Activity activity, ArrayList<VoucherBean> myList){
			this.myList = myList;
			// Holds the application context rather than the activity.
			context = activity.getApplicationContext();
		}
		
		@Override
		public int getCount() {
			int count = 0;
			if (myList != null){
				count =  myList.size();
			}
			return count;
		}


		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		/**
		 * 获取列表项
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final VoucherRadioButton button;
			// Reuses a recycled row when the list passes one in.
			if (convertView == null){
				button = new VoucherRadioButton(context);
			}else{
				button = (VoucherRadioButton) convertView;
			}
			String code = myList.get(position).getVoucherCode();
			button.setVoucherNumber("编号：" + code);
			
			String text = "金额：￥"+myList.get(position).getCash();
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.yellow));
			
			// Each span starts after its label prefix and covers the length of the number's string
			// form.
			style.setSpan(redSpan, 3, String.valueOf(myList.get(position).getCash()).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			button.setVoucherCash(style.toString());
			
			text = "满￥"+myList.get(position).getLimitAmount()+"可用";
			SpannableStringBuilder limit = new SpannableStringBuilder(text);
			limit.setSpan(redSpan, 1, String.valueOf(myList.get(position).getLimitAmount()).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			button.setVoucherLimit(limit.toString());
			
			text = "有效期：" + myList.get(position).getValidTime() ;
			SpannableStringBuilder validDate = new SpannableStringBuilder(text);
			validDate.setSpan(redSpan, 4, String.valueOf(myList.get(position).getValidTime()).length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			button.setVoucherValidDate(validDate.toString());
			
			// Both fields are strings parsed as integers, and a non-numeric value throws here.
			// Example: type 2 with device limit 3 gives the second type name followed by the
			// fourth device name in brackets. A type outside 1 to 10 or a limit outside 0 to 4
			// leaves the row's type text unchanged.
			int type =  Integer.valueOf(myList.get(position).getType());
			int deviceLimit =  Integer.valueOf(myList.get(position).getUseDeviceLimit());
			if (type <= voucherTypes.length && deviceLimit < deviceLimits.length
					&& type >= 1 && deviceLimit >= 0) {
				String voucherType =  voucherTypes[type-1] + "(" + deviceLimits[deviceLimit] + ")";
				button.setVoucherType("类型：" + voucherType);
			}
			
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the previous row off and this one on; tapping the same row twice
					// toggles it twice.
					if (temp != null) {
						temp.ChageImage();
					}
					
					temp = button;
					button.ChageImage();
					
					// The code is read back from the displayed "编号：" text by splitting on the
					// full-width colon, so a code that contains that colon is cut at it.
					if (button.getVoucherNumber().split("：").length > 1) {
						voucherCode = button.getVoucherNumber().split("：")[1];
						if (Global.VOUCHER_CODES.size() > 0) {
							Set<Integer> mspKey = Global.VOUCHER_CODES.keySet();
							for (Integer key : mspKey) {
								if (voucherCode.equals(Global.VOUCHER_CODES.get(key))) {
									hasKey = key;
								}
							}
						}
						
						etVoucherCode.setText(voucherCode);
					}
					
					
					// cash and voucherTypeCash come from the row, but a successful check
					// overwrites cash with the server's value in case 3.
					cash = myList.get(position).getCash();
					
					voucherTypeCash = voucherCode + ":" +cash;
					
					// Selecting a row runs the same server check as typing a code.
					checkVoucher();
				}
			});
			return button;
		}

		/**
		 * 添加数据
		 * @param data 加载更多数据
		 */
		public void addItems(ArrayList<VoucherBean> data){
			for (int i=0;i<data.size();i++){
				myList.add(data.get(i));
			}
		}
	}
	
	/**
	 * 添加数据
	 * @param list 添加数据
	 */
	private void addItems(ArrayList<VoucherBean> list) {
		// Appends a page to the list the adapter reads; case 1 calls this before setting a fresh
		// adapter.
		this.vouchers.addAll(list);
	}
}
