/*
 * Drives the delivery method screen from an order screen built by ImmediatelyBuyOrderActivityTest.
 * Each round opens the screen, waits for its time slots, may pick a method and roll the wheels,
 * then confirms and hands the result back before the summary and total are read. open, pick,
 * confirm and total are static so the voucher test reuses them. confirm must follow open, because
 * it consumes the started intent that open only peeked at.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.find;
import static com.pelbevik.consumer.TestSupport.login;
import static com.pelbevik.consumer.TestSupport.near;
import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.texts;
import static com.pelbevik.consumer.activity.ImmediatelyBuyOrderActivityTest.orderScreenFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.view.DeliveryMethodItemView;
import com.pelbevik.consumer.view.wheel.WheelView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImmediatelyBuyDeliveryActivityTest {

	/** 罗马披萨提供的三种配送方式; 零号线专送预订今天, 客户自提预订明天的时段, 结果带回确认订单页 */
	@Test
	public void everyDeliveryMethodWithTodayAndTomorrowSlots() throws Exception {
		Activity order = orderScreenFor("zline://product?id=1041");
		login("13800000003", "888888");
		// 32 + 2 + 运费 6
		assertEquals("￥40.0", total(order));

		Activity delivery = open(order);
		String rows = texts(delivery.findViewById(R.id.ways_list));
		assertTrue(rows, rows.contains("零号线专送 | 运费￥6.0") && rows.contains("店家配送 | 免运费") && rows.contains("客户自提 | 免运费"));
		// 第一种自动选中: 营业中可即时送餐, 选"预订今天"
		((WheelView) delivery.findViewById(R.id.day_wheel)).setCurrentItem(1);
		confirm(order, delivery);
		String texts = texts(order.getWindow().getDecorView());
		assertTrue(texts, texts.contains("零号线专送 | 预订今天 "));

		delivery = open(order);
		pick(delivery, "客户自提");
		((WheelView) delivery.findViewById(R.id.day_wheel)).setCurrentItem(1);
		((WheelView) delivery.findViewById(R.id.time_wheel)).setCurrentItem(3);
		confirm(order, delivery);
		texts = texts(order.getWindow().getDecorView());
		assertTrue(texts, texts.contains("客户自提 | 预订明天 01:30-02:00"));
		// Pickup drops the 6 delivery fee: 40 - 6 = 34.
		assertEquals("￥34.0", total(order));
	}

	/** 点确认订单页的配送方式, 打开配送方式页并等第一种方式的时段回来 */
	static Activity open(Activity order) throws Exception {
		near(order.getWindow().getDecorView(), "配送方式", R.id.shop_delivery_layer).performClick();
		Activity delivery = Robolectric.buildActivity(ImmediatelyBuyDeliveryActivity.class,
				shadowOf(order).peekNextStartedActivityForResult().intent).setup().get();
		waitTimes(delivery);
		return delivery;
	}

	static void pick(Activity delivery, String method) throws Exception {
		View row = find(delivery.findViewById(R.id.ways_list), method);
		// find returns the view that holds the text. Climbing its parents reaches the
		// DeliveryMethodItemView row, whose click selects the method.
		while (!(row instanceof DeliveryMethodItemView)) {
			row = (View) row.getParent();
		}
		row.performClick();
		waitTimes(delivery);
	}

	/** 点确定, 把结果交回确认订单页 */
	static void confirm(Activity order, Activity delivery) {
		delivery.findViewById(R.id.tv_order_confirm).performClick();
		assertTrue(delivery.isFinishing());
		Intent request = shadowOf(order).getNextStartedActivity();
		// receiveResult delivers onActivityResult to the order screen with the code and intent the
		// delivery screen set before finishing.
		shadowOf(order).receiveResult(request, shadowOf(delivery).getResultCode(), shadowOf(delivery).getResultIntent());
		// The short idle lets the order screen redraw before callers read it.
		com.pelbevik.consumer.TestSupport.idle(100);
	}

	private static void waitTimes(final Activity delivery) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The slots are ready when the loading view is gone and the time panel is visible.
				return delivery.findViewById(R.id.loading_view).getVisibility() == View.GONE
						&& delivery.findViewById(R.id.rl_set_time).getVisibility() == View.VISIBLE;
			}
		});
	}

	static String total(Activity order) {
		return ((TextView) order.findViewById(R.id.tv_od_total_cost)).getText().toString();
	}
}
