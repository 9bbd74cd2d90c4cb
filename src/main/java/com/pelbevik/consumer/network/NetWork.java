/*
 * Describes the device's current connection as a short label. getNetStatus reads the active
 * connection and the mobile and Wi-Fi states from ConnectivityManager. For a connected mobile link
 * it maps the subtype through getNetworkClass to a generation and appends the APN. The label is
 * returned and also kept in the static networkType, so all instances share it and the last call
 * wins.
 */
package com.pelbevik.consumer.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWork {
	private Context context;
	private TelephonyManager telManager ;
	private ConnectivityManager conManager ;
	private String currentAPN;
	public static String networkType = null;
	public static final int NETWORK_CLASS_UNKNOWN = 0;
	public static final int NETWORK_CLASS_2_G = 1;
	public static final int NETWORK_CLASS_3_G = 2;
	public static final int NETWORK_CLASS_4_G = 3;
	
	public NetWork(Context context) {
		this.context = context;
	}
	
	
	public String getNetStatus(){
		telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取当前APN
		NetworkInfo info = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 移动网络连接相关的信息
		// The APN comes from the mobile connection's extra info; when it is null, the
		// concatenation below yields labels like "3G-null".
		currentAPN = info == null ? null : info.getExtraInfo();

		NetworkInfo conInfo = conManager.getActiveNetworkInfo(); // 当前活动网络连接的信息
		// With no active connection the label is "network cannt work", and Wi-Fi and mobile states
		// are not checked.
		if (conInfo == null) {
			networkType = "network cannt work";
		} else {
			//移动网络连接状态
			NetworkInfo.State state = info == null ? null : info.getState(); 
			//wifi网络连接状态
			NetworkInfo.State wifistate = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
			
			// Wi-Fi is tested first, so with both links connected the label is "WIFI".
			if(NetworkInfo.State.CONNECTED == wifistate){
				networkType = "WIFI";
			}else if(NetworkInfo.State.CONNECTED == state){
				//传入当前连接的接入点类型
				if(getNetworkClass(info.getSubtype()) == NETWORK_CLASS_UNKNOWN){
					networkType = "unKnown netType";
				} else if(getNetworkClass(info.getSubtype()) == NETWORK_CLASS_2_G){
					networkType = "2G" + "-" + currentAPN;
				} else if(getNetworkClass(info.getSubtype()) == NETWORK_CLASS_3_G){
					networkType = "3G" + "-" + currentAPN;
				} else if(getNetworkClass(info.getSubtype()) == NETWORK_CLASS_4_G){
					networkType = "4G" + "-" + currentAPN;
				}
			} else {
				// An active connection exists but neither Wi-Fi nor mobile is connected, so the
				// label is empty.
				networkType = "";
			}
		}
		return networkType;
	}
	
	
	/**
	 * 判断当前网络的类型
	 * @param networkType
	 * @return
	 */
	public static int getNetworkClass(int networkType) {
		// Each TelephonyManager subtype maps to one class. For example, NETWORK_TYPE_HSPA returns
		// NETWORK_CLASS_3_G, giving "3G-" plus the APN in getNetStatus. Unlisted subtypes,
		// including NETWORK_TYPE_UNKNOWN, return NETWORK_CLASS_UNKNOWN.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return NETWORK_CLASS_2_G;
			
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NETWORK_CLASS_3_G;

		case TelephonyManager.NETWORK_TYPE_LTE:
			return NETWORK_CLASS_4_G;
		default:
			return NETWORK_CLASS_UNKNOWN;
		}
	}

}
