/*
 * Wraps one private SharedPreferences file holding string settings. putExtra and clear save with
 * commit, which writes synchronously on the calling thread before returning.
 */
package com.pelbevik.consumer.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置信息(token、定位、城市等), 所有实例共用一个配置文件, 值都是字符串
 */
public class ZlineEditor {
	private static final String PREFS_NAME = "zline_config";
	private SharedPreferences sp;

	public ZlineEditor(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getExtra(String key, String defValue) {
		// Returns defValue when the key is missing.
		return sp.getString(key, defValue);
	}

	public void putExtra(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	// 清空所有配置(退出登录)
	public void clear() {
		sp.edit().clear().commit();
	}
}
