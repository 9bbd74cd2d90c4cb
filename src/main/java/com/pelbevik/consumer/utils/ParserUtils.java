/*
 * Parses a JSON string with Gson into the given class, logging and returning null when any
 * exception occurs.
 */
package com.pelbevik.consumer.utils;

import com.google.gson.Gson;

/**
 * json 字符串解析
 */
public class ParserUtils {
	private static final String TAG = ParserUtils.class.getSimpleName();

	public static <T> T parse(String result, Class<?> clazz) {
		try {
			Gson gson = new Gson();
			return (T) gson.fromJson(result, clazz);
		} catch (Exception e) {
			L.d(TAG, e.getMessage() + "");
			e.printStackTrace();
		}
		return null;
	}
}
