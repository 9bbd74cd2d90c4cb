/*
 * Exercises the shopping cart through two views: the cart tab of MainActivity and
 * ShoppingCarActivity. Products are added by opening shop and product pages with zline.url.dealter
 * intents (open) and tapping add, confirming the spec dialog when one appears; cartWith does this
 * for a list of links and returns the cart tab once it has loaded. The tests check grouping by
 * shop, prices refreshed from the backend, totals with delivery fees and discounts, editing rows,
 * shops outside the delivery range, and the minimum-order and booking checks at checkout. The
 * expected totals depend on the backend's shop and product data.
 */
package com.pelbevik.consumer.fragment;

import static com.pelbevik.consumer.TestSupport.find;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.idle;
import static com.pelbevik.consumer.TestSupport.near;
import static com.pelbevik.consumer.TestSupport.clearCart;
import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ImmediatelyBuyOrderActivity;
import com.pelbevik.consumer.activity.MainActivity;
import com.pelbevik.consumer.activity.ProductDetailActivity;
import com.pelbevik.consumer.activity.ShopProductListActivity;
import com.pelbevik.consumer.activity.ShoppingCarActivity;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.TerminalOrder;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCarFragmentTest {

	/** 从店铺菜单和商品页加入购物车(有无规格), 购物车按店铺分组, 价格按 /shop/productattr 同步, 配送范围外的店铺另列 */
	@Test
	public void cartShowsWhatWasAddedGroupedByShop() throws Exception {
		// The stored cart is emptied first so that rows from earlier tests cannot change the
		// totals.
		clearCart(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> home = launch();
		MainActivity main = home.get();
		// 离开主界面去逛店铺
		home.pause();
		ZlineEditor editor = new ZlineEditor(main);
		// 在江宁时从江宁土菜馆的菜单加入红烧肉(无规格)
		editor.putExtra("user_x", "118.84");
		editor.putExtra("user_y", "31.95");
		Activity menu = open(ShopProductListActivity.class, "zline://shop?id=108", "红烧肉");
		near(menu.getWindow().getDecorView(), "红烧肉", R.id.iv_add_to_shopping_cart).performClick();
		editor.putExtra("user_x", "118.7781");
		editor.putExtra("user_y", "32.0415");

		// 金陵小笼包的菜单: 蟹黄汤包只有一个规格, 弹出规格框, 加到 2 份
		menu = open(ShopProductListActivity.class, "zline://shop?id=101", "蟹黄汤包");
		near(menu.getWindow().getDecorView(), "蟹黄汤包", R.id.iv_add_to_shopping_cart).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		dialog.findViewById(R.id.iv_plus).performClick();
		dialog.findViewById(R.id.tv_add_to_shopping_cart).performClick();
		// The wait gives the add time to be stored before the next page opens.
		idle(500);

		// 商品页: 酸梅汤无规格直接加入, 玛格丽特披萨选 12寸
		Activity page = open(ProductDetailActivity.class, "zline://product?id=1014", "酸梅汤");
		page.findViewById(R.id.tv_add_to_cart).performClick();
		page = open(ProductDetailActivity.class, "zline://product?id=1042", "玛格丽特披萨");
		page.findViewById(R.id.tv_add_to_cart).performClick();
		dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		find(dialog, "12寸").performClick();
		dialog.findViewById(R.id.tv_add_to_shopping_cart).performClick();
		idle(500);
		// 加入后商品涨价: 本地存的是旧价 60
		Dao dao = Dao.create(main);
		// The 12-inch spec row is keyed by productAttrId 10422; the cart must still show the
		// backend price of 69, not the stored 60.
		ProductAttr pizza = dao.queryOne(ProductAttr.class, new String[] { "productAttrId" }, new String[] { "10422" });
		pizza.price = 60;
		dao.update(pizza, new String[] { "productAttrId" }, new String[] { "10422" });

		// 菜单底部"选好了"打开购物车页
		menu.findViewById(R.id.tv_shopping_over).performClick();
		Intent toCar = shadowOf(menu).getNextStartedActivity();
		assertEquals(ShoppingCarActivity.class.getName(), toCar.getComponent().getClassName());
		// The same checks run on the cart page opened from the menu and, further down, on the main
		// screen's tab.
		checkCart(Robolectric.buildActivity(ShoppingCarActivity.class, toCar).setup().get().getWindow().getDecorView());

		// 回到主界面, 点购物车标签
		home.resume();
		main.findViewById(R.id.rb_car).performClick();
		View car = tab(main);
		checkCart(car);
		// 只剩配送范围外的店时无可结算的商品
		near(car, "金陵小笼包(新街口店)", R.id.iv_delete).performClick();
		idle(100);
		near(car, "罗马披萨", R.id.iv_delete).performClick();
		idle(100);
		car.findViewById(R.id.btn_buy).performClick();
		assertTrue(ShadowToast.showedToast("暂无可购买的商品..."));
		// No order screen is started.
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}

	/** 购物车里加减数量、减到 0 删除一行、取消/选中商品和店铺、删除店铺、打开店铺和商品 */
	@Test
	public void editingTheCart() throws Exception {
		final View car = cartWith("zline://product?id=1011", "zline://product?id=1014", "zline://product?id=1031");
		Dao dao = Dao.create(car.getContext());
		// 金陵 13+5, 便当 24
		assertEquals("￥42.0", total(car));

		near(car, "蟹黄汤包(一笼(8只))", R.id.iv_add).performClick();
		idle(100);
		// 2*13+5 = 31 满30减5 -> 26, 加便当 24
		assertEquals("￥50.0", total(car));
		// Row 10111 is the crab dumpling spec; the plus click writes the new count of 2 back to
		// the database.
		ProductAttr crab = dao.queryOne(ProductAttr.class, new String[] { "productAttrId" }, new String[] { "10111" });
		assertEquals(2, crab.purchaseNum);
		// 数量写回时, 特价标记与原价不丢
		assertEquals(1, crab.extIsCuxiao);
		assertEquals(18f, crab.price, 0);

		// Lowering a count of 1 to 0 removes the row both from the list and from the database.
		near(car, "酸梅汤", R.id.iv_sub).performClick();
		idle(100);
		assertTrue(find(car, "酸梅汤") == null);
		assertTrue(dao.queryOne(ProductAttr.class, new String[] { "productAttrId" }, new String[] { "10141" }) == null);

		// Unselecting 金陵's only product takes its 26 off the total, leaving 24; selecting the shop
		// again selects its product and brings the total back to 50.
		near(car, "蟹黄汤包(一笼(8只))", R.id.iv_status).performClick();
		idle(100);
		assertEquals("￥24.0", total(car));
		near(car, "金陵小笼包(新街口店)", R.id.iv_status).performClick();
		idle(100);
		assertEquals("￥50.0", total(car));

		// Deleting the shop removes all of shop 103's spec rows and its 24 from the total: 50 - 24
		// = 26.
		near(car, "便当工坊", R.id.iv_delete).performClick();
		idle(100);
		assertTrue(find(car, "便当工坊") == null);
		assertEquals("￥26.0", total(car));
		assertTrue(dao.query(ProductAttr.class, new String[] { "shopId" }, new String[] { "103" }).isEmpty());

		Activity main = (Activity) car.getContext();
		// Tapping the shop name opens its menu for shop 101, and tapping a product opens its page
		// for product 1011.
		find(car, "金陵小笼包(新街口店)").performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopProductListActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(101, ((com.pelbevik.consumer.entity.Shop) shop.getSerializableExtra("shop")).getShopId());
		find(car, "蟹黄汤包(一笼(8只))").performClick();
		Intent product = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(1011, ((com.pelbevik.consumer.entity.Product) product.getSerializableExtra("product")).getProductId());
	}

	/** 去结算时起送价不够的店铺挡住结算, 店家配送的店铺提示要选预约时间, 确认后进入确认订单页 */
	@Test
	public void checkoutStopsBelowTheMinimumAndWarnsAboutBooking() throws Exception {
		// The links add one product from the duck blood soup shop and add product 1023 twice.
		View car = cartWith("zline://product?id=1072", "zline://product?id=1023", "zline://product?id=1023");
		Activity main = (Activity) car.getContext();
		car.findViewById(R.id.btn_buy).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("老南京鸭血粉丝汤还差6.0元起送"));
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了").performClick();
		// The minimum-order dialog stops checkout, so no activity is started.
		assertTrue(shadowOf(main).getNextStartedActivity() == null);

		// 不买粉丝汤店的: 江南人家是店家配送, 提示预约, 确认后去确认订单页
		near(car, "老南京鸭血粉丝汤", R.id.iv_status).performClick();
		idle(100);
		car.findViewById(R.id.btn_buy).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("江南人家(湖南路店)店铺自配送，需要选择预约时间"));
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了").performClick();
		// Dismissing the booking notice goes on to the order screen with only the selected shop's
		// order.
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(ImmediatelyBuyOrderActivity.class.getName(), order.getComponent().getClassName());
		ArrayList<?> orders = (ArrayList<?>) order.getSerializableExtra("orders");
		assertEquals(1, orders.size());
		assertEquals("江南人家(湖南路店)", ((TerminalOrder) orders.get(0)).getShop().getShopName());
		// 确认订单页的按钮经布局的 onClick 接到 clickAction: 返回
		Activity screen = Robolectric.buildActivity(ImmediatelyBuyOrderActivity.class, order).setup().get();
		screen.findViewById(R.id.rl_od_back).performClick();
		assertTrue(screen.isFinishing());
	}

	/** 起送价挡住结算后, 没选的商品仍在购物车里(标签页和购物车页), 可以再选上 */
	@Test
	public void unselectedProductsStayAfterABlockedCheckout() throws Exception {
		View tab = cartWith("zline://product?id=1011", "zline://product?id=1014");
		// ShoppingCarActivity is built directly, with no intent, so it can be checked alongside
		// the tab.
		View page = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get().getWindow().getDecorView();
		for (final View car : new View[] { tab, page }) {
			idleUntil(() -> car.findViewById(R.id.loading).getVisibility() == View.GONE && texts(car).contains("酸梅汤"));
			// Unselecting 酸梅汤 leaves 金陵 7.0 short of its minimum, which blocks checkout; selecting
			// it again must still work and bring the total back to 13 + 5 = 18.
			near(car, "酸梅汤", R.id.iv_status).performClick();
			idle(100);
			car.findViewById(R.id.btn_buy).performClick();
			assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("还差7.0元起送"));
			find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了").performClick();
			near(car, "酸梅汤", R.id.iv_status).performClick();
			idle(100);
			assertEquals("￥18.0", total(car));
		}
	}

	/** 经商品页把这些商品加入购物车(有规格的选唯一的规格), 再从启动页进入主界面的购物车标签, 返回标签页的内容 */
	public static View cartWith(String... links) throws Exception {
		clearCart(RuntimeEnvironment.getApplication());
		for (String link : links) {
			final Activity page = open(ProductDetailActivity.class, link, "加入购物车");
			// 月销 appears once the product details have loaded, so the add button acts on loaded
			// data.
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return texts(page.getWindow().getDecorView()).contains("月销");
				}
			});
			page.findViewById(R.id.tv_add_to_cart).performClick();
			// A dialog that is showing means the product has specs; confirming takes the
			// preselected spec, and the wait lets the add be stored.
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
				ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_to_shopping_cart).performClick();
				idle(500);
			}
		}
		MainActivity main = launch().get();
		main.findViewById(R.id.rb_car).performClick();
		final View car = tab(main);
		// Polls until loading is hidden and the 合计 total row is shown.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return car.findViewById(R.id.loading).getVisibility() == View.GONE && texts(car).contains("合计");
			}
		});
		return car;
	}

	/**
	 * Reads the total text, such as ￥42.0, from a cart view.
	 */
	public static String total(View car) {
		return ((TextView) car.findViewById(R.id.tv_total)).getText().toString();
	}

	private static void checkCart(final View root) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until loading has finished and the pizza row, the last product added,
				// appears.
				return root.findViewById(R.id.loading).getVisibility() == View.GONE
						&& texts(root.findViewById(R.id.lv_shopping_car)).contains("罗马披萨");
			}
		});
		String inside = texts(root.findViewById(R.id.lv_shopping_car));
		// The printed cart text, also used as the failure message below, shows what the list
		// actually held.
		System.out.println("购物车: " + inside);
		assertTrue(inside, inside.contains("金陵小笼包(新街口店)") && inside.contains("蟹黄汤包(一笼(8只))") && inside.contains("酸梅汤"));
		// 69 is the backend price, not the lowered 60 kept in the database.
		assertTrue(inside, inside.contains("玛格丽特披萨(12寸) | ￥69.0"));
		assertTrue(inside, inside.contains("蟹黄汤包(一笼(8只)) | ￥12.0 | 2"));
		// The out-of-range shop is listed separately under rl_outalert and not in the main list.
		assertEquals(View.VISIBLE, root.findViewById(R.id.rl_outalert).getVisibility());
		assertTrue(texts(root.findViewById(R.id.lv_shopping_car_out)).contains("江宁土菜馆"));
		assertTrue(!inside.contains("江宁土菜馆"));
		// 金陵: 2*(12+1)+5 = 31, 满30减5 -> 26; 罗马: 69+3 = 72
		assertEquals("￥98.0", ((TextView) root.findViewById(R.id.tv_total)).getText().toString());
	}

	/** 主界面里购物车标签页的视图(tv_total 等 id 别的标签页也有) */
	static View tab(MainActivity main) {
		View v = main.findViewById(R.id.lv_shopping_car);
		// Climbs from the cart list up to the view whose parent is R.id.container, which is the
		// tab's root.
		while (((View) v.getParent()).getId() != R.id.container) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** 按链接打开页面(店铺 zline://shop, 商品 zline://product), 等到页面上出现 text */
	public static Activity open(Class<? extends Activity> c, String link, final String text) throws Exception {
		final Activity a = Robolectric.buildActivity(c, new Intent("zline.url.dealter", Uri.parse(link))).setup().get();
		// Page content loads asynchronously from the backend, so the helper waits for the text
		// rather than returning at once.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return find(a.getWindow().getDecorView(), text) != null;
			}
		});
		return a;
	}
}
