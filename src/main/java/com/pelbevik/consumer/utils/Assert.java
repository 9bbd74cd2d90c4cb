package com.pelbevik.consumer.utils;

import java.util.List;
import java.util.Map;

/** 
 *  非空判定
 */  
public class Assert 
{
	/**
	 *	判断String值是否合法
	 *	@param	aserStr	判断的对象
	 *	@param	desStr	判断结果不合法对象
	 *	@return	判断的结果
	 */
	public static boolean stringAssert(String aserStr, String desStr){
		if(aserStr == null || aserStr.trim().equals("") || aserStr.trim().equals("null")
				|| (desStr != null && aserStr.trim().equals(desStr))) {
			return false;
		}
		return true;
	}
	
	/**
	 *	判断List值是否合法(长度>0)
	 *  @param	listData	判断的对象
	 *	@return	true		合法
	 *			false		不合法
	 */
	public static boolean listAssert(List listData){
		// Returns false for null or empty lists.
		if(listData == null || listData.size() <= 0){
			return false;
		}
		return true;
	}
	
	/**
	 *	判断map值是否合法
	 *  @param	mapData	判断的对象
	 *	@return	true		合法
	 *			false		不合法
	 */
	public static boolean mapAssert(Map mapData){
		// Returns false for null or empty maps.
		if(mapData == null || mapData.size() == 0){
			return false;
		}
		return true;
	}
}
