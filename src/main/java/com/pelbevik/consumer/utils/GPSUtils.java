/*
 * Reports only whether the GPS location provider is enabled in system settings, not whether a
 * position fix is available.
 */
package com.pelbevik.consumer.utils;

import android.content.Context;
import android.location.LocationManager;

public class GPSUtils {

	/**
	 * @功能描述 : 判断GPS服务是否开启
	 * @return true 表示开启
	 */
	public static final boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gps;
	}
}
