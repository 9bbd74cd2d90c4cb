/*
 * Builds six collected shops at set distances, binds each one through the collection adapter and
 * compares its distance label with the expected text at the same index.
 */
package com.pelbevik.consumer.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.Shop;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 收藏店铺的距离: 不足1000米按米, 否则按公里截取一位小数(不四舍五入)。 */
@RunWith(RobolectricTestRunner.class)
public class ShopCollectionAdapterTest {

	@Test
	public void distanceLabels() {
		double[] metres = { 0, 523, 999.9, 1000, 1999, 12345 };
		// 1999 gives 1.9km, not 2.0, and 12345 gives 12.3km, so kilometres are cut to one decimal;
		// values under 1000 stay in metres with one decimal, as with 999.9m.
		String[] labels = { "0.0m", "523.0m", "999.9m", "1.0km", "1.9km", "12.3km" };
		ArrayList<Shop> list = new ArrayList<Shop>();
		for (double m : metres) {
			Shop shop = new Shop();
			// Each shop gets a distinct name so the rows differ in more than distance.
			shop.setShopName("店" + m);
			shop.setDistance(m);
			list.add(shop);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShopCollectionAdapter adapter = new ShopCollectionAdapter(activity, list);
		for (int i = 0; i < labels.length; i++) {
			TextView distance = (TextView) adapter.getView(i, null, new ListView(activity)).findViewById(R.id.tv_distance);
			assertEquals(labels[i], distance.getText().toString());
		}
	}
}
