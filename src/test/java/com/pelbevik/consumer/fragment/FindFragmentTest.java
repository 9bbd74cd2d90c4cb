/*
 * Drives the Find tab of MainActivity end to end against the local backend. One test covers
 * keyword search: the toast for an empty keyword, live suggestions, paged results loaded by
 * pulling up, then the search history and the hot keywords. The other test buys the top-selling
 * product from the top-products banner through the spec dialog and opens it again from the
 * recently viewed list. Each test first empties its history table through Dao so rows from earlier
 * runs cannot change what is shown.
 */
package com.pelbevik.consumer.fragment;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.next;
import static com.pelbevik.consumer.TestSupport.pull;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ImmediatelyBuyOrderActivity;
import com.pelbevik.consumer.activity.MainActivity;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductBrowsingHistory;
import com.pelbevik.consumer.entity.ShopSearchHistory;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

	@Test
	public void searchShopsByKeyword() throws Exception {
		MainActivity main = launch().get();
		Dao.create(main).delete(ShopSearchHistory.class, null, null);
		// rb_search switches to the Find tab; idling lets the tab's layout and pending work settle
		// before its views are used.
		main.findViewById(R.id.rb_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View ensure = main.findViewById(R.id.tv_ensure);
		// The search box is still empty here, so confirming only shows a toast.
		ensure.performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		// 边输入边联想(最多7家)
		((EditText) main.findViewById(R.id.cet_search)).setText("面");
		final ListView suggestions = main.findViewById(R.id.lv_search_result);
		// Suggestions arrive asynchronously, so the test polls until the list is shown instead of
		// idling once.
		idleUntil(() -> suggestions.getVisibility() == View.VISIBLE);
		assertEquals(7, suggestions.getAdapter().getCount());
		ensure.performClick();

		// 结果每页10家(列表另有头尾两行), 上拉取第二页, 再上拉提示没有更多
		Activity result = next().get();
		final PullToRefreshListView list = result.findViewById(R.id.lv_result);
		idleUntil(() -> list.getVisibility() == View.VISIBLE);
		// 12 rows are 10 shops plus the header and footer rows.
		assertEquals(12, list.getRefreshableView().getCount());
		pull(list, true);
		// The second page adds 5 shops: 12 + 5 = 17.
		idleUntil(() -> list.getRefreshableView().getCount() == 17);
		pull(list, true);
		assertEquals("没有更多符合条件的商家了...", ShadowToast.getTextOfLatestToast());

		// 回到发现页: 搜索历史记下"面"; 点热搜词同样去搜索
		shadowOf(main).receiveResult(result.getIntent(), Activity.RESULT_CANCELED, null);
		ListView history = main.findViewById(R.id.elv_search_history);
		assertEquals("面", ((ShopSearchHistory) history.getAdapter().getItem(0)).searchKeyword);
		((ViewGroup) main.findViewById(R.id.flowlayout)).getChildAt(0).performClick();
		assertEquals("小笼包", shadowOf(main).getNextStartedActivity().getStringExtra("keyWord"));
	}

	@Test
	public void buyATopProductNowThenReopenItFromRecentlyViewed() throws Exception {
		MainActivity main = launch().get();
		Dao.create(main).delete(ProductBrowsingHistory.class, null, null);
		main.findViewById(R.id.rb_search).performClick();
		// The ViewPager is the first child of the banner layout.
		final ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_top_products)).getChildAt(0);
		// 发现页可能在切到它之前就已取到商品; 等它显示出来
		idleUntil(() -> pager.getChildCount() > 0 && pager.isShown());
		View first = null;
		// Pages are matched by their text because the pager's child order need not follow the
		// ranking; if several match, the last one wins.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (texts(pager.getChildAt(i)).contains("热销NO.1")) {
				first = pager.getChildAt(i);
			}
		}
		// 销量第一: 鸭血粉丝汤, 规格 大碗15元/小碗12元
		assertTrue(texts(first).contains("鸭血粉丝汤 | ￥12.0-15.0"));
		first.findViewById(R.id.rl_purchase_now).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView sum = dialog.findViewById(R.id.tv_price_sum);
		// No spec is chosen yet, so the sum starts at zero.
		assertEquals("￥0.0", sum.getText().toString());
		((ViewGroup) dialog.findViewById(R.id.layout_spec)).getChildAt(1).performClick();
		dialog.findViewById(R.id.iv_plus).performClick();
		assertEquals("￥24.0", sum.getText().toString());
		dialog.findViewById(R.id.tv_add_to_shopping_cart).performClick();
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(ImmediatelyBuyOrderActivity.class.getName(), buy.getComponent().getClassName());
		TerminalProduct line = ((ArrayList<TerminalOrder>) buy.getSerializableExtra("orders")).get(0).getProducts().get(0);
		// The cart line keeps spec id 10712, the style name and the count of 2 chosen in the
		// dialog.
		assertEquals("10712 小碗 2", line.getProductAttrId() + " " + line.getStyle() + " " + line.getNum());

		// 返回发现页: 最近浏览里有它, 点开即商品页
		shadowOf(main).receiveResult(buy, Activity.RESULT_CANCELED, null);
		AdapterView<?> recent = main.findViewById(R.id.hlv_recent_browsing);
		assertEquals(1, recent.getAdapter().getCount());
		// performItemClick with a null view still calls the list's item listener; product 1071 is
		// the one bought above.
		recent.performItemClick(null, 0, 0);
		assertEquals(1071L, ((Product) shadowOf(main).getNextStartedActivity().getSerializableExtra("product")).productId);
	}
}
