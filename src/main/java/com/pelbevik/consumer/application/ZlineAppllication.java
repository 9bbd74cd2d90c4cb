/*
 * Sets up process-wide state at application start. It initialises the map SDK, records the version
 * code and name in Global, and seeds Global.cityInfos and Global.cityList with three default
 * cities. FirstActivity's loadAPPcitys later replaces these when a city list loads. getDeviceInfo
 * is a standalone static helper that returns device identifiers as a JSON string.
 */
package com.pelbevik.consumer.application;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.entity.City;
import com.pelbevik.consumer.utils.PackAgeInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * APP初始化信息
 *
 */
public class ZlineAppllication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());
		//应用的版本名称和版本号
		Global.versionCode = PackAgeInfoUtils.getVersionCode(getApplicationContext());
		Global.versionName = PackAgeInfoUtils.getVersionName(getApplicationContext());
		//城市信息初始化
		Global.cityInfos = new HashMap<String, City>();
		Global.cityList = new ArrayList<String>();
		City NJ = new City();
		NJ.setCityName("南京市");
		NJ.setCityId(1);
		Global.cityInfos.put("南京市", NJ);
		City SZ = new City();
		SZ.setCityId(2);
		SZ.setCityName("苏州市");
		Global.cityInfos.put("苏州市", SZ);
		City SH = new City();
		SH.setCityName("上海市");
		SH.setCityId(5);
		Global.cityInfos.put("上海市", SH);
		// The list order matches the insertion order above.
		Global.cityList.add("南京市");
		Global.cityList.add("苏州市");
		Global.cityList.add("上海市");
	}
	/**
	 * 获取设备相关的信息，如device_id、mac
	 */
	public static String getDeviceInfo(Context context) {
		// Stays null, so null is returned, if any step throws, for example a SecurityException
		// from a missing permission.
		String deviceInfo = null;
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			/*
			 * 获取手机的mac地址
			 * */
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String macAddress = info.getMacAddress();
			// The MAC is stored whether or not it is later used as the device id.
			json.put("mac", macAddress);
			// Fallback order: the telephony device id, then the MAC unless it equals that fixed
			// value, then ANDROID_ID. The result has the form {"mac":…,"device_id":…}.
			if (TextUtils.isEmpty(device_id) && !"02:00:00:00:00:00".equals(macAddress)) {
				device_id = macAddress;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(), 
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			deviceInfo = json.toString();

		}catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

}
