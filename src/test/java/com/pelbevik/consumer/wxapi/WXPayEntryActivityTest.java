package com.pelbevik.consumer.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelbevik.consumer.activity.MyOrderActivity;
import com.pelbevik.consumer.activity.OrderSuccessActivity;
import com.pelbevik.consumer.constants.Global;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	/** 微信支付结果: 0 已付, 负数未付, 下单时进成功页; 从订单列表来的回到订单列表 */
	@Test
	public void payResultCodesMapToIsPay() {
		assertEquals(1, result(0, "OrderSuccess", OrderSuccessActivity.class).getIntExtra("isPay", -1));
		assertEquals(0, Global.WeChatPay);
		assertEquals("", Global.ACTIVITY_INFO);
		assertEquals(0, result(-2, "OrderSuccess", OrderSuccessActivity.class).getIntExtra("isPay", -1));
		assertEquals(0, result(-1, "OrderList", MyOrderActivity.class).getIntExtra("isPay", -1));
	}

	private static Intent result(final int code, String from, Class<?> next) {
		Global.ACTIVITY_INFO = from;
		Global.WeChatPay = 1;
		Global.ORDER_CODE_TEMP = "20240101SJD00001";
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		entry.onResp(new BaseResp() {
			{
				errCode = code;
			}

			public int getType() {
				return ConstantsAPI.COMMAND_PAY_BY_WX;
			}
		});
		assertTrue(entry.isFinishing());
		Intent started = shadowOf(entry).getNextStartedActivity();
		assertEquals(next.getName(), started.getComponent().getClassName());
		assertEquals("20240101SJD00001", started.getStringExtra("orderCode"));
		return started;
	}
}
