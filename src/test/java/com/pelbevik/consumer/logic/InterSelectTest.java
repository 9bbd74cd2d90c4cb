/*
 * Drives InterSelect. It turns each distinct dictOne value into a child of the spec layout and
 * each dictTwo value into a child of the taste layout, ordered by first appearance. It keeps
 * options clickable only when they still combine with the current choice into an existing attr.
 * getCurrentProductAttr returns the attr matching the chosen pair, or null.
 */
package com.pelbevik.consumer.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.view.FlowLayout.FlowLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterSelectTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Fresh for each test, so child indexes always start from this test's attrs.
	 */
	private final FlowLayout specs = new FlowLayout(context, null);
	private final FlowLayout tastes = new FlowLayout(context, null);

	@Test
	public void onlyOptionsThatGoTogetherStayClickable() {
		// 同名规格(不同对象)归为一个选项; 没有"小份/红油"
		InterSelect select = select("[{productAttrId:1,dictOne:{dictValue:'大份'},dictTwo:{dictValue:'清汤'}},"
				+ "{productAttrId:2,dictOne:{dictValue:'大份'},dictTwo:{dictValue:'红油'}},"
				+ "{productAttrId:3,dictOne:{dictValue:'小份'},dictTwo:{dictValue:'清汤'}}]");
		// Three attrs but only two distinct values per dimension: child 0 is 大份 or 清汤, child 1 is
		// 小份 or 红油.
		assertEquals(2, specs.getChildCount());
		assertEquals(2, tastes.getChildCount());
		specs.getChildAt(1).performClick();
		// After choosing 小份, 红油 is disabled because no attr pairs it with 小份.
		assertFalse(tastes.getChildAt(1).isClickable());
		// With only one dimension chosen, no attr matches yet.
		assertNull(select.getCurrentProductAttr());
		tastes.getChildAt(0).performClick();
		// 小份 plus 清汤 identifies attr 3.
		assertEquals(3, select.getCurrentProductAttr().productAttrId);
		// 再点一次取消选中, 口味又都可选
		specs.getChildAt(1).performClick();
		assertNull(select.getCurrentProductAttr());
		assertTrue(tastes.getChildAt(1).isClickable());
	}

	@Test
	public void aSingleOptionIsPreselectedAndAnAttrWithoutTasteMatchesAlone() {
		// Attr 1 has no dictTwo, so the taste layout holds only 少冰.
		InterSelect select = select("[{productAttrId:1,dictOne:{dictValue:'中杯'}},"
				+ "{productAttrId:2,dictOne:{dictValue:'大杯'},dictTwo:{dictValue:'少冰'}}]");
		// 唯一的口味已选中: 不配它的中杯不可选
		assertFalse(specs.getChildAt(0).isClickable());
		// 大杯 together with the preselected 少冰 matches attr 2.
		specs.getChildAt(1).performClick();
		assertEquals(2, select.getCurrentProductAttr().productAttrId);
		// Clicking the chosen taste deselects it; 大杯 alone matches nothing because attr 2 needs a
		// taste.
		tastes.getChildAt(0).performClick();
		assertNull(select.getCurrentProductAttr());
		// Switching to 中杯 with no taste chosen matches attr 1, which has no taste.
		specs.getChildAt(0).performClick();
		assertEquals(1, select.getCurrentProductAttr().productAttrId);
	}

	private InterSelect select(String attrs) {
		ArrayList<ProductAttr> list = new Gson().fromJson(attrs, new TypeToken<ArrayList<ProductAttr>>() {}.getType());
		return new InterSelect(context, list, new View(context), specs, new View(context), tastes);
	}
}
