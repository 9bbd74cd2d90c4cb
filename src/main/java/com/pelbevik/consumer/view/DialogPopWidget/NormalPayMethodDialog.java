/*
 * Runs a bottom-anchored payment picker for one or more shop orders and then starts the chosen
 * payment. The picker offers an in-app account balance checkbox, fixed rows for online types 4 and
 * 5 and cash on delivery, and a server-supplied list of further online methods. show() restores
 * the full fee, clears any earlier choice and requests the balance and the method list; each reply
 * comes back through myHandler, tagged in arg1. The listeners share orderFee, accountToPay,
 * bankVoucherFee, payMethod and onlinePayMethod. The pay button either creates a new order from
 * the orders list or, for an existing order code, may first update the payment method and then
 * calls pay(). Callers set the fee, orders or order code and the existing-order flag before
 * show().
 */
package com.pelbevik.consumer.view.DialogPopWidget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.BankWebViewActivity;
import com.pelbevik.consumer.activity.MyOrderActivity;
import com.pelbevik.consumer.activity.MyOrderDetailActivity;
import com.pelbevik.consumer.activity.OrderSuccessActivity;
import com.pelbevik.consumer.adapter.AdapterPayMethod;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.jsonbean.PayMethodListBean;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.third.ali.AliPayMathord;
import com.pelbevik.consumer.third.wx.WXPayMthod;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.PriceUtils;
import com.pelbevik.consumer.view.ExpandbleListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * orderFee always holds the amount still to pay, and accountToPay and bankVoucherFee hold the
 * parts taken off it. show() adds all three back together to recover the starting total. For
 * example, a shown fee of 70 with accountToPay 20 and bankVoucherFee 10 restores 100.
 */
public class NormalPayMethodDialog extends Dialog implements  View.OnClickListener{

	private static final String TAG = NormalPayMethodDialog.class.getSimpleName();
	
	private View contentView;
	private View animationLayer;
	private Context context;
	private TextView tvBuy;
	private RelativeLayout rlAccountPay;
	private RelativeLayout rlAliPay, rlWeChatPay, rlFacePay;
	private ImageView ivAliPay, ivWeChatPay, ivFacePay;
	private CheckBox cbxAccountPay;
	private TextView tvAccountIntro;
	private float accountPayed;
	private String orderCode;
	private NormalLoadingDialog loadsDialog;
	private ProgressBar pbAccountLoad;
	private RelativeLayout parentLayer;
	private TextView tvActureFee;
	private float userAccount;
	private float orderFee; //订单金额
	private float accountToPay;
	private float bankVoucherFee;

	private int payMethodActivityId = 0; //支付方式匹配的优惠活动ID
	/**
	 * 0 means cash on delivery; it is set by rl_facepay and checked in onClick, pay() and the
	 * CREATE_ORDER reply.
	 */
	private int payMethod = -1; // 支付方式 1表示在线支付,2表示用户账户   -1表示暂无支付方式
	/**
	 * When true, the pay button works on orderCode and does not create a new order, and show()
	 * uses accountPayed in place of a fresh balance.
	 */
	private boolean isExistedOrdercode = false; 
	private boolean isPayMethodChanged = false;
	private int onlinePayMethod = 0; // 在线支付方式:4-微信,5-支付宝

	private PayMethodListBean payMethodListBean;
	private ArrayList<TerminalOrder> orders;
	private ArrayList<HashMap<String, Object>> handsetCartStr;
	private ArrayList<HashMap<String, Object>> voucherStr;
	private ArrayList<HashMap<String, Object>> deliveryMethodParam;
	private ArrayList<HashMap<String, Object>> yuyueDateTimeStr;
	private ArrayList<HashMap<String, Object>> remark;
	private ArrayList<PayMethodListBean.MethodItemBean> payMethods;
	
	private ExpandbleListView lvPays;
	private AdapterPayMethod adapterMethods;
	
	private ZlineEditor editor;
	/**
	 * Read only while the constructor builds the two scale animations.
	 */
	private int ANIMATION_DURATION = 200;
	private Animation zoomInAnim, zoomOutAnim;
	/**
	 * Request tags passed to HttpServer.doAsyncPost2 and read back from msg.arg1 in myHandler to
	 * route each reply.
	 */
	private static final int USER_ACCOUNT = 1;
	private static final int CREATE_ORDER = 2;
	private static final int PAY_METHODS = 3;
	private static final int ORDER_FACEPAY = 4;
	public NormalPayMethodDialog(Context context, View animationLayer) {
		super(context);
		this.animationLayer = animationLayer;
		editor = new ZlineEditor(context);
		// themeInit must run before viewsInit, because Android requires requestWindowFeature to be
		// called before setContentView.
		themeInit();
		viewsInit(context);
		
	}

	private void viewsInit(Context context) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_pay_ways, null);
		rlAliPay = (RelativeLayout) contentView.findViewById(R.id.rl_alipay);
		rlWeChatPay = (RelativeLayout) contentView.findViewById(R.id.rl_wechat);
		rlFacePay = (RelativeLayout) contentView.findViewById(R.id.rl_facepay);
		ivAliPay = (ImageView) contentView.findViewById(R.id.rb_alipay);
		ivWeChatPay = (ImageView) contentView.findViewById(R.id.rb_wechat);
		ivFacePay = (ImageView) contentView.findViewById(R.id.rb_facepay);
		tvAccountIntro = (TextView) contentView.findViewById(R.id.tv_account_consume);
		cbxAccountPay = (CheckBox) contentView.findViewById(R.id.cbx_state);
		tvBuy =  (TextView) contentView.findViewById(R.id.order_shop_gotopay);
		tvActureFee = (TextView) contentView.findViewById(R.id.tv_od_total_cost);
		rlAccountPay = (RelativeLayout) contentView.findViewById(R.id.rl_account);
		pbAccountLoad = (ProgressBar) contentView.findViewById(R.id.pb_balance_load);
		parentLayer = (RelativeLayout) contentView.findViewById(R.id.outside_layer);
		lvPays = (ExpandbleListView) contentView.findViewById(R.id.lv_pays);
		adapterMethods = new AdapterPayMethod(context);
		lvPays.setAdapter(adapterMethods);
		
		setContentView(contentView);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = context.getResources().getDisplayMetrics().widthPixels;
		// Integer arithmetic, so a 1920-pixel-high screen gives a 1600-pixel dialog.
		params.height = context.getResources().getDisplayMetrics().heightPixels * 5 / 6;
		getWindow().setAttributes(params);
		
		// Shrinks the host view passed as animationLayer to 90% about its centre while the dialog
		// is open. fillAfter keeps it shrunk until zoomOutAnim scales it back in dismiss().
		zoomInAnim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		zoomInAnim.setFillAfter(true);
		zoomInAnim.setDuration(ANIMATION_DURATION);
		zoomOutAnim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		zoomOutAnim.setFillAfter(true);
		zoomOutAnim.setDuration(ANIMATION_DURATION);
		loadsDialog = new NormalLoadingDialog(context);
		clickActionInit();
		
	}

	private void clickActionInit() {
		rlAliPay.setOnClickListener(this);
		tvBuy.setOnClickListener(this);
		rlWeChatPay.setOnClickListener(this);
		rlFacePay.setOnClickListener(this);
		cbxAccountPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Each call decrements this counter. The message is shown while the counter stays
			// above zero, and the counter is reset to 2 when it reaches zero, so the message
			// appears on one call and not on the next.
			int cbxCheckedNum = 2;
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// With a bank-activity discount in effect, any toggle is undone so the account
				// balance is not combined with that discount.
				if(bankVoucherFee > 0){
					cbxCheckedNum --;
					if(cbxCheckedNum > 0){
						errorMsgShow("对不起,零号线账户与银行卡活动不能同时使用,请重新选择！");
					}else{
						cbxCheckedNum = 2;
					}
					cbxAccountPay.setChecked(!isChecked ? true : false);
				}else{
					if(isChecked){
						// The balance covers the whole fee, e.g. a balance of 50 and a fee of 30
						// give accountToPay 30 and a shown fee of 0. The online rows are disabled
						// because nothing is left to pay.
						if(userAccount >= orderFee){
							tvAccountIntro.setText("您已使用零号线账户支付" + orderFee +"元");
							payMethod = 2;
							onlinePayMethod = 0;
							accountToPay = orderFee;
							setOrderFee(0.00f);
							rlAliPay.setClickable(false);
							rlWeChatPay.setClickable(false);
							rlFacePay.setClickable(false);
							ivAliPay.setVisibility(View.GONE);
							ivFacePay.setVisibility(View.GONE);
							ivWeChatPay.setVisibility(View.GONE);
						}else{
							// Partial cover, e.g. a balance of 20 and a fee of 30 give
							// accountToPay 20 and 10 left. onlinePayMethod is cleared so the user
							// must pick an online method for the rest, which onClick enforces
							// before paying.
							accountToPay = userAccount;
							float distMon = orderFee - userAccount;
							setOrderFee(distMon);
							String distMonStr = PriceUtils.priceSubByPoint(distMon+"");
							tvAccountIntro.setText("您已使用零号线账户支付" + userAccount + "元,还需支付"+ distMonStr +"元");
							payMethod = 2;
							onlinePayMethod = 0;
							ivAliPay.setVisibility(View.GONE);
							ivFacePay.setVisibility(View.GONE);
							ivWeChatPay.setVisibility(View.GONE);
							rlAliPay.setClickable(true);
							rlWeChatPay.setClickable(true);
							rlFacePay.setClickable(true);
						}
						adapterMethods.reset();
					}else{
						// Unchecking adds the reserved balance back onto the fee before resetState
						// zeroes accountToPay; if the order were reversed, that amount would be
						// lost from the total.
						orderFee = orderFee + accountToPay;
						accountToPay = 0;
						tvAccountIntro.setText("您的零号线账户还有" + userAccount + "元未使用");
						setOrderFee(orderFee);
						resetState();
						rlAliPay.setClickable(true);
						rlWeChatPay.setClickable(true);
						rlFacePay.setClickable(true);
					}
				}
			}
		});
		
		lvPays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The fixed-row marks are hidden before the guard below, so they are cleared even
				// when the tap is ignored.
				ivAliPay.setVisibility(View.GONE);
				ivFacePay.setVisibility(View.GONE);
				ivWeChatPay.setVisibility(View.GONE);
				// Ignored when nothing remains to pay or when the same type is already chosen, so
				// its discount is not applied a second time.
				if(orderFee == 0 || (onlinePayMethod == payMethods.get(position).type)){
					return;
				}
				// A method carrying activities is refused while balance is reserved now, or when
				// an existing order already spent balance.
				if((Assert.listAssert(payMethods.get(position).activityList) && accountToPay > 0) 
						|| (isExistedOrdercode && (accountPayed > 0) && Assert.listAssert(payMethods.get(position).activityList))){
					errorMsgShow("对不起,零号线账户与银行卡活动不能同时使用,请重新选择！");
					bankVoucherFee = 0;
					return;
				}
				//活动信息
				ArrayList<PayMethodListBean.MethodItemBean.Activity> activities = (ArrayList<PayMethodListBean.MethodItemBean.Activity>) payMethods.get(position).activityList;
				// orderFee + bankVoucherFee undoes the discount of any earlier list choice before
				// the new one is computed. For example, if 100 was shown as 90 with bankVoucherFee
				// 10 and the new method's calculation returns 85, the base is 100, bankVoucherFee
				// becomes 15 and 85 is shown.
				PayMethodListBean.MethodItemBean.Activity suitableOne = PriceUtils.getSuitablePayActivity(orderFee + bankVoucherFee,activities);
				payMethodActivityId = (suitableOne != null) ? suitableOne.id : 0;
				orderFee = orderFee + bankVoucherFee;
				float orderActureFee = PriceUtils.orderfeebyPayActivity(orderFee, activities);
				bankVoucherFee = orderFee - orderActureFee;
				Log.d(TAG,"origin orderFee " + orderFee + " payMethodActivityId "+ payMethodActivityId +" 优惠金额 " + bankVoucherFee +" payMethod "+ payMethod);
				Log.d(TAG,"acture orderFee " + orderActureFee + " bankVoucher " + bankVoucherFee);
				adapterMethods.setSelectedOne(payMethods.get(position).type);
				adapterMethods.notifyDataSetChanged();
				setOrderFee(orderActureFee);
				// The server's type becomes the online method; payMethod 1 marks online payment.
				onlinePayMethod = payMethods.get(position).type;
				payMethod = 1;
			}
		});
		parentLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}

	/**
	 * The transparent background lets the inflated layout draw the visible sheet, and dim-behind
	 * darkens the screen under it.
	 */
	private void themeInit() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getWindow().setWindowAnimations(R.style.dialog_anim);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * ************************* 网络请求(账户余额和支付方式)
	 * ***************************************
	 */
	// 获取用户零号线账户的余额
	private void getUserAccount() {
		// The reply is tagged USER_ACCOUNT. The spinner and the placeholder text shown here stay
		// until that reply hides the spinner and shows the checkbox again.
		HashMap<String, Object> params = new HashMap<String, Object>();
		String userToken = new ZlineEditor(context).getExtra(
				"user_first_token", null);
		params.put("userToken", userToken);
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams),"UTF-8");
			Log.d(TAG, "url is /account/balance");
			Log.d(TAG, "params is " + entity.getContent().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		pbAccountLoad.setVisibility(View.VISIBLE);
		cbxAccountPay.setVisibility(View.GONE);
		tvAccountIntro.setText("正在获取账户余额...");
		HttpServer.doAsyncPost2("/account/balance", context, entity, myHandler,
				USER_ACCOUNT);
	}

	// 获取用户支付方式
	private void getPayMethods(){
		// Fetched on every show(), so the list reflects the current user token and city.
		try{
			HashMap<String, Object> params = new HashMap<String, Object>();
			HashMap<String, Object> parentParams = new HashMap<String, Object>();
			String userToken = editor.getExtra("user_first_token", "");
			String cityId = editor.getExtra("city_id","");
			params.put("userToken",userToken);
			params.put("cityId",cityId);
			parentParams.put("params",params);
			StringEntity entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
			Log.d(TAG, "url is /order/onlinePayMethods");
 			HttpServer.doAsyncPost2("/order/onlinePayMethods", context, entity, myHandler,
					PAY_METHODS);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//动态设置lvPays的adapter
	private void setLvPaysAdapter() {
		// Types 4 and 5 are dropped because the fixed rows already offer them, and type 3 is
		// dropped as well. payMethods is replaced by the filtered list, so onItemClick positions
		// index the same items the adapter shows.
		if(Assert.listAssert(payMethods)){
			ArrayList<PayMethodListBean.MethodItemBean> tempMethods = new ArrayList<PayMethodListBean.MethodItemBean>();
			for (int i = 0; i < payMethods.size(); i++) {
				PayMethodListBean.MethodItemBean methodItem = payMethods.get(i);
				Log.d(TAG, "exists paymethod " + methodItem.name + " type " + methodItem.type);
				if(methodItem.type == 3 || methodItem.type == 4 || methodItem.type == 5){
					continue;
				}
				Log.d(TAG, "suitable paymethod " + methodItem.name + " type " + methodItem.type);
				tempMethods.add(methodItem);
			}
			payMethods = tempMethods;
			adapterMethods.setMethodItems(payMethods);
			adapterMethods.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * ************************* public setting定义
	 * ***************************************
	 */
	
	// 外部判断是否是从订单详情进来的
	public void setIsExistedOrdercode(boolean isExists) {
		// Selects between creating a new order and paying an existing orderCode, both in onClick
		// and in show().
		isExistedOrdercode = isExists;
	}

	//外部判断支付方式是否被修改过
	public void setIsPayMethodChanged(boolean changeable) {
		isPayMethodChanged = changeable;
	}

	// 外部定义OrderCode
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	// 外部定义从订单进来用户支付过的金额
	public void setAccountPayed(float accountPayed) {
		this.accountPayed = accountPayed;
	}

	// 外部定义Dialog缩放动画的时间
	public void setAnimationDuration(int duration) {
		// Only animations built after this call would use the new value; the two built in the
		// constructor keep the duration they were given there.
		ANIMATION_DURATION = duration;
	}

	// 外部定义Dialog的订单金额
	public void setOrderFee(float orderFee) {
		// Stores and displays the remaining amount. A caller sets the full order total here before
		// show(), which then adds back any reserved balance or discount.
		String orderFeeStr = "￥" + orderFee;
		orderFeeStr = PriceUtils.priceSubByPoint(orderFeeStr);
		tvActureFee.setText(orderFeeStr);
		this.orderFee = orderFee;
	}

	// 外部传入要购买的订单
	public void setOrders(ArrayList<TerminalOrder> orders) {
		// The list is held by reference, and the CREATE_ORDER reply clears it, so the caller's
		// list is emptied as well.
		this.orders = orders;
	}

	/**
	 * ************************* 支付方式选择等
	 * ***************************************
	 */
	private void resetState(){
		// orderFee and bankVoucherFee are not restored here, so callers add accountToPay back onto
		// the fee first.
		accountToPay = 0;
		payMethod = -1;
		onlinePayMethod = 0;
		payMethodActivityId = 0;
		ivAliPay.setVisibility(View.GONE);
		ivFacePay.setVisibility(View.GONE);
		ivWeChatPay.setVisibility(View.GONE);
		adapterMethods.reset();
	}

	// 创建订单时需要使用
	private void prepareOrder(){
		// Builds per-shop lists of delivery method, booked day and time, remark and voucher code.
		// Only orders with a usable time, remark or voucher add an entry to the matching list.
		yuyueDateTimeStr = new ArrayList<HashMap<String, Object>>();
		voucherStr = new ArrayList<HashMap<String, Object>>();
		deliveryMethodParam = new ArrayList<HashMap<String, Object>>();
		remark = new ArrayList<HashMap<String, Object>>();
		for (TerminalOrder order : orders) {
			HashMap<String, Object> voucherMap = new HashMap<String, Object>();
			HashMap<String, Object> deliveryMap = new HashMap<String, Object>();
			HashMap<String, Object> remarkMap = new HashMap<String, Object>();
			HashMap<String, Object> yuyueMap = new HashMap<String, Object>();
			String detailTime = order.getOrderReferInfo().getTranslateTime();
			String remarkMsg = order.getOrderReferInfo().getMessage();
			String voucherCode = order.getOrderReferInfo().getVoucherCode();
			long deliveryId = order.getDeliveryMethod().getDeliveryMethodId();
			int shopId = order.getShop().getShopId();

			// deliveryMap
			deliveryMap.put("shopId", shopId);
			deliveryMap.put("deliveryMethodId", deliveryId);
			deliveryMethodParam.add(deliveryMap);

			// yuyueMap
			if ((detailTime != null) && (!detailTime.trim().contains("即时送餐"))) {
				// The time string is read as a four-character day label, one separator character,
				// and then the time text. Orders whose day or time lookup returns -1 send no
				// booking entry.
				String dayInfo = detailTime.substring(0, 4);
				String timeInfo = detailTime.substring(5);
				int dayId = getDayNumber(dayInfo);
				int timeId = Global.getPosition(timeInfo);
				if (dayId != -1 && timeId != -1) {
					yuyueMap.put("shopId", shopId);
					yuyueMap.put("date", dayId);
					yuyueMap.put("time", timeId);
					yuyueDateTimeStr.add(yuyueMap);
				}
			}

			// remark
			if (Assert.stringAssert(remarkMsg, null)) {
				remarkMap.put("shopId", shopId);
				remarkMap.put("remark", remarkMsg);
				remark.add(remarkMap);
			}

			// voucherMap
			if (Assert.stringAssert(voucherCode, null)) {
				voucherMap.put("shopId", shopId);
				voucherMap.put("voucherCode", voucherCode);
				voucherStr.add(voucherMap);
			}

		}
	}

	private int getDayNumber(String day) {
		// Maps the three booking labels to 0 (today), 1 (tomorrow) and 2 (day after); any other
		// label gives -1.
		return day.equals("预订今天") ? 0 : (day.equals("预订明天") ? 1 : (day
				.equals("预订后天") ? 2 : -1));
	}

	private void setHandsetCarStr() {
		// One entry per shop, each listing product attribute IDs with their quantities.
		handsetCartStr = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < orders.size(); i++) {
			TerminalOrder order = orders.get(i);
			int shopId = order.getShop().getShopId();
			HashMap<String, Object> handset = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> productAttrs = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < order.getProducts().size(); j++) {
				TerminalProduct product = order.getProducts().get(j);
				HashMap<String, Object> productAttr = new HashMap<String, Object>();
				String productAttrId = product.getProductAttrId();
				int num = product.getNum();
				productAttr.put("prodAttrId", productAttrId);
				productAttr.put("quantity", num);
				productAttrs.add(productAttr);
			}
			handset.put("shopId", shopId);
			handset.put("prodAttrArray", productAttrs);
			handsetCartStr.add(handset);
		}
	}
	
	/**
	 * ************************* 创建订单网络请求以及回调函数
	 * ***************************************
	 */
	// 创建订单
	private void createOrder(){
		// Both builders read orders, so setOrders must have been called before the pay button is
		// pressed.
		setHandsetCarStr();
		prepareOrder();
		String userX = editor.getExtra("user_x","");
		String userY = editor.getExtra("user_y","");
		String userToken = editor.getExtra("user_first_token","");
		String cityId = editor.getExtra("city_id","");
		String address = editor.getExtra("pre_addr", null) + editor.getExtra("detail_addr", null);
		String receiverName = editor.getExtra("receiver_name", null);
		String receiverPhone = editor.getExtra("receiver_phone",null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userX", userX);
		params.put("userY", userY);
		params.put("userToken",userToken);
		params.put("address", address);
		params.put("person", receiverName);
		params.put("mobile", receiverPhone);
		// Each list is JSON-encoded into a string nested inside the outer params JSON object.
		params.put("handsetCartStr",new Gson().toJson(handsetCartStr));
		params.put("voucherStr",new Gson().toJson(voucherStr));
		params.put("deliveryMethodParam",new Gson().toJson(deliveryMethodParam));
		params.put("yuyueDateTimeStr",new Gson().toJson(yuyueDateTimeStr));
		params.put("remark",new Gson().toJson(remark));
		params.put("cityId", cityId);
		// Together with payMethod and payMethodActivityId, these carry the reserved balance and
		// the chosen discount activity to the server.
		params.put("userAccount", accountToPay);
		params.put("payMethod",payMethod);
		Log.d(TAG,"payMethodActivityId " + payMethodActivityId);
		params.put("payMethodActivityId", payMethodActivityId);
		params.put("orderSource",4);
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams),"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "url is http://api.shop.example/ws/handset/v3/order/createOrder");
		// The pay button is enabled again only by an error reply or a timeout in myHandler.
		tvBuy.setClickable(false); // 防止用户多次点击生成多个订单
		loadsDialog.show();
		HttpServer.doAsyncPost2("/order/createOrder", context, entity, myHandler,
				CREATE_ORDER);
	}

	/**
	 * ************************* 修改已有订单的支付方式
	 * ***************************************
	 */
	private void changePayMethod(){
		// The reply is tagged ORDER_FACEPAY, and its handler calls pay() once the server accepts
		// the new method.
		String userToken = editor.getExtra("user_first_token", null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		params.put("userToken", userToken);
		params.put("orderCode",orderCode);
		params.put("userAccount",accountToPay);
		params.put("payMethod",payMethod);
		params.put("onlinePayMethod",onlinePayMethod);
		parentParams.put("params",params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams));
			Log.d(TAG, "url is /order/changePayMethod");
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadsDialog.show();
		HttpServer.doAsyncPost2("/order/changePayMethod", context, entity, myHandler, ORDER_FACEPAY);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//支付按钮
		case R.id.order_shop_gotopay:
			Log.d(TAG, "------> 支付  payMethod " + payMethod +" onlinePayMethod " + onlinePayMethod);
			// -1 means neither the balance nor any payment row has been chosen since the last
			// reset.
			if(payMethod == -1){
				errorMsgShow("请选择支付方式");
				break;
			}
			// 账户余额不足以支付全部金额且未选择其他支付方式
			if(payMethod == 2 && orderFee > 0 && onlinePayMethod == 0){
				errorMsgShow("还有￥"+ PriceUtils.priceSubByPoint(orderFee+"") +"未支付，请选择其他支付方式完成付款");
				break;
			}
			// 直接结算，创建订单
			if(!isExistedOrdercode){
				// 创建订单
				createOrder();
				
			} else { // 从订单列表和订单详情中直接支付
				Global.ACTIVITY_INFO = "OrderList";
				
				// 改为货到付款或使用账户余额时先修改支付方式
				if((payMethod == 0) || ((accountToPay > 0) && isExistedOrdercode)){
					//修改支付方式
					changePayMethod();
				}else {
					pay();
				}
			}		
			break;
			
		//微信支付
		case R.id.rl_wechat:
			Log.d(TAG, "-----------> 微信支付");
			payMethod = 1;
			onlinePayMethod = 4;
			payMethodActivityId = 0;
			// Any list discount is added back to the fee, because the fixed rows carry no
			// activity.
			if(bankVoucherFee > 0){
				orderFee = orderFee + bankVoucherFee;
				bankVoucherFee = 0;
				setOrderFee(orderFee);
			}
			ivFacePay.setVisibility(View.GONE);
			ivAliPay.setVisibility(View.GONE);
			ivWeChatPay.setVisibility(View.VISIBLE);
			adapterMethods.reset();
			adapterMethods.notifyDataSetChanged();
			break;
			
			
		// 支付宝支付
		case R.id.rl_alipay:
			Log.d(TAG, "---------> 支付宝支付");
			payMethod = 1;
			onlinePayMethod = 5;
			payMethodActivityId = 0;
			if(bankVoucherFee > 0){
				orderFee = orderFee + bankVoucherFee;
				bankVoucherFee = 0;
				setOrderFee(orderFee);
			}
			ivFacePay.setVisibility(View.GONE);
			ivAliPay.setVisibility(View.VISIBLE);
			ivWeChatPay.setVisibility(View.GONE);
			adapterMethods.reset();
			adapterMethods.notifyDataSetChanged();
			break;
			
		// 货到付款
		case R.id.rl_facepay:
			Log.d(TAG, "---------------> 货到付款");
			payMethod = 0;
			onlinePayMethod = 0;
			payMethodActivityId = 0;
			if(bankVoucherFee > 0){
				orderFee = orderFee + bankVoucherFee;
				bankVoucherFee = 0;
				setOrderFee(orderFee);
			}
			ivFacePay.setVisibility(View.VISIBLE);
			ivAliPay.setVisibility(View.GONE);
			ivWeChatPay.setVisibility(View.GONE);
			adapterMethods.reset();
			adapterMethods.notifyDataSetChanged();
			break;
		}
	}
	
	
	/**
	 * *************************** 去支付
	 * ===================================
	 */
	//错误信息显示
	private void errorMsgShow(String msg) {
		// A new single-button alert is created for each message; confirm only closes it.
		final NormalAlertDialog errorAlert = new NormalAlertDialog(context);
		errorAlert.setCancelGone();
		errorAlert.setMessageContent(msg);
		errorAlert.show();
		errorAlert.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
			@Override
			public void onClick(View v) {
				errorAlert.dismiss();
			}
		});
	}

	private void pay(){
		// Nothing is paid online in these cases, so the host screen is refreshed: order detail
		// gets onResume() called directly, and the order list is started again.
		if((payMethod == 0) || (payMethod == 2)){
			dismiss();
			if(context instanceof MyOrderDetailActivity){
				((MyOrderDetailActivity)context).onResume();
			} else if(context instanceof MyOrderActivity) {
				Intent intent = new Intent(context, MyOrderActivity.class);
				context.startActivity(intent);
			}
		}else {
			Toast.makeText(context, "正在支付，请稍等...", Toast.LENGTH_SHORT).show();
			// The casts require the dialog's context to be a FragmentActivity. Any type other than
			// 4 or 5 opens the bank web page with the type as a string.
			switch (onlinePayMethod) {
			case 4:
				WXPayMthod wxPay = new WXPayMthod((FragmentActivity)context, orderCode, 4);
				wxPay.WXPay();
				break;
			case 5:
				AliPayMathord aliPay = new AliPayMathord((FragmentActivity)context,orderCode,5);
				aliPay.aliPay();
				break;
			default:
				Log.d(TAG, "银行支付 orderCode " + orderCode);
				Log.d(TAG, "银行方式 onlinePayMethod " + onlinePayMethod);
				Intent intent = new Intent(context, BankWebViewActivity.class);
				intent.putExtra("orderCode",orderCode);
				intent.putExtra("type",onlinePayMethod+"");
				intent.putExtra("isExistedOrdercode", isExistedOrdercode);
				context.startActivity(intent);
				break;
			}
			dismiss();
		}
	}
	
	
	@Override
	public void show() {
		rlAccountPay.setVisibility(View.GONE);
		// Restores the starting total before resetState clears accountToPay, and bankVoucherFee is
		// zeroed before the checkbox is unchecked. If the box was checked, its listener therefore
		// takes the unchecked branch without adding anything back twice.
		orderFee = orderFee + bankVoucherFee + accountToPay; //还原为初始支付金额
		resetState();
		bankVoucherFee = 0;
		//若不是无账户,将以前的用户信息及支付方式恢复原始未选中状态
		cbxAccountPay.setChecked(false);
		setOrderFee(orderFee);
		//是否使用了零号线账户
		if(!isExistedOrdercode){
			getUserAccount();			
			// 有支付过零号线账户的金额
		} else if (accountPayed > 0){
			cbxAccountPay.setChecked(true);
			pbAccountLoad.setVisibility(View.GONE);
			cbxAccountPay.setClickable(false);
			tvAccountIntro.setText("您已使用零号线账户支付" + accountPayed + "元");
			rlAccountPay.setVisibility(View.VISIBLE);
		} else {
			getUserAccount();
			rlAccountPay.setVisibility(View.GONE);
		}
		
		//获取支付方式
		getPayMethods();
		
		//dialog动画开始
		if(animationLayer != null){
			animationLayer.startAnimation(zoomInAnim);
		}
		Log.d(TAG, "show orderFee " + orderFee + " accountToPay " + accountToPay + " bankVoucher " + bankVoucherFee);
		super.show();
	}
	
	@Override
	public void dismiss() {
		Log.d(TAG, "dismiss orderFee " + orderFee + " accountToPay " + accountToPay);
		// Scales the host view back to full size, undoing zoomInAnim.
		if(animationLayer != null){
			animationLayer.startAnimation(zoomOutAnim);
		}
		super.dismiss();
	}
	
	
	/**
	 * ********************* 网络请求的回调
	 * ****************************************
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what 200 carries a JSON reply and 400 is treated as a timeout. The loading
			// dialog is closed for each reply of either kind.
			switch (msg.what) {
			case 200:
				try {
					JSONObject response = (JSONObject)msg.obj;
					String tempString = response.toString();
					int errorCode = HttpServer.getErrorCode(tempString);
					loadsDialog.dismiss();
					// An error code of 1 is handled as success; any other code re-enables the pay
					// button and passes the reply to HttpStatusDealition.
					if (errorCode == 1) {
						switch (msg.arg1) {
						case USER_ACCOUNT:
							pbAccountLoad.setVisibility(View.GONE);
							cbxAccountPay.setVisibility(View.VISIBLE);
							userAccount = (float)(response.getJSONObject("response").getDouble("account"));
							// The balance row is hidden when the balance is zero or negative.
							rlAccountPay.setVisibility(userAccount <= 0 ? View.GONE : View.VISIBLE);
							tvAccountIntro.setText((rlAccountPay.getVisibility() == View.GONE) ? " " : "您的零号线账户还有" + userAccount +"元未使用");
							break;
						case PAY_METHODS:
							payMethodListBean = new Gson().fromJson(response.getJSONObject("response").toString(),new TypeToken<PayMethodListBean>(){}.getType());
							payMethods = (ArrayList<PayMethodListBean.MethodItemBean>) payMethodListBean.onlinePayMethods;
							setLvPaysAdapter();
							break;
						case CREATE_ORDER:
							// This local orderCode shadows the field, so the new code goes only to
							// the payment started below.
							String orderCode = response.getJSONObject("response").getString("orderCode");
							Dao db = Dao.create(context);
							// Clears the locally stored Shop, Product and ProductAttr records and
							// the orders list once the server has created the order.
							db.delete(Shop.class, null, null);
							db.delete(Product.class, null, null);
							db.delete(ProductAttr.class, null, null);
							orders.clear();
							// No online amount remains (cash on delivery, or balance covering
							// everything), so the order success screen opens with isPay set to 1.
							if(payMethod == 0 || (payMethod == 2 && onlinePayMethod == 0)){
								Intent intent = new Intent(context, OrderSuccessActivity.class);
								intent.putExtra("orderCode",orderCode);
								intent.putExtra("isPay",1);
								context.startActivity(intent);
								dismiss();
							} else {
								Global.ACTIVITY_INFO = "OrderSuccess";
								
								Toast.makeText(context, "正在支付，请稍等...", Toast.LENGTH_SHORT).show();
								switch (onlinePayMethod) {
								case 4:
									// Only the type 4 path also stores the code and a flag in
									// Global before starting the payment.
									Global.ORDER_CODE_TEMP = orderCode;
									Global.ACTIVITY_INFO = "OrderSuccess";
									Global.WeChatPay = 1;
									WXPayMthod wxPay = new WXPayMthod((FragmentActivity)context, orderCode,4);
									wxPay.WXPay();
									break;
								case 5:
									AliPayMathord aliPay = new AliPayMathord((FragmentActivity)context,orderCode,5);
									Global.ACTIVITY_INFO = "OrderSuccess";
									aliPay.aliPay();
									break;
								default:
									Log.d(TAG, "银行支付 orderCode " + orderCode);
									Log.d(TAG, "银行方式 onlinePayMethod " + onlinePayMethod);
									Intent intentBank = new Intent(context, BankWebViewActivity.class);
									intentBank.putExtra("orderCode",orderCode);
									intentBank.putExtra("type",onlinePayMethod+"");
									intentBank.putExtra("isExistedOrdercode", isExistedOrdercode);
									context.startActivity(intentBank);
									break;
								}
								dismiss();
								
							}
							break;
						case ORDER_FACEPAY:
							// The same tag serves both cash and balance updates; the success toast
							// is shown only for cash on delivery.
							if(payMethod == 0){
								Toast.makeText(context,"支付方式修改成功",Toast.LENGTH_SHORT).show();
							}
							pay();
							break;

						default:
							break;
						}
					} else {
						tvBuy.setClickable(true);
						HttpStatusDealition.errorCodeDealer(context, errorCode, response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 400:
				loadsDialog.dismiss();
				tvBuy.setClickable(true);
				Toast.makeText(context, "网络连接超时...", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};


}
