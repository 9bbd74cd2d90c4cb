/*
 * Reads this app's version code and version name from PackageManager. It returns 0 or an empty
 * string if the package lookup fails. It also gives the package name and a network type string
 * from NetWork.getNetStatus.
 */
package com.pelbevik.consumer.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.pelbevik.consumer.network.NetWork;

/**
 * 应用包信息
 */
public class PackAgeInfoUtils {

	public static int getVersionCode(Context context) {
		try {
			// The flags value 0 asks only for basic package fields, which is enough to read the
			// version.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 当前网络类型, 如"WIFI"、"4G-cmnet"
	 */
	public static String checkNetworkInfo(Context context) {
		// Creates a new NetWork object on each call and does not cache the result.
		return new NetWork(context).getNetStatus();
	}
}
