/*
 * Covers the order confirmation screen, reached two ways: buy-now from the find tab's banner, and
 * checkout from a cart filled by ShoppingCarFragmentTest.cartWith. The tests check the receiver
 * form, including saving the address and reading it back from the server with a direct post. They
 * also check the note to the shop and the dial intent. orderFor and orderScreenFor are the shared
 * entry used by the delivery and voucher tests. orderScreen asserts that the intent targets the
 * order screen and idles so the delayed list is drawn.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.find;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.idle;
import static com.pelbevik.consumer.TestSupport.login;
import static com.pelbevik.consumer.TestSupport.near;
import static com.pelbevik.consumer.TestSupport.post;
import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.fragment.ShoppingCarFragmentTest.cartWith;
import static com.pelbevik.consumer.TestSupport.next;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImmediatelyBuyOrderActivityTest {

	/** 发现页热销商品"立即购买", 选规格后直接进确认订单页(不经购物车) */
	@Test
	public void buyNowFromTheFindTab() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.rb_search).performClick();
		final View banner = main.findViewById(R.id.banner_top_products);
		// The banner fills after a load, so the test waits for the product name before looking for
		// its buy button.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return find(banner, "鸭血粉丝汤") != null;
			}
		});
		near(banner, "鸭血粉丝汤", R.id.rl_purchase_now).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		find(dialog, "小碗").performClick();
		// The button's label shows that the spec dialog opened in buy-now mode rather than
		// add-to-cart mode.
		assertEquals("立即购买", ((TextView) dialog.findViewById(R.id.tv_add_to_shopping_cart)).getText().toString());
		dialog.findViewById(R.id.tv_add_to_shopping_cart).performClick();

		Activity order = orderScreen(shadowOf(main).getNextStartedActivity()).get();
		String texts = texts(order.getWindow().getDecorView());
		assertTrue(texts, texts.contains("老南京鸭血粉丝汤") && texts.contains("鸭血粉丝汤") && texts.contains(" | X1 | ") && texts.contains("零号线专送"));
		// 12 + 打包 1 + 运费 3
		assertEquals("￥16.0", ((TextView) order.findViewById(R.id.tv_od_total_cost)).getText().toString());
	}

	/** 确认订单页点收货人 → 填写姓名、手机、详细地址并保存为常用地址(/address/add) → 回到确认订单页显示 */
	@Test
	public void receiverAndAddress() throws Exception {
		Activity order = orderScreenFor("zline://product?id=1041");
		// Paying with no receiver set must show the prompt dialog. Tapping the receiver row while
		// logged out goes to the login screen first.
		order.findViewById(R.id.order_shop_gotopay).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请设置收货人姓名..."));
		order.findViewById(R.id.rl_custom_address).performClick();
		assertEquals(LogInActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());

		// After login, the same row opens the address form instead.
		String token = login("13800000003", "888888");
		order.findViewById(R.id.rl_custom_address).performClick();
		Intent toAddr = shadowOf(order).getNextStartedActivity();
		Activity addr = Robolectric.buildActivity(ImmediatelyBuyAddressActivity.class, toAddr).setup().get();
		((TextView) addr.findViewById(R.id.edt_personname)).setText("阿强");
		((TextView) addr.findViewById(R.id.edt_personnumber)).setText("1380000000");
		((TextView) addr.findViewById(R.id.edt_detail_address)).setText("中山路99号");
		// A ten-digit number is refused on the device, so the toast is read at once.
		addr.findViewById(R.id.confirm_set_info).performClick();
		assertEquals("收货人联系方式格式错误...", ShadowToast.getTextOfLatestToast());
		((TextView) addr.findViewById(R.id.edt_personnumber)).setText("13800000003");
		// "保存为常用地址"一开始就勾着
		addr.findViewById(R.id.confirm_set_info).performClick();
		idleUntil(addr::isFinishing);
		// The saved address is read straight from the server list and taken as the last entry, so
		// the check expects new addresses to be appended.
		JSONArray saved = post("/address/list", new JSONObject().put("userToken", token)).getJSONObject("response").getJSONArray("addressList");
		JSONObject last = saved.getJSONObject(saved.length() - 1);
		assertEquals("阿强 13800000003 中山路99号", last.getString("receiverName") + " " + last.getString("receiverMobile") + " " + last.getString("detailAddr"));

		// Feeding the address screen's result back is what fills the receiver row. The values are
		// also kept in ZlineEditor under receiver_name and detail_addr.
		shadowOf(order).receiveResult(toAddr, shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
		String texts = texts(order.findViewById(R.id.rl_custom_address));
		assertTrue(texts, texts.contains("阿强") && texts.contains("13800000003") && texts.contains("中山路99号"));
		assertEquals("阿强", new ZlineEditor(order).getExtra("receiver_name", null));
		assertEquals("中山路99号", new ZlineEditor(order).getExtra("detail_addr", null));
	}

	/** 给商家留言后显示在订单里; 点商家电话打开拨号(多个号码只取第一个) */
	@Test
	public void messageToTheShopAndCallTheShop() throws Exception {
		Activity order = orderScreenFor("zline://product?id=1021");
		login("13800000003", "888888");
		near(order.getWindow().getDecorView(), "留言", R.id.third_layer).performClick();
		Intent toMsg = shadowOf(order).getNextStartedActivity();
		Activity msg = Robolectric.buildActivity(ImmediatelyBuyMessageActivity.class, toMsg).setup().get();
		((TextView) msg.findViewById(R.id.user_message_edt)).setText("不要香菜");
		msg.findViewById(R.id.tv_message_confirm).performClick();
		shadowOf(order).receiveResult(toMsg, shadowOf(msg).getResultCode(), shadowOf(msg).getResultIntent());
		// The short idle lets the note be drawn before it is read.
		idle(100);
		assertTrue(texts(order.getWindow().getDecorView()).contains("留言 | 不要香菜"));

		near(order.getWindow().getDecorView(), "联系电话", R.id.second_layer).performClick();
		Intent dial = shadowOf(order).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:025-84000102", dial.getData().toString());
	}

	/** 经购物车"去结算"打开这些商品的确认订单页(起送价要够) */
	public static Activity orderScreenFor(String... links) throws Exception {
		return orderFor(links).get();
	}

	public static ActivityController<ImmediatelyBuyOrderActivity> orderFor(String... links) throws Exception {
		View car = cartWith(links);
		// The cart's checkout click either starts the order screen directly or first shows a
		// notice dialog.
		car.findViewById(R.id.btn_buy).performClick();
		// The null check covers a test where no dialog was ever shown. isShowing skips an older
		// dialog that is already dismissed.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			// 店家配送或已打烊: 提示要选预约时间, 确认后照样进入
			find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了").performClick();
		}
		// The cart view's context is its hosting activity, which recorded the started intent.
		return orderScreen(shadowOf((Activity) car.getContext()).getNextStartedActivity());
	}

	/** 打开上一屏发来的确认订单页, 等延时加载的列表出来 */
	static ActivityController<ImmediatelyBuyOrderActivity> orderScreen(Intent intent) throws Exception {
		assertEquals(ImmediatelyBuyOrderActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ImmediatelyBuyOrderActivity> order = Robolectric.buildActivity(ImmediatelyBuyOrderActivity.class, intent).setup();
		// The fixed idle gives the delayed list time to appear, because callers read the screen
		// right after.
		idle(600);
		return order;
	}
}
