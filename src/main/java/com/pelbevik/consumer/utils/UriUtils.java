/*
 * Pulls the text between the first "id=" and the next "&" out of a URL-decoded URI and returns it
 * in a one-entry map, under "shopId" or "productId" depending on the method.
 */
package com.pelbevik.consumer.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class UriUtils {
	
	public static HashMap<String, Object> parseUriShopInfo(Uri shopUri){
		HashMap<String, Object> result = new HashMap<String, Object>();
        try {
			String shopUriParser = URLDecoder.decode(shopUri.toString(), "utf-8");
			result = new HashMap<String, Object>();
			// What follows the first "id=" in the decoded URI, up to the next "&", becomes the id.
			// Without "id=", the ArrayIndexOutOfBoundsException propagates.
			String shopId = shopUriParser.split("id=")[1].split("&")[0].trim();
			result.put("shopId", shopId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	  return result;
	}
	
	public static HashMap<String, Object> parseUriProductInfo(Uri shopUri){
		HashMap<String, Object> result = new HashMap<String, Object>();
        try {
			String shopUriParser = URLDecoder.decode(shopUri.toString(), "utf-8");
			result = new HashMap<String, Object>();
			// Decoded text ending in "id=42&page=2" yields "42".
			String productId = shopUriParser.split("id=")[1].split("&")[0].trim();
			
			result.put("productId", productId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	  return result;
	}

}
