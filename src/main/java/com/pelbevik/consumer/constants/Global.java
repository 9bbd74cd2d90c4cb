/*
 * Holds process-wide static state that screens read and write directly: navigation targets, login
 * and payment flags, city data and pending upload records. It also builds a fixed table of 48
 * half-hour delivery slots once, in a static block, with a lookup from slot text back to its
 * index.
 */
package com.pelbevik.consumer.constants;

import com.pelbevik.consumer.entity.City;
import com.pelbevik.consumer.entity.TerminalInterfaceCensus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局变量
 */
public class Global {
	// 返回时要重新打开的界面: "shop_detail"、"product_detail"、"OrderList"、"OrderSuccess"等
	public static String ACTIVITY_INFO = "";
	// 与ACTIVITY_INFO对应的店铺或商品ID
	public static long IDS = -1;
	// 主界面选中的tab(R.id.rb_*)
	public static int RADIO_ID = 0;
	/**
	 * LogInActivity resets this to 0 on create, sets it to 1 after a successful login, and closes
	 * itself on resume whenever it is 1.
	 */
	public static int BACK_FLAG = 0;
	// 登录状态, 0为未登录
	public static int LAND_STATUS = 0;
	// 正在支付的订单号
	public static String ORDER_CODE_TEMP = null;
	// 1为微信支付中
	public static int WeChatPay = 0;
	// 店铺ID -> 已选代金券
	public static HashMap<Integer, String> VOUCHER_CODES = new HashMap<Integer, String>();
	// 开通服务的城市
	public static HashMap<String, City> cityInfos = new HashMap<String, City>();
	public static ArrayList<String> cityList = new ArrayList<String>();
	// 待上传的接口统计
	public static ArrayList<TerminalInterfaceCensus> interfaceDatasToLoad = new ArrayList<TerminalInterfaceCensus>();
	public static boolean isUpLoading = false;
	public static int versionCode = 0;
	public static String versionName = null;

	/**
	 * 配送时间段, 每半小时一段: "00:00-00:30" ... "23:30-24:00", 下标即服务器的时间段号
	 */
	public static String[] TIME_DIVITION = new String[48];
	static {
		for (int i = 0; i < TIME_DIVITION.length; i++) {
			// Slot i runs from half-hour i to i+1. For i = 3 this gives "01:30-02:00", and for i =
			// 47 "23:30-24:00", with hour 24 written as it is.
			TIME_DIVITION[i] = String.format("%02d:%02d-%02d:%02d", i / 2, i % 2 * 30, (i + 1) / 2, (i + 1) % 2 * 30);
		}
	}

	/**
	 * 时间段文字对应的下标, 没有时返回-1
	 */
	public static int getPosition(String time) {
		for (int i = 0; i < TIME_DIVITION.length; i++) {
			// Needs an exact text match. A null or differently formatted argument never matches
			// and falls through to -1.
			if (TIME_DIVITION[i].equals(time)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 热门搜索关键字
	 */
	public static ArrayList<String> getSearchKeys() {
		// Builds a fresh list on each call, so a caller can change the result without affecting
		// later calls.
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("盖浇饭");
		keys.add("麻辣烫");
		keys.add("炸鸡");
		keys.add("面条");
		keys.add("奶茶");
		keys.add("水果");
		return keys;
	}
}
