/*
 * Tests the Home tab: the located address, three banners loaded from the backend, and where a
 * banner tap leads. This includes the web page's JavascriptBridge, which hands out the user token
 * only while the page is on the backend host. A second test fakes a start-up location outside the
 * delivery area through the zline.location property. It checks the out-of-service dialog and the
 * in_service flag kept by ZlineEditor, then relaunches at the default location to get the
 * address-changed prompt.
 */
package com.pelbevik.consumer.fragment;

import static com.pelbevik.consumer.TestSupport.clickText;
import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.next;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.MainActivity;
import com.pelbevik.consumer.activity.SetLocationActivity;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.jsonbean.BannerBean;
import com.pelbevik.consumer.utils.JavascriptBridge;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Test
	public void homeShowsTheAddressAndBannersAndABannerOpensItsLink() throws Exception {
		MainActivity main = launch().get();
		final ViewPager banners = main.findViewById(R.id.banner);
		// Polls until the banner adapter holds 3 items.
		idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
		// Advances the main looper by 4 seconds so that delayed work posted at start-up runs
		// before the address is read.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertEquals("玄武区中山路18号", ((TextView) main.findViewById(R.id.tv_location)).getText().toString());
		// 轮播图由 Picasso 从后台取来(占位图换成 120x120 的图片)
		final ImageView first = (ImageView) banners.getChildAt(0);
		// Picasso loads images off the main thread, so the test polls until the placeholder is
		// replaced by its drawable type.
		idleUntil(() -> first.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
		assertEquals(120, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

		// 第一张的链接 zline://shop?id=101 经 zline.url.dealter 打开店铺页
		first.performClick();
		final Activity shop = next().get();
		idleUntil(() -> texts(shop.getWindow().getDecorView()).contains("金陵小笼包(新街口店)"));

		// 第三张链到后台的网页: 页面经 JavascriptBridge 取用户信息时有令牌, 转到别的网站后没有
		banners.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < banners.getChildCount(); i++) {
			// Banners are found by the image URL in their tag, since the pager's children need not
			// be in item order.
			if (((BannerBean) banners.getChildAt(i).getTag()).getUrl().endsWith("banner3.png")) {
				banners.getChildAt(i).performClick();
			}
		}
		WebView page = next().get().findViewById(R.id.activity_html_webview);
		ShadowWebView web = shadowOf(page);
		JavascriptBridge bridge = (JavascriptBridge) web.getJavascriptInterface("JavascriptBridge");
		for (String url : new String[] { web.getLastLoadedUrl(), "http://www.shop.example/nanjing/" }) {
			// The URL is passed through the page's WebViewClient as a real navigation would be, so
			// the page knows which host it is on before the bridge is called.
			web.getWebViewClient().shouldOverrideUrlLoading(page, url);
			web.getWebViewClient().onPageStarted(page, url, null);
			// The bridge call makes the page load a callback URL, and the assertion checks whether
			// that URL carries the token.
			bridge.call("requestUserInforCallback", "{}");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(url.contains("127.0.0.1"), web.getLastLoadedUrl().contains("userToKen"));
		}
	}

	@Test
	public void promptsOutOfServiceAreaThenAddressChanged() throws Exception {
		// 第一次在江宁(南京市, 配送区域以南)打开
		System.setProperty("zline.location", "31.95,118.84");
		MainActivity main;
		// The property is cleared in finally so that later launches in this JVM use the default
		// location even if this launch throws.
		try {
			main = launch().get();
		} finally {
			System.clearProperty("zline.location");
		}
		final ZlineEditor editor = new ZlineEditor(main);
		// Locating is asynchronous, so the test waits until in_service has been saved as false.
		idleUntil(() -> "false".equals(editor.getExtra("in_service", "")));
		// Leaving Home and coming back is what brings up the out-of-service dialog.
		main.findViewById(R.id.rb_search).performClick();
		main.findViewById(R.id.rb_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("当前地址不在服务区范围内，请重新定位"));
		clickText(dialog.getWindow().getDecorView(), "知道了");
		// Dismissing with 知道了 sets in_service back to true.
		assertEquals("true", editor.getExtra("in_service", ""));

		// 再次在中山路打开: 离上次保存的位置超过500米, 提示地址改变, 确认后去设置收货地址
		main = launch().get();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("检测到您的地址发生改变，是否重新设置"));
		clickText(dialog.getWindow().getDecorView(), "确认");
		Intent set = shadowOf(main).getNextStartedActivity();
		assertEquals(SetLocationActivity.class.getName(), set.getComponent().getClassName());
		// Confirming sets the addr_changed flag to no as it opens SetLocationActivity.
		assertEquals("no", editor.getExtra("addr_changed", ""));
	}
}
