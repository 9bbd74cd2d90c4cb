/*
 * Robolectric test of the vouchers screen's three tabs. tab() clicks a tab title found in the
 * ctb_vouchers strip, checks that the pager moved to that index, and idles until that page's text
 * matches exactly. MyCollectionActivityTest reuses tab(). After recreate, the test checks that the
 * rebuilt pager shows the expired voucher and not the unused one.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.fragment.PersonalInfoFragmentTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** 我的优惠券: 未使用、已使用、已过期三栏。 */
@RunWith(RobolectricTestRunner.class)
public class MyVouchersActivityTest {

	@Test
	public void unusedUsedAndExpiredTabs() throws Exception {
		ActivityController<MyVouchersActivity> screen = Robolectric.buildActivity(MyVouchersActivity.class,
				PersonalInfoFragmentTest.open("13800000006", R.id.rl_my_vouchers)).setup();
		MyVouchersActivity vouchers = screen.get();
		tab(vouchers, "未使用", 0, " | ￥6.0 | 满￥30.0可用 | 券号： | ZL20306001 | 类型： | 团购券 | 有效期至： | 2030-12-31");
		tab(vouchers, "已使用", 1, " | ￥4.0 | 满￥0.0可用 | 券号： | ZL20306002 | 类型： | 产品兑换券 | 有效期至： | 2030-12-31");
		tab(vouchers, "已过期", 2, " | ￥9.0 | 满￥40.0可用 | 券号： | ZL20206003 | 类型： | 早茶券 | 有效期至： | 2020-03-31");

		// 转屏后重建: 各页仍列各自的券
		final View pages = screen.recreate().get().findViewById(R.id.vp);
		idleUntil(() -> texts(pages).contains("ZL20206003"));
		// After recreation the unused voucher's code must not appear anywhere in the pager's text.
		assertEquals(-1, texts(pages).indexOf("ZL20306001"));
	}

	/** 点标签栏的一栏, 等该页列出 rows */
	public static void tab(Activity screen, String title, int page, String rows) throws Exception {
		// Each TextView whose text equals the title has its parent clicked, because the click
		// target is the tab cell rather than the label.
		for (TextView t : MyInfoChangeActivityTest.views(screen.findViewById(R.id.ctb_vouchers), TextView.class, new ArrayList<TextView>())) {
			if (t.getText().toString().equals(title)) {
				((View) t.getParent()).performClick();
			}
		}
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp);
		// The pager must switch synchronously on the click; no idle runs before this check.
		assertEquals(page, pager.getCurrentItem());
		idleUntil(() -> {
			// The page's view is null until its fragment has created one, so the wait keeps idling
			// until then.
			View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
			return view != null && texts(view).equals(rows);
		});
	}
}
