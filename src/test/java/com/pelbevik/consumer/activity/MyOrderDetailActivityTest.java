/*
 * Tests how the order detail screen fills its payment section, without the network. show() puts a
 * built order into the private order field by reflection and calls the private dataInit directly.
 * It then reports either the payment-method label, or the pay button's text, or an empty string.
 * Each call starts from the same activity, so show() hides the pay button itself first.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.adapter.HandleOrderAdapterTest.order;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.consumer.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 订单详情的支付栏: 已取消不显示; 在线支付未付显示“支付X元”按钮, 已付按方式显示; 余额、货到付款; 可取消时显示取消按钮。 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivityTest {

	private MyOrderDetailActivity detail;

	@Test
	public void paymentSectionByStatusAndPayMethod() throws Exception {
		// Only orderCode is passed, and the detail data comes from show() rather than from a
		// reply.
		detail = Robolectric.buildActivity(MyOrderDetailActivity.class, new Intent().putExtra("orderCode", "A1")).setup().get();
		// With no extra fields, HandleOrderAdapterTest.order's defaults must show cash on
		// delivery.
		assertEquals("货到付款", show(""));
		assertEquals("账户余额支付", show(",\"orderPaymentMethod\":2"));
		// An online order that is already paid shows a name picked by onlinePayMethod: 4 and 5
		// give fixed names, and 16 shows the onlinePayMethodName that was sent.
		assertEquals("微信支付", show(",\"orderPaymentMethod\":1,\"onlinePayStatus\":1,\"onlinePayMethod\":4"));
		assertEquals("支付宝支付", show(",\"orderPaymentMethod\":1,\"onlinePayStatus\":1,\"onlinePayMethod\":5"));
		assertEquals("招行一网通", show(",\"orderPaymentMethod\":1,\"onlinePayStatus\":1,\"onlinePayMethod\":16,\"onlinePayMethodName\":\"招行一网通\""));
		// An online order with no pay status hides the method row and shows a pay button with the
		// amount, here 25.5.
		assertEquals("按钮 支付25.5元", show(",\"orderPaymentMethod\":1"));
		// orderStatus 7 hides both the method row and the pay button.
		assertEquals("", show(",\"orderStatus\":7"));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_my_order_cancel).getVisibility());
		// The cancel button is shown only once extCancelOrder is 1 in the reply.
		show(",\"extCancelOrder\":1");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_my_order_cancel).getVisibility());
	}

	// 以服务器回复的订单显示详情; 返回支付栏的方式名, 支付栏隐藏时为“按钮 ”加支付按钮的文字(也隐藏时为空)
	private String show(String fields) throws Exception {
		Field order = MyOrderDetailActivity.class.getDeclaredField("order");
		order.setAccessible(true);
		// fields is passed to order() as extra JSON members, each starting with a comma.
		order.set(detail, order(fields));
		Method dataInit = MyOrderDetailActivity.class.getDeclaredMethod("dataInit");
		dataInit.setAccessible(true);
		// Hiding the button before each call keeps one call's visible button from leaking into the
		// next call's result.
		detail.findViewById(R.id.btn_my_order_pay).setVisibility(View.GONE);
		dataInit.invoke(detail);
		if (detail.findViewById(R.id.rl_order_pay_method).getVisibility() == View.VISIBLE) {
			return ((TextView) detail.findViewById(R.id.tv_pay_method_name)).getText().toString();
		}
		TextView pay = (TextView) detail.findViewById(R.id.btn_my_order_pay);
		return pay.getVisibility() == View.VISIBLE ? "按钮 " + pay.getText() : "";
	}
}
