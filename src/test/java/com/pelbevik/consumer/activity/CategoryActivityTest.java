/*
 * End-to-end Robolectric test of the category shop list against the live backend. It opens the
 * list from the main screen, checks paging by pull-up and refresh by pull-down, and applies the
 * distance, sort and category filters from the popup list before opening a shop. Every step waits
 * with idleUntil, because results come from the network.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.next;
import static com.pelbevik.consumer.TestSupport.pull;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	@Test
	public void shopsOfACategoryWithFiltersRefreshAndPaging() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.tv_total).performClick();
		final CategoryActivity category = (CategoryActivity) next().get();
		final PullToRefreshListView list = category.findViewById(R.id.shoplist);
		final ListView rows = list.getRefreshableView();
		// 3公里内的全部店铺: 每页20家(列表另有头尾两行), 上拉取第二页, 再上拉提示没有更多, 下拉回到第一页
		idleUntil(() -> rows.getCount() == 22);
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		pull(list, true);
		idleUntil(() -> rows.getCount() == 23);
		pull(list, true);
		// No row count is awaited here; the toast is the only sign that the third pull found
		// nothing more.
		assertEquals("没有更多了~", ShadowToast.getTextOfLatestToast());
		pull(list, false);
		idleUntil(() -> rows.getCount() == 22);

		// 筛选: 6公里内; 起送价最低的排前面; 中式餐厅
		category.findViewById(R.id.bt_local_distance).performClick();
		// The options view found here is clicked again for the sort and category filters.
		ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_selections);
		options.performItemClick(null, 2, 2);
		// Waits only until some shop appears after the reload.
		idleUntil(() -> rows.getCount() > 2);
		category.findViewById(R.id.bt_local_sort).performClick();
		options.performItemClick(null, 3, 3);
		idleUntil(() -> texts(category.getWindow().getDecorView()).contains("起送价最低 | 老南京鸭血粉丝汤"));
		category.findViewById(R.id.bt_local_category).performClick();
		options.performItemClick(null, 1, 1);
		// One shop remains, plus the two extra rows.
		idleUntil(() -> rows.getCount() == 3);
		assertTrue(texts(category.getWindow().getDecorView()).contains("6.0km | 中式餐厅"));
		// With this single result, the mode is expected to allow pulling from the start only.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		rows.performItemClick(null, 1, 1);
		// The shop screen receives the Shop as a serializable extra named "shop".
		assertEquals("江南人家(湖南路店)", ((Shop) next().get().getIntent().getSerializableExtra("shop")).shopName);
	}
}
