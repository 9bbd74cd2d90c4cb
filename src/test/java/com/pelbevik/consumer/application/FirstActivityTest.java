/*
 * Runs the start screen against seeded file caches and the preference editor, then checks what it
 * saved: the location fix, city, city id, the address-changed flag and the main screen it started.
 * The first test seeds the day's city and area caches, launches twice and moves the saved point
 * far away between launches. The second checks a nearby fix and a city missing from the list, with
 * the zline.location property setting the fix. The third writes the city cache file directly to
 * make it stale or unreadable.
 */
package com.pelbevik.consumer.application;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.pelbevik.consumer.activity.MainActivity;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.third.bitmapfun.FileCache;
import com.pelbevik.consumer.utils.InsideAreaUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	@Test
	public void launchSavesTheFixAndMarksAMoveOf500Metres() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// 城市列表和配送区域都是当天的缓存, 启动时不请求服务器
		new FileCache().cacheCitys("{\"response\":{\"errorCode\":1,\"cityList\":[{\"cityId\":1,\"cityName\":\"南京市\"}]}}");
		// Area corners are longitude_latitude pairs, and the default fix lies inside this box.
		new FileCache().addCityInfosCache("{\"errorCode\":1,\"areaList\":[{\"id\":1,"
				+ "\"lastURL\":\"118.70_32.00,118.85_32.00,118.85_32.10,118.70_32.10\"}]}", 1);
		ZlineEditor editor = new ZlineEditor(app);

		launch();
		// 定位点(默认 32.0415,118.7781): user_x为经度, user_y为纬度
		assertEquals("118.7781", editor.getExtra("user_x", null));
		assertEquals("32.0415", editor.getExtra("user_y", null));
		assertEquals("南京市", editor.getExtra("city", null));
		assertEquals("1", editor.getExtra("city_id", null));
		// A first launch with no saved point counts as no move.
		assertEquals("no", editor.getExtra("addr_changed", null));
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// 上次保存的位置在江宁, 离本次定位超过500米
		editor.putExtra("user_x", "118.84");
		editor.putExtra("user_y", "31.95");
		launch();
		assertEquals("yes", editor.getExtra("addr_changed", null));
		// After a move the earlier saved coordinates stay in place; only the flag records the
		// change.
		assertEquals("118.84", editor.getExtra("user_x", null));
	}

	@Test
	public void aFixNearTheSavedPointIsNoMoveAndAnUnservedCityGetsNoCityId() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears InsideAreaUtils' static editor so one built during an earlier test is not reused.
		ReflectionHelpers.setStaticField(InsideAreaUtils.class, "editor", null);
		ZlineEditor editor = new ZlineEditor(RuntimeEnvironment.getApplication());
		String cities = "{\"response\":{\"errorCode\":1,\"cityList\":[{\"cityId\":1,\"cityName\":\"南京市\"},"
				+ "{\"cityId\":2,\"cityName\":\"苏州市\"},{\"cityId\":5,\"cityName\":\"上海市\"}]}}";
		new FileCache().cacheCitys(cities);
		// 上次保存的位置离本次定位约70米: 不算地址改变, 保存的位置不变
		editor.putExtra("city", "南京市");
		editor.putExtra("user_x", "118.7785");
		editor.putExtra("user_y", "32.0420");
		launch();
		assertEquals("no", editor.getExtra("addr_changed", null));
		assertEquals("118.7785", editor.getExtra("user_x", null));

		// 城市列表里没有上海市: 在人民广场打开, 保存地址但没有 city_id, 不在服务区
		for (String key : new String[] { "city", "user_x", "user_y", "city_id", "pre_addr" }) {
			editor.putExtra(key, null);
		}
		new FileCache().cacheCitys(cities.replace(",{\"cityId\":5,\"cityName\":\"上海市\"}", ""));
		// Sets the fix as latitude,longitude for this launch only; the finally block clears it and
		// restores the full city list so later launches see the usual state.
		System.setProperty("zline.location", "31.2330,121.4800");
		try {
			launch();
		} finally {
			System.clearProperty("zline.location");
			new FileCache().cacheCitys(cities);
		}
		// An address is still saved for an unserved city, while city_id stays unset and in_service
		// is false.
		assertEquals("黄浦区人民大道120号", editor.getExtra("pre_addr", null));
		assertNull(editor.getExtra("city_id", null));
		assertEquals("false", editor.getExtra("in_service", null));
	}

	/** 过期一天的缓存先用着、再向服务器要新的; 读不出的缓存也不把启动卡在启动页。两种都只打开一次主界面 */
	@Test
	public void aStaleOrUnreadableCityCacheStillOpensTheMainScreenOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// cacheCitys is called first so the cache file's folder is in place before the file is
		// overwritten by hand.
		new FileCache().cacheCitys("");
		final File cache = new File((String) ReflectionHelpers.getStaticField(FileCache.class, "FirstFileFolder"), "citys.txt");
		// Cache text is a saved-at time in milliseconds, then ###, then the JSON. Time 0 makes the
		// first entry stale, while the second is current but has no city list.
		for (String text : new String[] { "0###{\"response\":{\"errorCode\":1,\"cityList\":[{\"cityId\":1,\"cityName\":\"南京市\"}]}}",
				System.currentTimeMillis() + "###{\"response\":{\"errorCode\":1}}" }) {
			Files.write(cache.toPath(), text.getBytes("UTF-8"));
			launch();
			// 过期的那次等服务器的新列表写进缓存
			idleUntil(() -> !new String(Files.readAllBytes(cache.toPath()), "UTF-8").startsWith("0###"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(MainActivity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			// Nothing else was started, so the main screen opened exactly once even when both the
			// cached list and the fresh reply were handled.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	/**
	 * setup runs the create-to-resume lifecycle, and idling the main looper lets posted startup
	 * work finish, including the start of the main screen.
	 */
	private static void launch() {
		Robolectric.buildActivity(FirstActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
