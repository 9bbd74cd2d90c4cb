/*
 * Feeds Alipay result strings to AliPayMathord's handler and reads the isPay extra from the screen
 * it then starts, together with the echoed order code.
 */
package com.pelbevik.consumer.third.ali;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.pelbevik.consumer.constants.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliPayMathordTest {

	/** 支付宝结果串: 含 resultStatus={9000} 为已付, 其余(含空)为未付 */
	@Test
	public void resultStatus9000MeansPaid() {
		assertEquals(1, result("resultStatus={9000};memo={};result={}"));
		assertEquals(0, result("resultStatus={6001};memo={用户取消};result={}"));
		// A null result is treated as unpaid and does not throw.
		assertEquals(0, result(null));
	}

	private static int result(String answer) {
		// ACTIVITY_INFO is process-wide static state that other tests change, so it is set again
		// before each run.
		Global.ACTIVITY_INFO = "OrderSuccess";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AliPayMathord pay = new AliPayMathord(activity, "20240101SJD00002", 5);
		Message msg = new Message();
		msg.obj = answer;
		// The message is queued on the main looper; idling the looper is what runs the handler.
		pay.myHandler.sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
		Intent success = shadowOf(activity).getNextStartedActivity();
		assertEquals("20240101SJD00002", success.getStringExtra("orderCode"));
		// The default -1 would reveal a missing extra.
		return success.getIntExtra("isPay", -1);
	}
}
