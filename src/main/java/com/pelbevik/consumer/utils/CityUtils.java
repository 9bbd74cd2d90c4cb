package com.pelbevik.consumer.utils;

public class CityUtils {
	
	/**
	 * 获取搜索使用的城市关键字，目前直接返回所在的城市
	 * @param destStr 用户输入的搜索字符串
	 * @param city 所在的城市
	 * @return 搜索使用的城市
	 */
	public static String getSearchCity(String destStr,String city){
		return city;
	}
}
