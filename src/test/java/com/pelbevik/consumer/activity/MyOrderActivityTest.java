/*
 * Robolectric tests of the my-orders screen. pages() drives paging on each of the three lists by
 * scrolling the shared mine_scroll container to the bottom, then checks the row count and the
 * final no-more-orders toast. list() idles until a list has rows and, if asked, an exact adapter
 * count. The other tests open an order's detail screen to cancel it, or open the payment dialog
 * from the price label and from the detail screen's pay button.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.fragment.PersonalInfoFragmentTest;
import com.pelbevik.consumer.view.DialogPopWidget.NormalPayMethodDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的订单: 进行中/已完成/已取消三栏分页; 订单详情与取消; 未付款订单进入支付框。 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	@Test
	public void eachTabLoadsTheNextPageAtTheBottom() throws Exception {
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
				PersonalInfoFragmentTest.open("13800000006", R.id.rl_my_order)).setup().get();
		pages(orders, R.id.lv_order, 10, 11);
		orders.findViewById(R.id.rb_finish).performClick();
		// The finished tab pages twice: 10 rows, then 20, then 21, and one more scroll gives the
		// toast.
		pages(orders, R.id.lv_finished_orders, 10, 20, 21);
		orders.findViewById(R.id.rb_canel).performClick();
		pages(orders, R.id.lv_canceled_orders, 10, 11);
	}

	@Test
	public void openAnOrderAndCancelIt() throws Exception {
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
				PersonalInfoFragmentTest.open("13800000007", R.id.rl_my_order)).setup().get();
		// The wait requires exactly two in-progress orders for this user before child 1 is
		// clicked.
		ListView list = list(orders, R.id.lv_order, 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				shadowOf(orders).getNextStartedActivity()).setup().get();
		View cancel = detail.findViewById(R.id.btn_my_order_cancel);
		idleUntil(cancel::isShown);
		String screen = texts(detail.getWindow().getDecorView());
		assertTrue(screen, screen.contains("小七") && screen.contains("货到付款") && screen.contains("意式肉酱面"));

		cancel.performClick();
		idleUntil(detail::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// After a cancel, the detail screen starts the order list again, and the rebuilt list's
		// cancelled tab must hold one order.
		orders = Robolectric.buildActivity(MyOrderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		orders.findViewById(R.id.rb_canel).performClick();
		list(orders, R.id.lv_canceled_orders, 1);
	}

	@Test
	public void anUnpaidOrderOpensThePaymentDialog() throws Exception {
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
				PersonalInfoFragmentTest.open("13800000007", R.id.rl_my_order)).setup().get();
		// Any non-empty list is enough here, because only the first row, the unpaid order, is
		// used.
		ListView list = list(orders, R.id.lv_order, -1);
		View row = list.getChildAt(0);
		assertEquals("状态 等待付款", ((TextView) row.findViewById(R.id.tv_order_state)).getText().toString());
		TextView price = (TextView) row.findViewById(R.id.tv_order_price);
		assertEquals("￥40.0", price.getText().toString());
		// Clicking the price label, not the row, is what opens the payment dialog.
		price.performClick();
		payDialogShows("￥40.0");

		// The same row, clicked as a list item at position 0, opens the detail screen instead.
		list.performItemClick(row, 0, 0);
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				shadowOf(orders).getNextStartedActivity()).setup().get();
		TextView pay = (TextView) detail.findViewById(R.id.btn_my_order_pay);
		idleUntil(pay::isShown);
		assertEquals("支付40.0元", pay.getText().toString());
		pay.performClick();
		payDialogShows("￥40.0");
	}

	private static void payDialogShows(String fee) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The newest dialog must be the app's NormalPayMethodDialog and must be showing. It is
		// dismissed so the next check sees a new dialog.
		assertTrue(dialog instanceof NormalPayMethodDialog && dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(fee));
		dialog.dismiss();
	}

	// 等列表有 rows 行(-1: 有行即可)
	private static ListView list(Activity orders, int id, int rows) throws Exception {
		idleUntil(() -> {
			ListView list = (ListView) orders.findViewById(id);
			// The list can be null before the tab's layout exists; the count is read from the
			// adapter and not from visible children.
			return list != null && list.getChildCount() > 0 && (rows < 0 || list.getAdapter().getCount() == rows);
		});
		return (ListView) orders.findViewById(id);
	}

	// 首页的行数, 之后每滚到底部一次加载下一页后的行数; 最后一页后提示没有更多
	private static void pages(Activity orders, int id, int... counts) throws Exception {
		// counts[0] is the first page's row count. For 10, 11 the loop scrolls twice: the first
		// scroll must reach 11 rows, and the second must only toast.
		list(orders, id, counts[0]);
		// The loop runs counts.length times, which is one scroll per further page plus a final
		// scroll past the last page.
		for (int i = 1; i <= counts.length; i++) {
			// The reset makes the final assertion see only the toast from the last scroll.
			ShadowToast.reset();
			shadowOf(Looper.getMainLooper()).idle();
			// 1 << 20 is 1048576 pixels, far beyond the content, so the scroll view is clamped to
			// its bottom edge.
			orders.findViewById(R.id.mine_scroll).scrollTo(0, 1 << 20);
			if (i < counts.length) {
				list(orders, id, counts[i]);
			}
		}
		// No idle follows the last scroll, so this toast must be shown during that scrollTo call.
		assertEquals("没有更多的订单了", ShadowToast.getTextOfLatestToast());
	}
}
