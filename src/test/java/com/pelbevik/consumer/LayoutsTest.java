/*
 * Robolectric test that inflates every layout resource into a FrameLayout in a started Activity.
 * It fails, naming the layout, when inflation throws or adds no view.
 */
package com.pelbevik.consumer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 每个布局都能在 Activity 中加载, 其中的自定义控件都存在。 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each public field of R.layout is read as a static int layout id.
		for (Field f : R.layout.class.getFields()) {
			FrameLayout parent = new FrameLayout(activity);
			try {
				LayoutInflater.from(activity).inflate(f.getInt(null), parent, true);
			} catch (RuntimeException e) {
				throw new AssertionError(f.getName(), e);
			}
			assertTrue(f.getName(), parent.getChildCount() > 0);
		}
	}
}
