/*
 * Holds two static helpers: a connectivity check that scans every reported network for a connected
 * one, and a cutter that shortens decimal strings by slicing text, not by rounding.
 */
package com.pelbevik.consumer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通用的一些工具
 */
public class CommonUtil {
	
	/**
     * 检测网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // Returns true at the first CONNECTED entry; a null array or no connected entry gives
            // false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	
	/**
     * 对类似9.87654的数据进行截取，长度不少于4时保留小数点后2位，长度为3时保留小数点后1位
     * @param arg
     * @return 截取后的字符串
     */ 
	public static String subStrByDot(String arg) {
        String tempStr;
        String resultStrf;
        resultStrf = arg;
        // Examples: "9.87654" has tail ".87654", giving "9.87". "1.5" falls to the second branch
        // and stays "1.5". "12.3" has tail ".3", shorter than 3, so it is unchanged. A null arg
        // throws NullPointerException.
        if (arg.indexOf(".") != -1 && arg.length() >= 4) {
            tempStr = arg.substring(arg.indexOf("."));
            if (tempStr.length() >= 3) {
                resultStrf = arg.substring(0, arg.indexOf(".") + 3);
            }
        } else if (arg.indexOf(".") != -1 && arg.length() >= 3) {
            tempStr = arg.substring(arg.indexOf("."));
            if (tempStr.length() >= 2) {
                resultStrf = arg.substring(0, arg.indexOf(".") + 2);
            }
        }
        return resultStrf;
    }

}
