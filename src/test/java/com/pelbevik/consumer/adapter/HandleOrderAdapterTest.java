/*
 * Binds a single order to the in-progress order adapter and checks which part of the row shows:
 * the payment strip for online orders not yet paid, otherwise the three-step progress. order
 * parses a fixed JSON default with the caller's fields appended, and the tests show that a key
 * given again overrides its default. row makes a fresh adapter for each call, with a main looper
 * handler that stores the last message in paid, so a click that reports to the parent screen can
 * be checked.
 */
package com.pelbevik.consumer.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.jsonbean.OrderBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 进行中订单行: 在线支付未付清时显示付款栏(等待/未完成付款), 否则显示接单、取货、送达三步进度。 */
@RunWith(RobolectricTestRunner.class)
public class HandleOrderAdapterTest {

	/** 服务器回复里的一张订单, fields 覆盖默认值 */
	public static OrderBean order(String fields) {
		// The fields text must begin with a comma, because it is inserted just before the closing
		// brace.
		return new Gson().fromJson("{\"orderCode\":\"A1\",\"shopName\":\"罗马披萨\",\"orderItemList\":[],\"orderCount\":1,\"freePost\":0,"
				+ "\"goodAmount\":32,\"shouldPay\":25.5,\"orderActualFee\":25.5,\"orderDeliveryCost\":6,\"orderPaymentVoucher\":0,"
				+ "\"orderPerferentialAmount\":0,\"orderPaymentUsedAccount\":0,\"orderStatus\":0,\"orderBookingType\":0,\"deliveryMethod\":1,"
				+ "\"deliveryTime\":40,\"orderPaymentMethod\":0,\"onlinePayStatus\":0,\"onlinePayMethod\":0" + fields + "}", OrderBean.class);
	}

	/**
	 * Holds the last parent message as its what and obj joined by a space; it stays null until a
	 * message is handled.
	 */
	private String paid;

	private View row(String fields) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HandleOrderAdapter adapter = new HandleOrderAdapter(activity);
		adapter.setParentHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				paid = msg.what + " " + msg.obj;
			}
		});
		adapter.setData(new ArrayList<OrderBean>(Arrays.asList(order(fields))));
		// The new ListView is only the parent for inflation; position 0 is the only order.
		return adapter.getView(0, null, new ListView(activity));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void unpaidOnlineOrdersShowThePaymentStrip() {
		View row = row(",\"orderPaymentMethod\":1");
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_order_time).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.rl_order_process).getVisibility());
		assertEquals("状态 等待付款", text(row, R.id.tv_order_state));
		assertEquals("￥25.5", text(row, R.id.tv_order_price));
		row.findViewById(R.id.tv_order_price).performClick();
		// The pay click reaches the test through the parent handler, so the main looper has to run
		// before paid is set.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		// what is 101, and obj joins the order code A1 and the 25.5 due with ###.
		assertEquals("101 A1###25.5###0.0", paid);

		// An online order with 10 already paid from the account reads as an unfinished payment
		// instead of waiting for payment.
		assertEquals("状态 未完成付款", text(row(",\"orderPaymentMethod\":1,\"orderPaymentUsedAccount\":10"), R.id.tv_order_state));
		// 已付清的在线支付单与货到付款单一样显示进度
		assertEquals(View.VISIBLE, row(",\"orderPaymentMethod\":1,\"onlinePayStatus\":1").findViewById(R.id.rl_order_process).getVisibility());
	}

	@Test
	public void progressShowsEachStepTimeAndTheDeliveryMethod() {
		View row = row("");
		// With no step times, each step shows its waiting text and "..." in place of a time.
		assertEquals("等待商家接单 ... 等待小哥取货 ... 等待收货 ...", steps(row));
		assertEquals("等单商家送货", text(row(",\"deliveryMethod\":2"), R.id.tv_ship_confirm));
		// Only the hour and minute of each time are shown, and delivery method 2 changes the
		// wording of the shipping step.
		assertEquals("商家接单 12:05 商家开始送货 12:20 等待收货 ...",
				steps(row(",\"deliveryMethod\":2,\"orderConfirmTime\":\"2026-12-16 12:05:10\",\"orderShippingTime\":\"2026-12-16 12:20:30\"")));
		assertEquals("商家接单 12:05 小哥开始送货 12:20 商品送达 12:45", steps(row(",\"orderConfirmTime\":\"2026-12-16 12:05:10\","
				+ "\"orderShippingTime\":\"2026-12-16 12:20:30\",\"orderArrivedTime\":\"2026-12-16 12:45:00\"")));
	}

	/**
	 * Joins the three step labels and their time views in display order, so a single comparison
	 * covers the whole progress strip.
	 */
	private static String steps(View row) {
		return text(row, R.id.tv_shopper_confirm) + " " + text(row, R.id.tv_jiedan_time) + " " + text(row, R.id.tv_ship_confirm) + " "
				+ text(row, R.id.tv_get_goods_time) + " " + text(row, R.id.tv_get_confirm) + " " + text(row, R.id.tv_shop_receive_time);
	}
}
