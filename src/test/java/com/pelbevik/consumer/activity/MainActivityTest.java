/*
 * Robolectric test of the main screen's tab bar, its back-key behaviour and how it handles being
 * relaunched from the order-success screen. The test clicks each radio button and reads which
 * child of the container is visible. It then checks that the main activity is declared singleTask,
 * stops it, and feeds the intent from the order-success "go on" button back into the same
 * controller. The test asserts that this selects the home tab and sets the shared Global.RADIO_ID.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.constants.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsSwitchAndAnotherScreenPicksTheTabOfTheRunningMain() throws Exception {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		int[] tabs = { R.id.rb_home, R.id.rb_search, R.id.rb_car, R.id.rb_mine };
		// Walks the tabs from last to first, so the first click moves away from whatever tab is
		// shown at launch. Index i is also the container position that shownTab must report.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(i, shownTab(main));
		}
		// 非首页时返回键回到首页
		main.findViewById(R.id.rb_mine).performClick();
		// Back is sent straight to the activity while the last tab is showing; the expected tab
		// afterwards is 0.
		main.onBackPressed();
		assertEquals(0, shownTab(main));

		// 下单成功页"继续购物": 指定首页后启动主界面; 主界面是 singleTask, 回到正在运行的那一个
		main.findViewById(R.id.rb_car).performClick();
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager()
				.getActivityInfo(main.getComponentName(), 0).launchMode);
		OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class,
				new Intent().putExtra("orderCode", "X1").putExtra("isPay", 1)).setup().get();
		// Pausing and stopping the main screen first lets restart and resume after newIntent
		// follow a legal lifecycle order.
		controller.pause().stop();
		success.findViewById(R.id.btn_go_on).performClick();
		Intent intent = shadowOf(success).getNextStartedActivity();
		// The intent is delivered to the existing instance through newIntent rather than building
		// a new activity, which is what singleTask gives on a device.
		controller.newIntent(intent).restart().resume();
		assertEquals(0, shownTab(main));
		assertEquals(R.id.rb_home, Global.RADIO_ID);
	}

	// 容器中依次为首页、发现、购物车、我的
	private static int shownTab(MainActivity main) {
		// Idles the main looper so that pending tab switches are applied before visibility is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = main.findViewById(R.id.container);
		int shown = -1;
		for (int i = 0; i < container.getChildCount(); i++) {
			// If several children were visible the last one would win; -1 comes back when none is
			// visible.
			shown = container.getChildAt(i).getVisibility() == View.VISIBLE ? i : shown;
		}
		return shown;
	}
}
