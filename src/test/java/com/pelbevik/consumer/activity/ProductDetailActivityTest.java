/*
 * Robolectric test of the product detail page, reached from a home banner whose link points at
 * product 1042. It checks the page's text, then switches to the comments tab and the
 * picture-and-text tab. Each of these tabs has its fragment view detached and reattached, and the
 * test checks that nothing is listed twice. After that it adds the second spec to the cart and
 * checks the badge. It then collects and uncollects the product after a login, and finally opens
 * the shop and the cart. Later steps call detail.get() again rather than reusing one reference.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.next;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.jsonbean.BannerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

	@Test
	public void productPageFromItsLink() throws Exception {
		MainActivity main = launch().get();
		final ViewPager banners = main.findViewById(R.id.banner);
		// More than one child means the banners have been loaded and added.
		idleUntil(() -> banners.getChildCount() > 1);
		// 第二张轮播的链接 zline://product?id=1042
		for (int i = 0; i < banners.getChildCount(); i++) {
			// Each banner page carries its BannerBean as the view tag; every page whose URL ends
			// in the product link is clicked.
			if (((BannerBean) banners.getChildAt(i).getTag()).getUrl().endsWith("product?id=1042")) {
				banners.getChildAt(i).performClick();
			}
		}
		// next() gives a controller for the page that the banner click started.
		final ActivityController<ProductDetailActivity> detail = next();
		final View decor = detail.get().getWindow().getDecorView();
		idleUntil(() -> texts(decor).contains("罗马披萨"));
		assertTrue(texts(decor).contains("玛格丽特披萨 | ￥39.0 | ￥49 | 打包费3元"));
		assertTrue(texts(decor).contains("库存40件 | 商品简介：番茄、马苏里拉、罗勒 | 罗马披萨"));

		// 用户评论、图文详情两个标签页
		ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.get().findViewById(R.id.top_indicator)).getChildAt(0);
		// Tab child 1 is comments and child 2 is the web detail; child 0 returns to the product
		// tab later.
		tabs.getChildAt(1).performClick();
		idleUntil(() -> texts(decor).contains("芝士很多"));
		// 标签页的视图重建(实例还在)后再取一次, 每条评论、每张图只出现一次
		int comments = ((ListView) decor.findViewById(R.id.lv_comments)).getCount();
		rebuildTheShownTab(detail.get());
		idleUntil(() -> ((ListView) decor.findViewById(R.id.lv_comments)).getCount() > 0);
		assertEquals(comments, ((ListView) decor.findViewById(R.id.lv_comments)).getCount());
		tabs.getChildAt(2).performClick();
		idleUntil(() -> detail.get().findViewById(R.id.wb_webview) != null
				&& shadowOf((WebView) detail.get().findViewById(R.id.wb_webview)).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((WebView) detail.get().findViewById(R.id.wb_webview)).getLastLoadDataWithBaseURL().data
				.contains("/img/p1042_3.png\"/>"));
		rebuildTheShownTab(detail.get());
		idleUntil(() -> shadowOf((WebView) detail.get().findViewById(R.id.wb_webview)).getLastLoadDataWithBaseURL() != null);
		// Splitting on the image path gives 2 pieces only when it occurs once, for example
		// "a/img/p1042_3.png\"/>" gives ["a", "\"/>"].
		assertEquals(2, shadowOf((WebView) detail.get().findViewById(R.id.wb_webview)).getLastLoadDataWithBaseURL().data
				.split("/img/p1042_3.png").length);
		tabs.getChildAt(0).performClick();

		// 加入购物车: 两种规格, 选12寸; 购物车角标加一
		TextView badge = detail.get().findViewById(R.id.tv_product_shop_cart_num);
		// The badge must hold a plain integer; any other text throws NumberFormatException.
		int before = Integer.parseInt(badge.getText().toString());
		detail.get().findViewById(R.id.tv_add_to_cart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.layout_spec)).getChildAt(1).performClick();
		assertEquals("￥69.0", ((TextView) dialog.findViewById(R.id.tv_price_sum)).getText().toString());
		dialog.findViewById(R.id.tv_add_to_shopping_cart).performClick();
		assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, Integer.parseInt(badge.getText().toString()));

		// 收藏: 未登录先登录, 回来后收藏再取消
		detail.get().findViewById(R.id.tv_collect).performClick();
		// The page is paused after the collect tap, so the started login can run in front of it.
		detail.pause();
		final LogInActivity login = (LogInActivity) next().get();
		((EditText) login.findViewById(R.id.et_userphone)).setText("13800000003");
		((EditText) login.findViewById(R.id.et_password)).setText("888888");
		login.findViewById(R.id.tv_login).performClick();
		idleUntil(login::isFinishing);
		// Resuming makes the page query the collect state again, which the DETAIL log line below
		// marks.
		detail.resume();
		// 回到前台时重新查询收藏状态; 等它的回复处理完再点, 免得旧状态盖过新的
		idleUntil(() -> ShadowLog.getLogsForTag("DETAIL").stream().anyMatch(l -> l.msg.startsWith("collect product-->:")));
		detail.get().findViewById(R.id.tv_collect).performClick();
		// The first tap must collect and the second must uncollect, so the state after login has
		// to be uncollected.
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.get().findViewById(R.id.tv_collect).performClick();
		idleUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// 进入店铺; 去购物车
		detail.get().findViewById(R.id.tv_goin_shop).performClick();
		// The shop page gets the shop as its "shop" extra; its shopId must be 104.
		assertEquals(104, ((Shop) next().get().getIntent().getSerializableExtra("shop")).shopId);
		detail.get().findViewById(R.id.iv_product_shop_cart).performClick();
		assertEquals(ShoppingCarActivity.class.getName(), shadowOf(detail.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** 最后加入的标签页(刚选中的)的视图拆下再装上 */
	private static void rebuildTheShownTab(FragmentActivity detail) {
		// The fragment currently in the content frame is the tab that was just selected.
		Fragment tab = detail.getSupportFragmentManager().findFragmentById(R.id.fl_product_detail_content);
		// Detach then attach in one transaction destroys and recreates the fragment's view while
		// keeping the same instance.
		detail.getSupportFragmentManager().beginTransaction().detach(tab).attach(tab).commit();
		// Running the pending transaction now means the rebuilt view exists before the caller's
		// next wait.
		detail.getSupportFragmentManager().executePendingTransactions();
	}
}
