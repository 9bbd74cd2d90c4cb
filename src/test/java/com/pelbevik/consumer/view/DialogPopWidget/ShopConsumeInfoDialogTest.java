package com.pelbevik.consumer.view.DialogPopWidget;

import static com.pelbevik.consumer.TestSupport.clearCart;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.idle;
import static com.pelbevik.consumer.TestSupport.near;
import static com.pelbevik.consumer.TestSupport.texts;
import static com.pelbevik.consumer.fragment.ShoppingCarFragmentTest.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ShopProductListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopConsumeInfoDialogTest {

	/** 店铺菜单底部的合计点开本店已选商品清单, 满减后的价格与原价、是否够起送 */
	@Test
	public void shopMiniCartListsWhatWasChosen() throws Exception {
		clearCart(RuntimeEnvironment.getApplication());
		launch();
		Activity menu = open(ShopProductListActivity.class, "zline://shop?id=101", "蟹黄汤包");
		near(menu.getWindow().getDecorView(), "蟹黄汤包", R.id.iv_add_to_shopping_cart).performClick();
		View attrs = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		attrs.findViewById(R.id.iv_plus).performClick();
		attrs.findViewById(R.id.iv_plus).performClick();
		attrs.findViewById(R.id.tv_add_to_shopping_cart).performClick();
		idle(500);

		menu.findViewById(R.id.ll_total_price).performClick();
		Dialog cart = ShadowDialog.getLatestDialog();
		idle(100);
		String texts = texts(cart.getWindow().getDecorView());
		// 3*(12+1) = 39, 满30减5 -> 34
		assertTrue(texts, texts.contains("蟹黄汤包 | 一笼(8只) | 1.0元打包费 | x3 | ￥12.0") && texts.contains("￥34.0") && texts.contains("￥39.0")
				&& texts.contains("选好了"));
		cart.findViewById(R.id.ll_total_price).performClick();
		idle(500);
		assertFalse(cart.isShowing());
	}
}
