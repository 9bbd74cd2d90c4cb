/*
 * Creates one voucher for each type from 0 to 11, binds each by position and checks the type label
 * and that the valid time shows only its date part. Position and type share one index, so
 * labels[type] is the expected text for that row.
 */
package com.pelbevik.consumer.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.jsonbean.VoucherBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 优惠券行: 类型 1-10 的名称(2、5 同名, 其他为空), 有效期只取日期。 */
@RunWith(RobolectricTestRunner.class)
public class VouchersListAdapterTest {

	@Test
	public void typeLabelsAndValidDate() {
		// Types 0 and 11 fall outside 1 to 10 and must show an empty label; 2 and 5 share the same
		// name.
		String[] labels = { "", "免邮优惠券", "现金抵用券", "团购券", "体验优惠券", "现金抵用券", "商家现金抵用券", "下午茶优惠券", "产品兑换券", "早茶券", "夜宵券", "" };
		ArrayList<VoucherBean> list = new ArrayList<VoucherBean>();
		for (int type = 0; type < labels.length; type++) {
			VoucherBean v = new VoucherBean();
			v.voucherCode = "V" + type;
			v.type = type;
			// The time of day in validTime has to be dropped from the shown date.
			v.validTime = "2030-12-31 23:59:59";
			list.add(v);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VouchersListAdapter adapter = new VouchersListAdapter(activity, list);
		for (int type = 0; type < labels.length; type++) {
			View row = adapter.getView(type, null, new ListView(activity));
			assertEquals(labels[type], ((TextView) row.findViewById(R.id.tv_type_detail)).getText().toString());
			assertEquals("2030-12-31", ((TextView) row.findViewById(R.id.tv_valid_date_detail)).getText().toString());
		}
	}
}
