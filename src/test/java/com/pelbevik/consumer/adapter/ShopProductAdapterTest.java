/*
 * Stores the order from ZlineSqliteTest.order(2) in a cleared local database, reads its products
 * back and binds them to the shop product adapter. A click on a row's add button, followed by a
 * fresh bind of the same position without a convertView, must show the raised count. The test
 * therefore passes only if the count is kept outside the first row view.
 */
package com.pelbevik.consumer.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.dao.ZlineSqliteTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 店铺详情里多规格商品的购物车各行: 加一份后行滚出屏幕再回来, 仍显示加过的数量。 */
@RunWith(RobolectricTestRunner.class)
public class ShopProductAdapterTest {

	@Test
	public void aRowKeepsItsCountWhenBoundAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZlineSqlite db = new ZlineSqlite(activity);
		// Clearing every table first makes getAllOrders return only the order inserted here.
		db.clearAllTable();
		db.insertOrder(ZlineSqliteTest.order(2));
		ShopProductAdapter adapter = new ShopProductAdapter(activity, db.getAllOrders(1).get(0).getProducts());
		// Gives the add click a handler to message; nothing in this test reads it.
		adapter.setParentHandler(new Handler());
		ListView list = new ListView(activity);
		adapter.getView(0, null, list).findViewById(R.id.iv_add).performClick();
		// Passing null as convertView forces a new view, so the count can only come from the
		// adapter's data.
		View row = adapter.getView(0, null, list);
		assertEquals("3", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
	}
}
