/*
 * Opens the hot products screen from the main screen's tile and checks the first page. It scrolls
 * to the end to fetch the next page, then taps a product and checks the product that is passed on.
 * A second test starts the screen directly and expects only an empty-state message.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.next;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuessYouLikeActivityTest {

	@Test
	public void hotProductsPageOnScrollAndOpenTheProduct() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.rl_like).performClick();
		final GuessYouLikeActivity guess = (GuessYouLikeActivity) next().get();
		final ListView grid = guess.findViewById(R.id.grid_view);
		// 每页20件(末尾一行是页脚), 滚到底取下一页, 取完后页脚提示已是全部
		idleUntil(() -> grid.getAdapter() != null && grid.getCount() == 21);
		final TextView footer = guess.findViewById(R.id.tv_click_loading_more);
		grid.setSelection(grid.getCount() - 1);
		idleUntil(() -> footer.getText().toString().equals("以上是全部热销商品"));
		// 22 means the second page added a single product, after which the footer shows the
		// end-of-list text.
		assertEquals(22, grid.getCount());
		assertEquals("牛肉拉面", ((TextView) grid.getChildAt(grid.getChildCount() - 2).findViewById(R.id.tv_product_name)).getText().toString());
		// 点页脚那一行不打开商品
		grid.performItemClick(null, grid.getCount() - 1, 0);
		// The product checked below comes from this tap on position 0, the first product.
		grid.performItemClick(null, 0, 0);
		assertEquals(1071L, ((Product) next().get().getIntent().getSerializableExtra("product")).productId);
	}

	/** 还没有城市时没有热销商品: 只提示, 没有页脚 */
	@Test
	public void noHotProductsWithoutACity() throws Exception {
		final GuessYouLikeActivity guess = Robolectric.buildActivity(GuessYouLikeActivity.class).setup().get();
		idleUntil(() -> texts(guess.getWindow().getDecorView()).contains("附近暂无热销信息"));
	}
}
