/*
 * Lets the user pick or type a voucher code for an immediate-buy order, has the server check it,
 * and hands the checked voucher back to the screen that started it. onCreate reads the order and
 * shopId from the launch intent, binds the views and requests the first page of unused vouchers.
 * Each request goes through HttpServer.doAsyncPost2 and its reply comes back to myHandler, tagged
 * in arg1 so list pages and voucher checks can be told apart. Tapping a row or confirming a typed
 * code calls checkVoucher, and a successful check ends in checkAdopt, which sets the result and
 * finishes. Paging state lives in pageNumber and pageAmount, shared by the refresh listener, the
 * request builder and the handler.
 */
package com.pelbevik.consumer.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.jsonbean.VoucherBean;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.view.VoucherRadioButton;
import com.pelbevik.consumer.view.ZlineEditView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 立即购买时使用优惠券
 */
public class ImmediatelyBuyVoucherActivity extends Activity {

	private final String TAG = ImmediatelyBuyVoucherActivity.class
			.getSimpleName();

	private ZlineEditView edtVoucher;
	private TextView tvConfirm, tvNotation;
	private PullToRefreshListView lvVouchers;
	private RelativeLayout rlBack, rlVoucherLayer;

	private VoucherListInAdapter adapterVouchers;

	private ArrayList<VoucherBean> vouchers;
	private VoucherBean voucher;

	private Context context;
	private Intent intent;
	private ZlineEditor editor;

	private TerminalOrder order;

	private String choosedVoucherCode;

	private int shopId;

	/**
	 * Request tags passed to doAsyncPost2 and read back from msg.arg1, so the handler knows which
	 * request a reply belongs to.
	 */
	private final int VOUCHER_LIST_INDEX = 1, VOUCHER_CHECK_INDEX = 2;

	/**
	 * pageNumber is the next page to request; pageAmount of -1 means no page count is known since
	 * the last reset, which makes the next list reply replace the list instead of appending to it.
	 */
	private int pageNumber = 1, pageAmount = -1;

	/**
	 * Field initialisation runs on the UI thread, so this Handler delivers replies there. In this
	 * code, what 200 carries a JSON reply and 400 a timeout.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				try {
					JSONObject jobj = (JSONObject) msg.obj;
					int errorCode = HttpServer.getErrorCode(jobj.toString());

					// Only error code 1 is treated as success. Any other code is passed to
					// HttpStatusDealition and handled as a failed request.
					if (errorCode == 1) {
						switch (msg.arg1) {
						case VOUCHER_LIST_INDEX:
							lvVouchers.onRefreshComplete();
							// First page after a reset: replace the list, store the page count and
							// rebuild the adapter. Later pages are added to the same list the
							// adapter holds, so notifyDataSetChanged is enough.
							if (pageAmount == -1) {
								vouchers = HttpServer.getVouchers(jobj
										.toString());
								Page page = HttpServer.getPage(jobj.toString());
								pageAmount = page.pageAmount;
								setVouchersContent();
							} else {
								vouchers.addAll(HttpServer.getVouchers(jobj
										.toString()));
								adapterVouchers.notifyDataSetChanged();
							}
							break;
						case VOUCHER_CHECK_INDEX:
							voucher = HttpServer.getVoucher(jobj.toString());
							checkAdopt();
							break;
						default:
							break;
						}
					} else {
						HttpStatusDealition.errorCodeDealer(context, errorCode,
								jobj);
						listRequestFailed(msg.arg1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listRequestFailed(msg.arg1);
				}
				break;
			case 400:
				Toast.makeText(context, "网络连接超时...", Toast.LENGTH_SHORT).show();
				listRequestFailed(msg.arg1);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Builds the cart JSON for the check request: an array holding one object with shopId and
	 * prodAttrArray. prodAttrArray is itself a JSON string, so it is encoded twice. For example,
	 * two products give a prodAttrArray string such as "[{...},{...}]". Needs order to be
	 * non-null.
	 */
	private String getOrderConsumeInfo() {
		ArrayList<HashMap<String, Object>> handsetCartStr = new ArrayList<HashMap<String, Object>>();
		for (TerminalProduct product : order.getProducts()) {
			HashMap<String, Object> shopMap = new HashMap<String, Object>();
			shopMap.put("prodAttrId", product.getProductAttrId());
			shopMap.put("quantity", product.getNum());
			handsetCartStr.add(shopMap);
		}

		ArrayList<HashMap<String, Object>> parent = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> parentPrams = new HashMap<String, Object>();
		parentPrams.put("shopId", shopId);
		parentPrams.put("prodAttrArray", new Gson().toJson(handsetCartStr));
		parent.add(parentPrams);

		String result = new Gson().toJson(parent);
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_immediately_voucher);

		context = this;
		editor = new ZlineEditor(context);

		intent = getIntent();
		order = (TerminalOrder) intent.getSerializableExtra("order");

		// Defaults to -1 when the caller passes no shopId; the value is sent as is in both the
		// cart and voucher JSON.
		shopId = intent.getIntExtra("shopId", -1);
		Log.d(TAG, "shopId " + shopId);

		componentInit();

		// pageAmount starts at -1, so this first request always passes the guard in
		// getUnUsedVouchers.
		getUnUsedVouchers();
	}

	private void componentInit() {
		edtVoucher = (ZlineEditView) findViewById(R.id.zet_voucher_code);
		tvConfirm = (TextView) findViewById(R.id.tv_voucher_choose_confirm);
		tvNotation = (TextView) findViewById(R.id.tv_no_voucher_list);
		rlVoucherLayer = (RelativeLayout) findViewById(R.id.rl_order_voucher_list);
		lvVouchers = (PullToRefreshListView) findViewById(R.id.user_set_voucher_list);
		rlBack = (RelativeLayout) findViewById(R.id.rl_voucher_back_to_car);

		clickActionInit();
	}

	/**
	 * Ends the pull refresh and steps pageNumber back when a voucher list request did not
	 * complete, so the same page is requested again next time.
	 */
	private void listRequestFailed(int index) {
		// Voucher check requests leave the paging state alone.
		if (index == VOUCHER_LIST_INDEX) {
			lvVouchers.onRefreshComplete();
			pageNumber = pageNumber - 1;
		}
	}

	/**
	 * Shows the no-voucher notice when Assert.listAssert rejects the list. Load-more (Mode.BOTH)
	 * is enabled only when the server reports more than one page; for example, pageAmount 3 gives
	 * BOTH, and 1 gives pull-to-refresh only.
	 */
	private void setVouchersContent() {
		if (!Assert.listAssert(vouchers)) {
			tvNotation.setVisibility(View.VISIBLE);
			rlVoucherLayer.setVisibility(View.GONE);
		} else {
			rlVoucherLayer.setVisibility(View.VISIBLE);
			tvNotation.setVisibility(View.GONE);

			adapterVouchers = new VoucherListInAdapter(this, vouchers);
			lvVouchers.setAdapter(adapterVouchers);

			if (pageAmount > 1) {
				lvVouchers.setMode(Mode.BOTH);
			} else {
				lvVouchers.setMode(Mode.PULL_FROM_START);
			}
		}
	}

	private void clickActionInit() {
		lvVouchers.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					// pageNumber already points at the next page to load
					if (pageNumber <= pageAmount) {
						getUnUsedVouchers();
					} else {
						Toast.makeText(context, "没有更多的优惠券了...",
								Toast.LENGTH_SHORT).show();
						lvVouchers.onRefreshComplete();
					}
				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					// Resetting both values makes the handler treat the reply as a fresh first
					// page.
					pageNumber = 1;
					pageAmount = -1;
					getUnUsedVouchers();
				}
			}
		});

		lvVouchers.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				voucher = vouchers.get(position);
				choosedVoucherCode = voucher.getVoucherCode();
				checkVoucher();
			}
		});

		tvConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed code goes through Assert.stringAssert before any request is sent.
				choosedVoucherCode = edtVoucher.getText().toString();
				if (Assert.stringAssert(choosedVoucherCode, null)) {
					checkVoucher();
				} else {
					Toast.makeText(context, "请输入优惠券...", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		rlBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Echoes the caller's groupPosition and childPosition unchanged (-1 when absent) along with
	 * the voucher from the check reply. The local intent hides the field, which still holds the
	 * launch intent the positions are read from.
	 */
	private void checkAdopt() {
		int groupPosition = intent.getIntExtra("groupPosition", -1);
		int childPosition = intent.getIntExtra("childPosition", -1);
		Intent intent = new Intent(context, ImmediatelyBuyOrderActivity.class);
		intent.putExtra("groupPosition", groupPosition);
		intent.putExtra("childPosition", childPosition);
		intent.putExtra("voucher", voucher);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Sends a body of the form {"params":{userToken, source, voucherStr, handsetCartStr}}.
	 * voucherStr is a JSON string of a one-item array pairing shopId with choosedVoucherCode. When
	 * no token is stored, the " " default is sent.
	 */
	private void checkVoucher() {
		String userFirstToken = editor.getExtra("user_first_token",
				" ");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userToken", userFirstToken);
		params.put("source", String.valueOf(4));

		ArrayList<HashMap<String, Object>> voucherList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> voucherMap = new HashMap<String, Object>();
		voucherMap.put("shopId", shopId);
		voucherMap.put("voucherCode", choosedVoucherCode);
		voucherList.add(voucherMap);
		String voucherStr = new Gson().toJson(voucherList);
		params.put("voucherStr", voucherStr);

		params.put("handsetCartStr", getOrderConsumeInfo());

		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "url is http://handset.shop.example/ws/handset/v3/order/checkVoucher");
		Log.d(TAG, "param is " + new Gson().toJson(parentParams));
		HttpServer.doAsyncPost2("/order/checkVoucher", this, entity,
				myHandler, VOUCHER_CHECK_INDEX);

	}

	/**
	 * pageNumber moves forward when the request is sent, not when it succeeds; listRequestFailed
	 * moves it back. Example: the first call sends toPage "1" and leaves pageNumber at 2, with 5
	 * rows per page.
	 */
	private void getUnUsedVouchers() {
		if (pageNumber <= pageAmount || pageAmount == -1) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("voucherStatus", String.valueOf(11));
			params.put("toPage", String.valueOf(pageNumber));
			pageNumber = pageNumber + 1;

			String userFirstToken = editor.getExtra(
					"user_first_token", " ");
			params.put("userToken", userFirstToken);
			params.put("pageRows", String.valueOf(5));

			HashMap<String, Object> parentParams = new HashMap<String, Object>();
			parentParams.put("params", params);
			StringEntity entity = null;
			try {
				entity = new StringEntity(new Gson().toJson(parentParams),
						"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d(TAG, "url is /user/voucherList");
			Log.d(TAG, "params is " + new Gson().toJson(parentParams));
			HttpServer.doAsyncPost2("/user/voucherList", this,
					entity, myHandler, VOUCHER_LIST_INDEX);
		}
	}

	/**
	 * Draws each voucher as a VoucherRadioButton and reuses convertView when one is given.
	 */
	class VoucherListInAdapter extends BaseAdapter {

		String[] voucherStates = { "未使用", "已过期", "已使用" };
		String[] voucherTypes = { "免邮费", "抵现金", "团购券", "体验优惠券", "商家渠道", "商家券",
				"下午茶券", "产品关联兑换券", "早餐券", "夜宵券" };

		String[] deviceLimits = { "不限制", "限网站", "限手机", "限苹果", "限安卓" };

		private Context context;
		private ArrayList<VoucherBean> myList;

		public VoucherListInAdapter(Context context,
				ArrayList<VoucherBean> myList) {
			this.myList = myList;
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			VoucherRadioButton view;
			if (convertView == null) {
				view = new VoucherRadioButton(context);
			} else {
				view = (VoucherRadioButton) convertView;
			}

			String voucherCode = myList.get(position).getVoucherCode();
			view.setVoucherNumber("编号：" + voucherCode);
			String text = "金额：￥" + myList.get(position).getCash();
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context
					.getResources().getColor(R.color.yellow));
			// The span starts after the three-character prefix and covers the printed amount; for
			// a cash of 50 it spans characters 3 to 5. The other two spans use the same scheme
			// with prefix lengths 1 and 4.
			style.setSpan(redSpan, 3, String
					.valueOf(myList.get(position).getCash()).length() + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setVoucherCash(style.toString());

			text = "满￥" + myList.get(position).getLimitAmount() + "可用";
			style = new SpannableStringBuilder(text);
			style.setSpan(redSpan, 1, String.valueOf(
					myList.get(position).getLimitAmount()).length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setVoucherLimit(style.toString());

			text = "有效期：" + myList.get(position).getValidTime();
			style = new SpannableStringBuilder(text);
			style.setSpan(redSpan, 4, String
					.valueOf(myList.get(position).getValidTime()).length() + 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setVoucherValidDate(style.toString());

			// type is a 1-based index into voucherTypes and device a 0-based index into
			// deviceLimits. If either is out of range, no type text is set for the row.
			int type = Integer.valueOf(myList.get(position).getType());
			int device = Integer
					.valueOf(myList.get(position).getUseDeviceLimit());
			if (type <= voucherTypes.length && device < deviceLimits.length
					&& type >= 1 && device >= 0) {
				view.setVoucherType("类型：" + voucherTypes[type - 1] + "("
						+ deviceLimits[device] + ")");
			}

			// Tapping a row starts the server check straight away with that row's code.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					choosedVoucherCode = myList.get(position).getVoucherCode();
					checkVoucher();
				}
			});

			return view;
		}

		@Override
		public int getCount() {

			int count = 0;
			// A null list gives zero rows.
			if (myList != null) {
				count = myList.size();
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

		public void addItems(ArrayList<VoucherBean> more) {
			for (int i = 0; i < more.size(); i++) {
				myList.add(more.get(i));
			}
		}
	}
}
