/*
 * Drives the order confirm screen and NormalPayMethodDialog end to end: save a receiver, log in,
 * open the order for a product, open the pay dialog, pick a method, submit, then follow
 * OrderSuccessActivity, MyOrderActivity and MyOrderDetailActivity. Network replies arrive in the
 * background, so idleUntil polls the looper until a condition holds. The tests share static Global
 * fields such as WeChatPay, ACTIVITY_INFO and RADIO_ID.
 */
package com.pelbevik.consumer.view.DialogPopWidget;

import static com.pelbevik.consumer.TestSupport.find;
import static com.pelbevik.consumer.TestSupport.login;
import static com.pelbevik.consumer.TestSupport.near;
import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.texts;
import static com.pelbevik.consumer.activity.ImmediatelyBuyOrderActivityTest.orderFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.BankWebViewActivity;
import com.pelbevik.consumer.activity.MainActivity;
import com.pelbevik.consumer.activity.MyOrderActivity;
import com.pelbevik.consumer.activity.MyOrderDetailActivity;
import com.pelbevik.consumer.activity.OrderSuccessActivity;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.third.wx.WXPayMthod;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NormalPayMethodDialogTest {

	/** 货到付款下单(/order/createOrder), 购物车清空, 成功页去看订单、继续购物 */
	@Test
	public void cashOnDeliveryCreatesTheOrder() throws Exception {
		receiver();
		// Each scenario uses an account whose balance suits it.
		ActivityController<? extends Activity> order = loggedInOrder("13800000003", "888888");
		Dialog pay = pay(order.get());
		// 在线支付方式: 微信、支付宝有自己的行, 列表里是银行
		String methods = texts(pay.findViewById(R.id.lv_pays));
		// A bank entry is listed, while WeChat Pay is absent from the list.
		assertTrue(methods, methods.contains("招商银行一网通") && !methods.contains("微信支付"));
		// 支付方式多到要滚动时, 实付/去支付一栏仍整个在对话框窗口里
		View buy = pay.findViewById(R.id.order_shop_gotopay);
		Rect shown = new Rect();
		// The visible height equals the full height only when the bar is not clipped by the dialog
		// window.
		assertTrue(buy.getGlobalVisibleRect(shown) && buy.getHeight() > 0 && shown.height() == buy.getHeight());
		buy.performClick();
		// Paying with no method chosen opens a prompt instead of submitting.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请选择支付方式"));
		pay.findViewById(R.id.rl_facepay).performClick();
		Intent success = submit(order.get(), pay);
		// Cash on delivery counts as paid.
		assertEquals(1, success.getIntExtra("isPay", -1));
		// The cart table is emptied once the order is created.
		assertTrue(Dao.create(order.get()).query(ProductAttr.class, null, null).isEmpty());
		// 回到确认订单页时它已没有订单, 关闭
		order.pause().resume();
		assertTrue(order.get().isFinishing());

		// Each button starts another screen, so the success screen is rebuilt from the same intent
		// for each button.
		Activity done = Robolectric.buildActivity(OrderSuccessActivity.class, success).setup().get();
		done.findViewById(R.id.btn_search_order).performClick();
		Intent toOrders = shadowOf(done).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), toOrders.getComponent().getClassName());
		// The order list loads in the background; the wait ends when the new order code appears.
		final Activity orders = Robolectric.buildActivity(MyOrderActivity.class, toOrders).setup().get();
		final String code = success.getStringExtra("orderCode");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(orders.getWindow().getDecorView()).contains(code);
			}
		});
		done = Robolectric.buildActivity(OrderSuccessActivity.class, success).setup().get();
		done.findViewById(R.id.btn_go_on).performClick();
		// Continue shopping returns to the main screen and selects the home tab through
		// Global.RADIO_ID.
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.id.rb_home, Global.RADIO_ID);
	}

	/** 余额够付全额时直接成功; 余额不够时要再选在线支付, 微信支付没有结果回来, 回到下单页后成功页提示未付款 */
	@Test
	public void accountBalanceWholeOrPart() throws Exception {
		receiver();
		ActivityController<? extends Activity> order = loggedInOrder("13800000001", "123456");
		Dialog pay = pay(order.get());
		((TextView) pay.findViewById(R.id.cbx_state)).performClick();
		// The balance covers the whole 40, so nothing is left to pay.
		assertEquals("您已使用零号线账户支付40.0元", text(pay, R.id.tv_account_consume));
		assertEquals("￥0.0", text(pay, R.id.tv_od_total_cost));
		// Paying from the balance alone counts as paid.
		assertEquals(1, submit(order.get(), pay).getIntExtra("isPay", -1));

		// 小王余额 12.5; 勾选余额后, 先前选的微信也要重选
		receiver();
		order = loggedInOrder("13800000004", "654321");
		pay = pay(order.get());
		// WeChat is chosen before the balance is ticked; ticking the balance clears that choice.
		pay.findViewById(R.id.rl_wechat).performClick();
		((TextView) pay.findViewById(R.id.cbx_state)).performClick();
		// 40 - 12.5 = 27.5 is left to pay.
		assertEquals("您已使用零号线账户支付12.5元,还需支付27.5元", text(pay, R.id.tv_account_consume));
		pay.findViewById(R.id.order_shop_gotopay).performClick();
		// Because the choice was cleared, paying prompts for the 27.5 remainder.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("还有￥27.5未支付"));
		pay.findViewById(R.id.rl_wechat).performClick();
		pay.findViewById(R.id.order_shop_gotopay).performClick();
		final Activity screen = order.get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// WeChatPay set to 1 and the dialog closed show that the WeChat request has been
				// handed off.
				return Global.WeChatPay == 1 && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// 取支付参数的线程交出请求后就结束
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Matches the thread classes nested in WXPayMthod by their name prefix.
				return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(WXPayMthod.class.getName()));
			}
		});
		// 用户从微信回来
		order.pause().resume();
		Intent success = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(0, success.getIntExtra("isPay", -1));
		// The flag is reset once the return is handled.
		assertEquals(0, Global.WeChatPay);
		Robolectric.buildActivity(OrderSuccessActivity.class, success).setup();
		// An unpaid success screen opens a dialog saying the payment did not succeed.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("付款操作未成功"));
	}

	/** 支付宝和银行页(招行满30减5)经计费替身, 结果都是未付款 */
	@Test
	public void alipayAndBankPageEndUnpaid() throws Exception {
		receiver();
		ActivityController<? extends Activity> order = loggedInOrder("13800000003", "888888");
		Dialog pay = pay(order.get());
		pay.findViewById(R.id.rl_alipay).performClick();
		Intent success = submit(order.get(), pay);
		// Alipay ends unpaid here.
		assertEquals(0, success.getIntExtra("isPay", -1));

		receiver();
		order = loggedInOrder("13800000003", "888888");
		pay = pay(order.get());
		ListView banks = (ListView) pay.findViewById(R.id.lv_pays);
		// The first bank's activity takes 5 off from 30, so 40 becomes 35.
		banks.performItemClick(banks.getChildAt(0), 0, 0);
		assertEquals("￥35.0", text(pay, R.id.tv_od_total_cost));
		Intent bank = submit(order.get(), pay);
		assertEquals(BankWebViewActivity.class.getName(), bank.getComponent().getClassName());
		// The bank page is opened with type "16".
		assertEquals("16", bank.getStringExtra("type"));
		final Activity page = Robolectric.buildActivity(BankWebViewActivity.class, bank).setup().get();
		// Leaving the bank page finishes it and starts the success screen as unpaid.
		page.onBackPressed();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page.isFinishing();
			}
		});
		success = shadowOf(page).getNextStartedActivity();
		assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(0, success.getIntExtra("isPay", -1));
	}

	/** 未付款的在线订单: 订单列表里点金额再付(微信, 仍未付); 订单详情里改成货到付款(/order/changePayMethod) */
	@Test
	public void unpaidOrderIsPaidAgainOrSwitchedToCash() throws Exception {
		receiver();
		ActivityController<? extends Activity> order = loggedInOrder("13800000002", "abc123");
		Dialog pay = pay(order.get());
		pay.findViewById(R.id.rl_alipay).performClick();
		Intent success = submit(order.get(), pay);
		// The code is kept to find this order in the list.
		final String code = success.getStringExtra("orderCode");

		Activity done = Robolectric.buildActivity(OrderSuccessActivity.class, success).setup().get();
		done.findViewById(R.id.btn_search_order).performClick();
		final Activity orders = Robolectric.buildActivity(MyOrderActivity.class, shadowOf(done).getNextStartedActivity()).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// find returns null until the list shows the code.
				return find(orders.getWindow().getDecorView(), code) != null;
			}
		});
		// near finds the view with the given id in the same list item as the code; tapping the
		// price reopens the pay dialog.
		near(orders.getWindow().getDecorView(), code, R.id.tv_order_price).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The type check skips any other dialog that might be the latest.
				return ShadowDialog.getLatestDialog() instanceof NormalPayMethodDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		pay = ShadowDialog.getLatestDialog();
		assertEquals("￥40.0", text(pay, R.id.tv_od_total_cost));
		pay.findViewById(R.id.rl_wechat).performClick();
		pay.findViewById(R.id.order_shop_gotopay).performClick();
		// Paying from the list marks the flow as coming from the order list.
		assertEquals("OrderList", Global.ACTIVITY_INFO);

		ListView products = (ListView) near(orders.getWindow().getDecorView(), code, R.id.lv_order_product);
		products.performItemClick(products.getChildAt(0), 0, 0);
		final Activity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.btn_my_order_pay).isShown();
			}
		});
		// The unpaid order still offers to pay 40.0.
		assertEquals("支付40.0元", text(detail, R.id.btn_my_order_pay));
		detail.findViewById(R.id.btn_my_order_pay).performClick();
		final Dialog change = ShadowDialog.getLatestDialog();
		change.findViewById(R.id.rl_facepay).performClick();
		change.findViewById(R.id.order_shop_gotopay).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Switching to cash on delivery updates the method name and hides the pay button.
				return "货到付款".equals(text(detail, R.id.tv_pay_method_name)) && !detail.findViewById(R.id.btn_my_order_pay).isShown();
			}
		});
	}

	/** 收货人(地址页保存的) */
	private static void receiver() {
		// Receiver data is stored through ZlineEditor under these keys before the order screen is
		// built.
		ZlineEditor editor = new ZlineEditor(RuntimeEnvironment.getApplication());
		editor.putExtra("receiver_name", "阿强");
		editor.putExtra("receiver_phone", "13800000003");
		editor.putExtra("detail_addr", "中山路99号");
	}

	/** 登录后经购物车打开罗马披萨意式肉酱面的确认订单页(32 + 2 + 运费 6 = 40) */
	private static ActivityController<? extends Activity> loggedInOrder(String mobile, String password) throws Exception {
		// The order screen is opened from the product link first, then the account logs in.
		ActivityController<? extends Activity> order = orderFor("zline://product?id=1041");
		login(mobile, password);
		return order;
	}

	/** 点"去结算", 等余额和在线支付方式回来 */
	private static Dialog pay(Activity order) throws Exception {
		order.findViewById(R.id.order_shop_gotopay).performClick();
		final Dialog pay = ShadowDialog.getLatestDialog();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both the method list and the balance must have loaded before the dialog is used.
				return ((ListView) pay.findViewById(R.id.lv_pays)).getCount() > 0
						&& pay.findViewById(R.id.pb_balance_load).getVisibility() != android.view.View.VISIBLE;
			}
		});
		return pay;
	}

	/** 点"去支付", 等下一个界面打开 */
	private static Intent submit(final Activity order, Dialog pay) throws Exception {
		pay.findViewById(R.id.order_shop_gotopay).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place; getNextStartedActivity then consumes it, so a
				// later peek sees only a newer start.
				return shadowOf(order).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(order).getNextStartedActivity();
	}

	/**
	 * Returns the text of the TextView with the given id in the dialog.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the text of the TextView with the given id on the screen.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
