/*
 * Checks InsideAreaUtils.isInside. It finds the named city, reads that city's delivery polygons
 * from FileCache, tests whether the point lies in any of them, and leaves the answer as a "true"
 * or "false" string in the static inService. The point is passed as latitude then longitude, while
 * each polygon vertex is stored as longitude_latitude. Each test writes the area cache first so
 * the cached entry is used.
 */
package com.pelbevik.consumer.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.entity.City;
import com.pelbevik.consumer.third.bitmapfun.FileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsideAreaUtilsTest {
	// 南京市(1)的配送区域: 经度118.70..118.85, 纬度32.00..32.10, 按"经度_纬度"存放
	static final String NANJING_AREAS = "{\"errorCode\":1,\"areaList\":[{\"id\":1,"
			+ "\"lastURL\":\"118.70_32.00,118.85_32.00,118.85_32.10,118.70_32.10\"}]}";

	@Test
	public void cachedDeliveryAreaDecidesService() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		// 当天的缓存, 不再请求服务器
		new FileCache().addCityInfosCache(NANJING_AREAS, 1);

		// Longitude 118.7781 and latitude 32.0415 fall inside the rectangle.
		InsideAreaUtils.isInside("南京市", context, "32.0415", "118.7781");
		assertEquals("true", InsideAreaUtils.inService);

		// 江宁: 南京市内, 但在配送区域以南
		InsideAreaUtils.isInside("南京市", context, "31.95", "118.84");
		assertEquals("false", InsideAreaUtils.inService);

		// 没有开通的城市
		InsideAreaUtils.isInside("北京市", context, "39.9", "116.4");
		assertEquals("false", InsideAreaUtils.inService);
	}

	@Test
	public void aConcaveAreaTheFirstMatchingAreaAndNoAreas() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		// 只在本测试中开通的城市: L形区域(经度0..4, 纬度0..4, 缺右上角), 缺角里另有一小块区域
		City city = new City();
		// The city is added to both static registries, which stay filled for later tests in the
		// same JVM.
		city.setCityId(99);
		city.setCityName("测试市");
		Global.cityInfos.put("测试市", city);
		Global.cityList.add("测试市");
		// Area 1 is an L covering longitude 0..4 by latitude 0..2 plus longitude 0..2 by latitude
		// 2..4. Area 2 is the square 3..4 by 3..4 inside the L's missing corner.
		new FileCache().addCityInfosCache("{\"areaList\":[{\"id\":1,\"lastURL\":\"0_0,4_0,4_2,2_2,2_4,0_4\"},"
				+ "{\"id\":2,\"lastURL\":\"3_3,4_3,4_4,3_4\"}]}", 99);
		// Point longitude 3, latitude 1 lies in the L's lower arm.
		InsideAreaUtils.isInside("测试市", context, "1", "3");
		assertEquals("true", InsideAreaUtils.inService);
		// Point longitude 2.5, latitude 3 lies in the missing corner but outside area 2; a
		// bounding-box test would wrongly accept it.
		InsideAreaUtils.isInside("测试市", context, "3", "2.5");
		assertEquals("false", InsideAreaUtils.inService);
		// Longitude 3.5, latitude 3.5 lies only in area 2, so areas after the first are checked
		// too.
		InsideAreaUtils.isInside("测试市", context, "3.5", "3.5");
		assertEquals("true", InsideAreaUtils.inService);
		// 没有配送区域时结果不变
		new FileCache().addCityInfosCache("{\"areaList\":[]}", 99);
		InsideAreaUtils.isInside("测试市", context, "3", "2.5");
		// The value read here is the one left by the 3.5/3.5 call, since the same point gave
		// "false" before.
		assertEquals("true", InsideAreaUtils.inService);
	}
}
