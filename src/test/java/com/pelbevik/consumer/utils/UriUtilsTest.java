/*
 * UriUtils reads the id query value of a shop or product link into a map under shopId or
 * productId. A link without an id gives an empty map.
 */
package com.pelbevik.consumer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

	@Test
	public void theIdFollowsTheFirstIdEquals() {
		assertEquals("101", UriUtils.parseUriShopInfo(Uri.parse("zline://shop?id=101")).get("shopId"));
		// Parameters after the id are ignored.
		assertEquals("101", UriUtils.parseUriShopInfo(Uri.parse("zline://shop?id=101&from=banner")).get("shopId"));
		assertEquals("1042", UriUtils.parseUriProductInfo(Uri.parse("zline://product?id=1042&from=banner")).get("productId"));
		// The encoded leading space does not end up in the id.
		assertEquals("1042", UriUtils.parseUriProductInfo(Uri.parse("zline://product?id=%201042")).get("productId"));
		// Empty, not null.
		assertTrue(UriUtils.parseUriProductInfo(Uri.parse("zline://product")).isEmpty());
	}
}
