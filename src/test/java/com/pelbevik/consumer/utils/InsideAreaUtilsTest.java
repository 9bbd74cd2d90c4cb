package com.pelbevik.consumer.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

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

		InsideAreaUtils.isInside("南京市", context, "32.0415", "118.7781");
		assertEquals("true", InsideAreaUtils.inService);

		// 江宁: 南京市内, 但在配送区域以南
		InsideAreaUtils.isInside("南京市", context, "31.95", "118.84");
		assertEquals("false", InsideAreaUtils.inService);

		// 没有开通的城市
		InsideAreaUtils.isInside("北京市", context, "39.9", "116.4");
		assertEquals("false", InsideAreaUtils.inService);
	}
}
