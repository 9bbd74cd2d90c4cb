/*
 * Binds one order to the order detail adapter and reads texts from the shop section of the row.
 * Orders come from HandleOrderAdapterTest.order, so each case lists only the fields it changes
 * from that default. Every text call builds a new adapter and row, so no case sees state left by
 * another.
 */
package com.pelbevik.consumer.adapter;

import static com.pelbevik.consumer.adapter.HandleOrderAdapterTest.order;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.jsonbean.OrderBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 订单详情的店铺栏: 按预约类型和状态写送达时间(预约时段取自 Global.TIME_DIVITION), 配送方式, 商家电话只取第一个。 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailAdapterTest {

	private static View row(String fields) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyOrderDetailAdapter adapter = new MyOrderDetailAdapter(activity);
		adapter.setData(new ArrayList<OrderBean>(Arrays.asList(order(fields))));
		return adapter.getView(0, null, new ListView(activity));
	}

	private static String text(String fields, int id) {
		return ((TextView) row(fields).findViewById(id)).getText().toString();
	}

	@Test
	public void deliveryTimeByBookingTypeAndStatus() {
		assertEquals("即时送餐 预计40分钟送达", text("", R.id.order_shop_modeinfo));
		// Status 2 with an estimated time shows that time with the ISO "T" replaced by a space,
		// and without the instant-delivery label.
		assertEquals(" 预计2026-12-16 12:40:00送达", text(",\"orderStatus\":2,\"orderEstimatedArrivedTime\":\"2026-12-16T12:40:00\"", R.id.order_shop_modeinfo));
		assertEquals("即时送餐  已送达", text(",\"orderStatus\":5", R.id.order_shop_modeinfo));
		assertEquals("即时送餐  已取消", text(",\"orderStatus\":7", R.id.order_shop_modeinfo));
		// A booked order: period 37 is expected to read 18:30-19:00 and period 0 to read
		// 00:00-00:30, and only the date part of the expected receive date is kept.
		String booked = ",\"orderBookingType\":1,\"expectedReceiveDate\":\"2026-12-17 00:00:00\",\"expectedReceiveTimePeriod\":37";
		assertEquals("预约2026-12-17 18:30-19:00送达", text(booked, R.id.order_shop_modeinfo));
		assertEquals("预约2026-12-17 00:00-00:30送达", text(booked + ",\"orderStatus\":9,\"expectedReceiveTimePeriod\":0", R.id.order_shop_modeinfo));
		// Once delivered, a booked order shows its booking label and the delivered text instead of
		// a time slot.
		assertEquals("预约单  已送达", text(booked + ",\"orderStatus\":5", R.id.order_shop_modeinfo));
	}

	@Test
	public void deliveryMethodAndShopPhone() {
		assertEquals("速达专送", text(",\"deliveryPhone\":\"025-84000104\"", R.id.order_delivery_type));
		assertEquals("店家配送", text(",\"deliveryMethod\":2", R.id.order_delivery_type));
		assertEquals("客户自提", text(",\"deliveryMethod\":3", R.id.order_delivery_type));
		assertEquals("025-84000104", text(",\"deliveryPhone\":\"025-84000104\"", R.id.tv_phone_num));
		assertEquals("025-84000102", text(",\"deliveryPhone\":\"025-84000102/13900000102\"", R.id.tv_phone_num));
		// The escapes leave two backslashes in the parsed phone, and the number is cut at the
		// backslash as well as at the slash.
		assertEquals("025-1", text(",\"deliveryPhone\":\"025-1\\\\\\\\025-2/3\"", R.id.tv_phone_num));
		// With no delivery phone the row falls back to the platform number.
		assertEquals("4000000000", text("", R.id.tv_phone_num));
	}

	@Test
	public void itemCountSumsTheLines() {
		// The count is the sum of itemCount over the lines, 2+1=3, not the number of lines.
		assertEquals("3", text(",\"orderItemList\":[{\"itemCount\":2},{\"itemCount\":1}]", R.id.order_shop_tvnum));
	}
}
