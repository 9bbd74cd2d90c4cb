/*
 * Walks from the voucher entry on the main screen to a shop's product list and then to its
 * introduction page, and checks the shop details, one review and the favourite toggle. Each screen
 * is the activity the previous click started, taken with next(). idleUntil waits on text because
 * the content arrives from several requests. A favourite click while logged out opens login; the
 * introduction is paused during login and resumed afterwards, so its resume path runs before the
 * toggle is clicked twice.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.next;
import static com.pelbevik.consumer.TestSupport.texts;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShopIntroductionActivityTest {

	@Test
	public void shopIntroductionReviewsAndFavourite() throws Exception {
		MainActivity main = launch().get();
		main.findViewById(R.id.rl_vocher).performClick();
		final CouponDistrictActivity coupons = (CouponDistrictActivity) next().get();
		final ListView rows = ((PullToRefreshListView) coupons.findViewById(R.id.lv_coupon_shop)).getRefreshableView();
		// The shop list fills asynchronously, so the click waits until all six rows are there.
		idleUntil(() -> rows.getCount() == 6);
		rows.performItemClick(null, 1, 1);
		final ShopProductListActivity shop = (ShopProductListActivity) next().get();
		final TextView title = shop.findViewById(R.id.tv_common_header_title);
		idleUntil(() -> title.getText().toString().equals("金陵小笼包(新街口店)"));
		title.performClick();
		final ActivityController<ShopIntroductionActivity> intro = next();
		// 店铺详情、收藏状态和评论数分别由几个请求填入
		idleUntil(() -> texts(intro.get().getWindow().getDecorView()).contains("金陵小笼包 | (新街口店) | 3条评论 | 未收藏 | 营业时间： | 00:00-24:00 | 平台专送 | 20元起送/")
				&& texts(intro.get().getWindow().getDecorView()).contains("店铺公告 | 全天营业，欢迎预订 | 店铺简介 : 老字号汤包，现包现蒸"));
		final ListView reviews = ((PullToRefreshListView) intro.get().findViewById(R.id.ptr_lv_appraise)).getRefreshableView();
		// Selecting the second-to-last row scrolls the list so its rows are built, and the
		// expected review is then looked for among the rendered rows.
		reviews.setSelection(reviews.getCount() - 2);
		idleUntil(() -> texts(reviews).contains("吃货小王 | 2024-10-02 | 店面干净，就是排队久"));

		// 收藏: 未登录时先登录, 回来后点一下收藏, 再点取消
		intro.get().findViewById(R.id.ll_collect).performClick();
		// Pausing here and resuming after login mirrors the page going behind the login screen, so
		// whatever it does on resume runs before the toggle is tried.
		intro.pause();
		final LogInActivity login = (LogInActivity) next().get();
		((EditText) login.findViewById(R.id.et_userphone)).setText("13800000003");
		((EditText) login.findViewById(R.id.et_password)).setText("888888");
		login.findViewById(R.id.tv_login).performClick();
		// The login screen finishing is the sign that the login request completed.
		idleUntil(login::isFinishing);
		intro.resume();
		final TextView collect = intro.get().findViewById(R.id.tv_collect);
		intro.get().findViewById(R.id.ll_collect).performClick();
		// Each click waits for the label to flip, since the favourite state changes only after its
		// request returns.
		idleUntil(() -> collect.getText().toString().equals("已收藏"));
		intro.get().findViewById(R.id.ll_collect).performClick();
		idleUntil(() -> collect.getText().toString().equals("未收藏"));
	}
}
