/*
 * Robolectric test of the collections screen for a logged-in user, who is opened through the
 * profile page's collection row. For each of the two pager pages it waits for the expected row
 * text, clicks the first item, and checks which activity was started and which entity id it
 * carries. It then builds that target activity from the intent and waits for content that the page
 * loads. The shared tab helper comes from MyVouchersActivityTest.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.fragment.PersonalInfoFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 我的收藏: 店铺和商品两栏, 点一项打开店铺页或商品页。 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

	@Test
	public void collectedShopsAndProductsOpenTheirPages() throws Exception {
		MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class,
				PersonalInfoFragmentTest.open("13800000006", R.id.rl_my_collection)).setup().get();
		// The row string must equal TestSupport.texts of the whole page view exactly, including
		// the leading separator.
		MyVouchersActivityTest.tab(collection, "店铺收藏", 0, " | 罗马披萨 | ￥25.0 | 运费￥6.0 | 2.0km");
		Intent shop = click(collection, 0);
		assertEquals(ShopProductListActivity.class.getName(), shop.getComponent().getClassName());
		// The shop travels as a Serializable extra under the key "shop". Its id must be the
		// collected shop's id.
		assertEquals(104, ((Shop) shop.getSerializableExtra("shop")).getShopId());
		ShopProductListActivity shopPage = Robolectric.buildActivity(ShopProductListActivity.class, shop).setup().get();
		// Building the shop page from the started intent shows that the extra is enough for that
		// page to load its product list.
		idleUntil(() -> texts(shopPage.getWindow().getDecorView()).contains("意式肉酱面"));

		MyVouchersActivityTest.tab(collection, "商品收藏", 1, " | 玛格丽特披萨 | 罗马披萨 | ￥49.0 | 运费￥6.0 | 2.0km");
		Intent product = click(collection, 1);
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(1042, ((Product) product.getSerializableExtra("product")).getProductId());
		ProductDetailActivity productPage = Robolectric.buildActivity(ProductDetailActivity.class, product).setup().get();
		idleUntil(() -> texts(productPage.getWindow().getDecorView()).contains("玛格丽特披萨"));
	}

	// 点该页列表的第一项(列表头占第0位), 返回打开的页面
	private static Intent click(MyCollectionActivity collection, int page) {
		ViewPager pager = (ViewPager) collection.findViewById(R.id.vp);
		// The fragment comes from the pager's adapter by page index, and its pull-to-refresh
		// wrapper is unwrapped to the inner ListView.
		ListView list = ((PullToRefreshListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()
				.findViewById(R.id.ptr_lv)).getRefreshableView();
		// Child view 1 is passed with position 1 and id 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// getNextStartedActivity returns the intent that the click started and removes it from the
		// queue. If the click started nothing, the caller's getComponent call fails.
		return shadowOf(collection).getNextStartedActivity();
	}
}
