/*
 * Opens a shop's product list through the voucher entry and checks the bottom total bar as items
 * are added through the option dialog, the plus and minus buttons and other product types. Stored
 * cart rows for shop 101 are deleted first, so every count starts at zero. row finds a visible
 * list child by its text after running the main looper for half a second. totals reads the bottom
 * bar after idling, so each assertion sees the screen once pending UI work is done.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.next;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.ProductAttr;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopProductListActivityTest {

	@Test
	public void menuCartCountsAndTotals() throws Exception {
		MainActivity main = launch().get();
		// Removes saved cart entries with shopId 101, so an earlier run cannot leave items that
		// change the starting totals.
		Dao.create(main).delete(ProductAttr.class, new String[] { "shopId" }, new String[] { "101" });
		main.findViewById(R.id.rl_vocher).performClick();
		final CouponDistrictActivity coupons = (CouponDistrictActivity) next().get();
		final ListView rows = ((PullToRefreshListView) coupons.findViewById(R.id.lv_coupon_shop)).getRefreshableView();
		idleUntil(() -> rows.getCount() == 6);
		rows.performItemClick(null, 1, 1);
		final ShopProductListActivity shop = (ShopProductListActivity) next().get();
		final ExpandableListView products = shop.findViewById(R.id.elv_product_list);
		idleUntil(() -> row(products, "蟹黄汤包") != null);
		// With an empty cart the bar reads count 0, total 0.0, and 20 still short of the minimum
		// order.
		assertEquals("0 | ￥0.0 | 还差20.0元起送", totals(shop));

		// 蟹黄汤包只有一种规格(特价12元, 限20份): 对话框里已选好, 加入购物车后再加两份
		row(products, "蟹黄汤包").findViewById(R.id.iv_add_to_shopping_cart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView sum = dialog.findViewById(R.id.tv_price_sum);
		assertEquals("￥12.0", sum.getText().toString());
		dialog.findViewById(R.id.tv_add_to_shopping_cart).performClick();
		// One item at 12 plus a 1 packing fee makes 13, which leaves 7 of the 20 minimum.
		assertEquals("1 | ￥13.0 | 还差7.0元起送", totals(shop));
		row(products, "一笼(8只)").findViewById(R.id.iv_plus).performClick();
		row(products, "一笼(8只)").findViewById(R.id.iv_plus).performClick();
		// 3x(12+1打包费)=39, 满30减5
		assertEquals("3 | ￥34.0 | ￥39.0 | 选好了", totals(shop));

		// 饮品: 酸梅汤无规格, 直接加减
		ListView types = shop.findViewById(R.id.lv_product_type_list);
		types.performItemClick(null, 3, 3);
		idleUntil(() -> row(products, "酸梅汤") != null);
		row(products, "酸梅汤").findViewById(R.id.iv_add_to_shopping_cart).performClick();
		assertEquals("4 | ￥39.0 | ￥44.0 | 选好了", totals(shop));
		row(products, "酸梅汤").findViewById(R.id.iv_minus).performClick();
		// Taking the only drink back out returns the row to its add button instead of showing a
		// zero count.
		assertEquals(View.VISIBLE, row(products, "酸梅汤").findViewById(R.id.iv_add_to_shopping_cart).getVisibility());

		// 虾仁馄饨: 规格 x 口味, 选小份、红油, 两份
		types.performItemClick(null, 2, 2);
		idleUntil(() -> row(products, "虾仁馄饨") != null);
		row(products, "虾仁馄饨").findViewById(R.id.iv_add_to_shopping_cart).performClick();
		// sum still points at a view in the first dialog, so the same dialog is reused for this
		// product and opens with no option chosen, reading 0.0.
		assertEquals("￥0.0", sum.getText().toString());
		((ViewGroup) dialog.findViewById(R.id.layout_spec)).getChildAt(1).performClick();
		((ViewGroup) dialog.findViewById(R.id.layout_taste)).getChildAt(1).performClick();
		// The second spec and the second taste give a unit price of 11, and one plus makes two, so
		// 22.
		dialog.findViewById(R.id.iv_plus).performClick();
		assertEquals("￥22.0", sum.getText().toString());
		dialog.findViewById(R.id.tv_add_to_shopping_cart).performClick();
		// After adding, a cart row labelled with the chosen spec and taste carries the quantity.
		assertEquals("2", ((TextView) row(products, "小份/红油").findViewById(R.id.tv_num)).getText().toString());
		// 39+2x(11+1)=63, 满60减12
		assertEquals("5 | ￥51.0 | ￥63.0 | 选好了", totals(shop));
	}

	// 显示该文字的商品行或购物车行
	private static View row(ExpandableListView list, String text) {
		// Half a second of main looper time lets list updates and posted work finish before the
		// scan; only children currently laid out are searched, so a row out of view gives null.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String totals(ShopProductListActivity shop) {
		shadowOf(Looper.getMainLooper()).idle();
		// Drops the leading " | " that texts writes before the empty first entry, leaving count,
		// prices and status.
		return texts(shop.findViewById(R.id.ll_calc)).substring(3);
	}
}
