/*
 * Checks FileCache's city caches on external storage that the test marks as mounted. A read
 * returns the stored JSON prefixed with "true@@@" once the entry is at least a day old and
 * "false@@@" before that. An unknown city id returns null.
 */
package com.pelbevik.consumer.third.bitmapfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {
	static final long DAY = 86400000L;
	static final String CITIES = "{\"response\":{\"errorCode\":1,\"cityList\":[{\"cityId\":1,\"cityName\":\"南京市\"},"
			+ "{\"cityId\":2,\"cityName\":\"苏州市\"},{\"cityId\":5,\"cityName\":\"上海市\"}]}}";

	@Test
	public void cachesAreStaleFromOneDayOn() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileCache cache = new FileCache();
		// Bracketing the write between before and after tests the one-day edge without knowing the
		// exact stored timestamp.
		long before = System.currentTimeMillis();
		cache.addCityInfosCache("{\"areaList\":[]}", 98);
		long after = System.currentTimeMillis();
		// before + DAY - 1 is under a day after the write, so the entry is still fresh.
		assertEquals("false@@@{\"areaList\":[]}", cache.getCityInfosCache(before + DAY - 1, 98));
		// after + DAY is at least a day after the write, so the entry is stale.
		assertEquals("true@@@{\"areaList\":[]}", cache.getCityInfosCache(after + DAY, 98));
		// Entries are kept per city id; 97 was never written.
		assertNull(cache.getCityInfosCache(after, 97));
		cache.cacheCitys(CITIES);
		// The city list uses the same prefix format and is fresh straight after writing.
		assertEquals("false@@@" + CITIES, cache.getSDCardcitys());
	}
}
