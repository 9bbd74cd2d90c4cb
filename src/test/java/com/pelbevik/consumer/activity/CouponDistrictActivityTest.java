/*
 * Robolectric test that opens the coupon district from the main screen's tile, waits for the
 * discounted shops to load, checks one shop's row text, then taps a shop and checks which shop is
 * passed to the next screen.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.next;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponDistrictActivityTest {

	@Test
	public void discountedShopsShowTheirOffersAndOpenTheShop() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.rl_vocher).performClick();
		final CouponDistrictActivity coupons = (CouponDistrictActivity) next().get();
		// The pull-to-refresh widget wraps the real ListView, so row counts and item clicks go
		// through getRefreshableView.
		final ListView rows = ((PullToRefreshListView) coupons.findViewById(R.id.lv_coupon_shop)).getRefreshableView();
		// 有促销的4家店(列表另有头尾两行): 促销信息, 特价商品显示特价和划线原价, 其余只显示原价
		idleUntil(() -> rows.getCount() == 6);
		idleUntil(() -> texts(coupons.getWindow().getDecorView())
				.contains("金陵小笼包 | (新街口店) | 满30减5，满60减12；蟹黄汤包特价12元 | ￥12.0 | ￥18 | ￥12 | ￥15"));
		// Position 0 is the header row, so position 2 is the second shop, and its expected shopId
		// is 102.
		rows.performItemClick(null, 2, 2);
		assertEquals(102, ((Shop) next().get().getIntent().getSerializableExtra("shop")).shopId);
	}
}
