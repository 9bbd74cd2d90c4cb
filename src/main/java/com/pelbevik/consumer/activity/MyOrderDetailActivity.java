/*
 * Shows one order's details and lets the user pay for it or cancel it. onCreate takes the order
 * code from the launching Intent, or from a passed OrderBean, then builds the views and wires the
 * buttons. Each onResume calls getOrder, which posts that code to the server. myHandler receives
 * every response: a fetched order is stored in order and orders and drawn by dataInit, while a
 * successful cancel goes back to MyOrderActivity. dataInit is called only from the fetch branch of
 * myHandler, after order has been set from the response.
 */
package com.pelbevik.consumer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.MyOrderDetailAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.OrderUtils;
import com.pelbevik.consumer.utils.PriceUtils;
import com.pelbevik.consumer.view.DialogPopWidget.NormalLoadingDialog;
import com.pelbevik.consumer.view.DialogPopWidget.NormalPayMethodDialog;
import com.pelbevik.consumer.view.ExpandbleListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MyOrderDetailActivity extends FragmentActivity implements OnClickListener{

    private ImageView ivBak,ivPayMethodLogo;
    private TextView tvBack;
    private Context context;
    private ScrollView contentView;
    private ExpandbleListView lvOrder;
    private RelativeLayout rlBack,rlPaymentLayer;
    private Intent intent;
    private MyOrderDetailAdapter orderAdapter;
    /**
     * Request tags passed to HttpServer.doAsyncPost2. myHandler compares msg.arg1 with the same
     * constants to decide which request a response belongs to.
     */
    private final int ORDER_CANCEL = 1;
    private final int ORDER_INDEX = 2;
    private final int ORDER_FACEPAY = 3;
    private NormalLoadingDialog loadingView;
    private Button btnCancel,btnPay;
    private TextView tvReceiverAddr,tvReceiverNumber,tvReceiverName,tvAccountPayment,tvPayMethodName;
    /**
     * Current order. It is read from the Intent extra only when no usable order code was passed,
     * and each fetch response replaces it with the response's first order.
     */
    private OrderBean order;
    /**
     * List handed to the adapter. It holds the son orders of the fetched order when there are any,
     * and otherwise a one-element list with the order itself.
     */
    private ArrayList<OrderBean> orders;
    private String orderCode;
    private NormalPayMethodDialog payDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        context = MyOrderDetailActivity.this;
        intent = getIntent();
        orderCode = intent.getStringExtra("orderCode");

        // When Assert.stringAssert rejects the "orderCode" extra, the code is taken from the
        // "order" extra instead, so a caller must supply one of the two.
        if (!Assert.stringAssert(orderCode,null)) {
            order = (OrderBean) intent.getExtras().get("order");
            orderCode = order.getOrderCode();
        }

        initView();
        listenerInit();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.btn_order_back);
        ivBak = (ImageView) findViewById(R.id.iv_back);
        rlBack = (RelativeLayout) findViewById(R.id.rl_od_back);
        rlPaymentLayer = (RelativeLayout) findViewById(R.id.rl_order_pay_method);
        tvAccountPayment = (TextView) findViewById(R.id.tv_pay_money);
        tvPayMethodName = (TextView) findViewById(R.id.tv_pay_method_name);
        ivPayMethodLogo = (ImageView) findViewById(R.id.iv_pay_method_logo);

        // One dialog serves both loading and cancelling; cancelOrder changes its message before
        // showing it.
        loadingView = new NormalLoadingDialog(MyOrderDetailActivity.this);
        loadingView.setTitle(null);
        loadingView.setMessage("正在加载");
        loadingView.setCancelable(true);

        contentView = (ScrollView) findViewById(R.id.scroll_content);

        tvReceiverAddr = (TextView)findViewById(R.id.detail_address_text_order);
        tvReceiverName = (TextView)findViewById(R.id.order_person_name_text);
        tvReceiverNumber = (TextView) findViewById(R.id.get_person_number_text);

        /**
         * 添加支付与取消按钮
         */
        btnPay = (Button)findViewById(R.id.btn_my_order_pay);
        btnCancel = (Button)findViewById(R.id.btn_my_order_cancel);

        lvOrder = (ExpandbleListView) findViewById(R.id.lv_order_shop);
        orderAdapter = new MyOrderDetailAdapter(MyOrderDetailActivity.this);
        lvOrder.setAdapter(orderAdapter);

        // The pay dialog is marked as working on an existing order and receives the code that was
        // read in onCreate.
        payDialog = new NormalPayMethodDialog(context,null);
        payDialog.setIsExistedOrdercode(true);
        payDialog.setOrderCode(orderCode);
    }

    /**
     * Fills the views from order, which must be non-null at this point, and refreshes orderCode
     * from it.
     */
    private void dataInit() {
        orderCode = order.getOrderCode();
        // Only an ExtCancelOrder value of 1 shows the cancel button.
        if (order.getExtCancelOrder() == 1) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        // When Assert.listAssert rejects orders, a list holding just order is built, so the
        // adapter always receives at least one entry.
        if (Assert.listAssert(orders)) {
            orderAdapter.setData(orders);
            orderAdapter.notifyDataSetChanged();
        } else {
            orders = new ArrayList<OrderBean>();
            orders.add(order);
            orderAdapter.setData(orders);
            orderAdapter.notifyDataSetChanged();
        }

        String receiverName = order.getGoodReceiver();
        String receiverPhone = order.getReceiverMobile();
        String receiverAddr = order.getReceiverAddress();

        tvReceiverName.setText(receiverName);
        tvReceiverAddr.setText(receiverAddr);
        tvReceiverNumber.setText(receiverPhone);

        int orderOnlinePayStatus = order.getOnlinePayStatus();
        int payMethod = order.getOrderPaymentMethod();
        float shouldPay = order.getShouldPay();
        int orderStatus = order.getOrderStatus();
        float accountPayment = order.getOrderPaymentUsedAccount();
        int onLinePayMehod = order.getOnlinePayMethod();
        String onlinePayMethodLogo = order.getOnlinePayMethodLogo();
        String onlinePayMethodName = order.getOnlinePayMethodName();

        // Order status 7 hides the payment section whatever the payment method is. Otherwise the
        // layout depends on payMethod and, for method 1, on onlinePayStatus.
        if (orderStatus == 7) {
            rlPaymentLayer.setVisibility(View.GONE);
        } else {
            if (payMethod == 1) {
                // Status 0 hides the payment section and shows the pay button, labelled with
                // shouldPay as formatted by PriceUtils. Any other status shows the section and
                // hides the button.
                if (orderOnlinePayStatus == 0) {
                    rlPaymentLayer.setVisibility(View.GONE);
                    btnPay.setText("支付"+ PriceUtils.priceSubByPoint(order.getShouldPay() + "") +"元");
                    btnPay.setVisibility(View.VISIBLE);
                } else {
                    rlPaymentLayer.setVisibility(View.VISIBLE);
                    btnPay.setVisibility(View.GONE);
                    // Codes 0 and -1 leave the logo and texts as they were. Codes 4 and 5 use the
                    // bundled WeChat and Alipay icons, and any other code uses the logo URL and
                    // name supplied by the server.
                    switch (onLinePayMehod) {
                        case 0:
                        case -1:
                            break;
                        case 4:
                            ivPayMethodLogo.setBackgroundResource(R.drawable.icn_payment_wechat);
                            tvPayMethodName.setText("微信支付");
                            tvAccountPayment.setText("使用账户余额支付：￥"+accountPayment);
                            break;
                        case 5:
                            ivPayMethodLogo.setBackgroundResource(R.drawable.ion_payment_alipay);
                            tvPayMethodName.setText("支付宝支付");
                            tvAccountPayment.setText("使用账户余额支付：￥"+accountPayment);
                            break;
                        default:
                            // With a URL, Picasso shows a placeholder while loading and falls back
                            // to the Alipay icon if loading fails. Without a URL, the Alipay icon
                            // is set directly.
                            if (!TextUtils.isEmpty(onlinePayMethodLogo)) {
                                Picasso.with(context).load(onlinePayMethodLogo)
                                        .placeholder(R.drawable.quality_huanchong)
                                        .error(R.drawable.ion_payment_alipay)
                                        .into(ivPayMethodLogo);
                            } else {
                                ivPayMethodLogo.setBackgroundResource(R.drawable.ion_payment_alipay);
                            }
                            tvPayMethodName.setText(onlinePayMethodName);
                            tvAccountPayment.setText("使用账户余额支付：￥"+accountPayment);
                            break;
                    }
                }
            } else if (payMethod == 2) {
                rlPaymentLayer.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.GONE);
                ivPayMethodLogo.setBackgroundResource(R.drawable.icn_payment_wallet);
                tvPayMethodName.setText("账户余额支付");
                tvAccountPayment.setText("使用账户余额支付："+accountPayment);
            } else if (payMethod == 0) {
                rlPaymentLayer.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.GONE);
                ivPayMethodLogo.setBackgroundResource(R.drawable.icn_payment_cash);
                tvPayMethodName.setText("货到付款");
                tvAccountPayment.setText("使用账户余额支付："+accountPayment);
            }
        }

    }

    private void listenerInit() {
        // Each tap recomputes the fee with OrderUtils.getOrdersPrice and passes it, with the
        // balance already used, to the dialog. The dialog therefore reflects the most recently
        // fetched order.
        btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float orderFee = OrderUtils.getOrdersPrice(order);
                payDialog.setOrderFee(orderFee);
                payDialog.setAccountPayed(order.getOrderPaymentUsedAccount());
                payDialog.show();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeated cancel requests. The timeout and error branches of myHandler make
                // it clickable again.
                btnCancel.setClickable(false);
                cancelOrder();
            }
        });
        // The three back controls share this activity's onClick, which finishes the activity for
        // any of their ids.
        tvBack.setOnClickListener(this);
        ivBak.setOnClickListener(this);
        rlBack.setOnClickListener(this);
    }

    /**
     * Posts {"params": {"userToken", "orderCode"}} as UTF-8 JSON to /order/cancel. The reply
     * reaches myHandler tagged with ORDER_CANCEL.
     */
    private void cancelOrder() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The token is read from ZlineEditor under "user_first_token", with "" as the default.
        String userToken = new ZlineEditor(MyOrderDetailActivity.this)
                .getExtra("user_first_token", "");
        params.put("userToken", userToken);
        params.put("orderCode", orderCode);

        HashMap<String, Object> parentParams = new HashMap<String, Object>();
        parentParams.put("params", params);

        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("MyOrderDetailActivity", "url is "
                + "http://handset.example/ws/handset/v3/order/cancel");
        Log.d("MyOrderDetailActivity", "orderCode is "
                + orderCode);

        loadingView.setMessage("正在取消...");
        loadingView.show();
        HttpServer.doAsyncPost2("/order/cancel", MyOrderDetailActivity.this, entity, myHandler,
                ORDER_CANCEL);

    }

    /**
     * Same body shape as cancelOrder, posted to /order/order with the ORDER_INDEX tag; the token
     * default here is a single space. The content view is hidden until the ORDER_INDEX success
     * branch shows it again.
     */
    private void getOrder() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String userToken = new ZlineEditor(MyOrderDetailActivity.this)
                .getExtra("user_first_token", " ");
        params.put("userToken", userToken);
        params.put("orderCode",orderCode);

        HashMap<String, Object> parentParams = new HashMap<String, Object>();
        parentParams.put("params", params);

        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingView.show();
        contentView.setVisibility(View.GONE);
        HttpServer
                .doAsyncPost2("/order/order", this, entity, myHandler, ORDER_INDEX);

    }

    //处理所有的消息
    private Handler myHandler = new Handler() {
        // msg.what 200 carries a JSONObject response, and 400 is reported to the user as a network
        // timeout. Any other value is ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    JSONObject response = (JSONObject) msg.obj;
                    int errorCode = HttpServer.getErrorCode(response.toString());
                    if (loadingView.isShowing()) {
                        loadingView.dismiss();
                    }
                    // Only errorCode 1 counts as success. Any other code shows the server's
                    // message and makes the cancel button clickable again.
                    if (errorCode == 1) {
                        Intent intent;
                        // After a cancel or an ORDER_FACEPAY success, the handler shows a toast,
                        // opens MyOrderActivity and finishes this screen.
                        switch (msg.arg1) {
                            case ORDER_CANCEL:
                                Toast.makeText(MyOrderDetailActivity.this, "取消成功",
                                        Toast.LENGTH_SHORT).show();
                                intent = new Intent(MyOrderDetailActivity.this,MyOrderActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            case ORDER_INDEX:
                                // Only the first order in the response is kept. If it has son
                                // orders, they replace orders as the adapter's list.
                                orders = HttpServer.getOrders(response.toString());
                                order = orders.get(0);
                                if (Assert.listAssert(order.getSonOrderList())) {
                                    orders = (ArrayList<OrderBean>) order.getSonOrderList();
                                }

                                // The pay dialog gets the ExtCanChangePayMethod flag, where 1
                                // means true, before the views are refilled.
                                boolean canChangePayMethod = order.getExtCanChangePayMethod() == 1 ? true : false;
                                payDialog.setIsPayMethodChanged(canChangePayMethod);

                                dataInit();
                                contentView.setVisibility(View.VISIBLE);
                                break;
                            case ORDER_FACEPAY:
                                Toast.makeText(MyOrderDetailActivity.this, "修改成功",
                                        Toast.LENGTH_SHORT).show();
                                intent = new Intent(MyOrderDetailActivity.this,MyOrderActivity.class);
                                startActivity(intent);
                                finish();
                        }

                    } else {
                        btnCancel.setClickable(true);
                        String errorMsg = HttpServer.getErrorMsg(response
                                .toString());
                        Toast.makeText(MyOrderDetailActivity.this, errorMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 400:
                    if (loadingView.isShowing()) {
                        loadingView.dismiss();
                    }
                    // After a timeout both buttons become clickable again, so the user can retry.
                    btnPay.setClickable(true);
                    btnCancel.setClickable(true);

                    Toast.makeText(MyOrderDetailActivity.this, "网络连接超时",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Runs on every resume, so the order is fetched again each time the user comes back to this
     * screen. Analytics page tracking starts here and ends in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("MyOrderDetailActivity");
        getOrder();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("MyOrderDetailActivity");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.rl_od_back:
            case R.id.btn_order_back:
                finish();
                break;
        }
    }
}
