/*
 * Tests voucher use on the order screen for one product. Receiver details are stored through
 * ZlineEditor before the order screen is built, so the screen starts with a receiver. After login,
 * the voucher screen is opened from the order. An unknown code and a voucher meant for another
 * shop are refused with toasts, and a valid one closes the screen and lowers the total. The
 * delivery helpers then switch to shop delivery, which drops the voucher, blocks new vouchers and
 * enforces that method's minimum order at checkout.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.find;
import static com.pelbevik.consumer.TestSupport.login;
import static com.pelbevik.consumer.TestSupport.near;
import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.texts;
import static com.pelbevik.consumer.activity.ImmediatelyBuyDeliveryActivityTest.confirm;
import static com.pelbevik.consumer.activity.ImmediatelyBuyDeliveryActivityTest.open;
import static com.pelbevik.consumer.activity.ImmediatelyBuyDeliveryActivityTest.pick;
import static com.pelbevik.consumer.activity.ImmediatelyBuyDeliveryActivityTest.total;
import static com.pelbevik.consumer.activity.ImmediatelyBuyOrderActivityTest.orderScreenFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.view.VoucherRadioButton;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImmediatelyBuyVoucherActivityTest {

	/** 未使用的抵用券列表(/user/voucherList), 输入或点选后校验(/order/checkVoucher), 用上的券从合计里减掉; 改为店家配送时券被取消 */
	@Test
	public void voucherIsCheckedAndTakenOffTheTotal() throws Exception {
		ZlineEditor editor = new ZlineEditor(RuntimeEnvironment.getApplication());
		editor.putExtra("receiver_name", "王小南");
		editor.putExtra("receiver_phone", "13800000001");
		editor.putExtra("detail_addr", "18号1201室");
		final Activity order = orderScreenFor("zline://product?id=1041");
		login("13800000001", "123456");
		near(order.getWindow().getDecorView(), "优惠券", R.id.first_layer).performClick();
		Intent request = shadowOf(order).getNextStartedActivity();
		final Activity voucher = Robolectric.buildActivity(ImmediatelyBuyVoucherActivity.class, request).setup().get();
		// The list fills from the server. Waiting for one known code makes sure the rows exist
		// before the other checks run.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return find(voucher.findViewById(R.id.user_set_voucher_list), "编号：ZL20301001") != null;
			}
		});
		// 过期和已用的券不在列表里
		String list = texts(voucher.findViewById(R.id.user_set_voucher_list));
		assertTrue(list, !list.contains("ZL20201003") && !list.contains("ZL20301004"));

		((TextView) voucher.findViewById(R.id.zet_voucher_code)).setText("ZL00000000");
		// A typed code is checked when the confirm button is pressed, while a tapped row is
		// checked on its own.
		voucher.findViewById(R.id.tv_voucher_choose_confirm).performClick();
		awaitToast("抵用券不存在");
		row(voucher, "编号：ZL20301002").performClick();
		awaitToast("该抵用券不能在本店使用");
		row(voucher, "编号：ZL20301001").performClick();
		// A voucher that passes the check closes the screen with its result.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return voucher.isFinishing();
			}
		});
		// Handing the result back applies the voucher to the order screen, and the short idle lets
		// the screen redraw.
		shadowOf(order).receiveResult(request, shadowOf(voucher).getResultCode(), shadowOf(voucher).getResultIntent());
		com.pelbevik.consumer.TestSupport.idle(100);
		assertTrue(texts(order.getWindow().getDecorView()).contains("使用优惠券ZL20301001优惠5.0元"));
		// 40 - 5
		assertEquals("￥35.0", total(order));

		// 改为店家配送(预订今天的时段): 券被取消, 选好的时间留着
		Activity delivery = open(order);
		pick(delivery, "店家配送");
		assertEquals("设置配送时间(今天)", ((TextView) delivery.findViewById(R.id.settime_title)).getText().toString());
		confirm(order, delivery);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("系统自动帮您取消了您的抵用券"));
		String texts = texts(order.getWindow().getDecorView());
		assertTrue(texts, texts.contains("店家配送 | 预订今天") && texts.contains("点击使用优惠券"));
		// 店家配送不收运费: 32 + 2
		assertEquals("￥34.0", total(order));
		near(order.getWindow().getDecorView(), "优惠券", R.id.first_layer).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("店家配送的订单，暂时还不能使用优惠券哦！"));
		// 店家配送起送价 40: 结算时挡住
		order.findViewById(R.id.order_shop_gotopay).performClick();
		// 34 against the 40 minimum leaves 40 - 34 = 6.0 short, and the checkout dialog reports
		// that amount.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("罗马披萨还差6.0元起送"));
	}

	/**
	 * find returns the innermost view with the text. The loop climbs to the VoucherRadioButton
	 * row, whose click selects the voucher.
	 */
	private static View row(Activity voucher, String text) {
		View row = find(voucher.findViewById(R.id.user_set_voucher_list), text);
		while (!(row instanceof VoucherRadioButton)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/**
	 * It waits for this exact text rather than any toast, because toasts are not reset here and an
	 * earlier one may still be the latest.
	 */
	private static void awaitToast(final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
