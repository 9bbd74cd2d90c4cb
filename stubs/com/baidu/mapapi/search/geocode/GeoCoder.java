// Stand-in for the Baidu map search SDK: geocoding over the place list (stubs places.txt), answered on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;

/**
 * Unlike Baidu's online geocoder, answers come only from the local place list, and reverseGeoCode
 * takes the nearest listed place however far off it is.
 */
public class GeoCoder {

	private Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	// 逆编码: 最近地点的地址、城市和位置
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		String[] place = Places.nearest(option.location);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.address = place[Places.DISTRICT] + place[Places.ADDRESS];
		result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
		result.addressDetail.city = place[Places.CITY];
		result.location = Places.location(place);
		handler.post(new Runnable() {
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	// 正向编码: 该城市中地址含所给地址的地点, 没有时位置为 null
	public void geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		for (String[] place : Places.all()) {
			if (place[Places.CITY].equals(option.city) && place[Places.ADDRESS].contains(option.address)) {
				result.location = Places.location(place);
				break;
			}
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	// 释放: 还没送出的结果不再送出
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
