/*
 * Reaches the address screen through the personal info screen, built with a helper from
 * PersonalInfoFragmentTest, and waits until both addresses of the test account are shown. It then
 * deletes the second row, confirms in the dialog through MyInfoChangeActivityTest.press, and
 * expects a success toast and a single row left.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.fragment.PersonalInfoFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 收货地址: 个人信息页进入, 列出 /address/list 的地址, 左滑删除。 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressManageActivityTest {

	@Test
	public void listTheAddressesAndDeleteOne() throws Exception {
		MyInfoChangeActivity info = Robolectric.buildActivity(MyInfoChangeActivity.class,
				PersonalInfoFragmentTest.open("13800000006", R.id.iv_person_info_bg)).setup().get();
		info.findViewById(R.id.rl_delivery_address).performClick();
		DeliveryAddressManageActivity addresses = Robolectric.buildActivity(DeliveryAddressManageActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) addresses.findViewById(R.id.ptr_lv);
		// getChildCount counts rows that are laid out, so the wait ends only once the loaded
		// addresses are on screen.
		idleUntil(() -> list.getChildCount() == 2);
		String rows = texts(list);
		assertTrue(rows, rows.contains("顾先生 | 13800000006 | 南京市玄武区中山路20号305室"));
		assertTrue(rows, rows.contains("顾太太 | 13900000006 | 南京市鼓楼区湖南路8号"));

		list.getChildAt(1).findViewById(R.id.tv_delete).performClick();
		MyInfoChangeActivityTest.press(ShadowDialog.getLatestDialog(), "立即删除");
		// The test waits for the toast and the shorter list together, so neither assertion below
		// runs early.
		idleUntil(() -> ShadowToast.getLatestToast() != null && list.getChildCount() == 1);
		assertEquals("收货地址删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(list).contains("顾太太"));
	}
}
