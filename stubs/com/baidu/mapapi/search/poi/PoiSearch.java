// Stand-in for the Baidu map search SDK: POI search in a city over the place list (stubs places.txt), answered on the main looper.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.search.core.PoiInfo;

public class PoiSearch {

	private Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		// 城市相同, 名称或地址含关键字(关键字里的城市名不算, 空关键字什么也找不到)
		String keyword = option.keyword.replace(option.city, "").trim();
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (String[] place : Places.all()) {
			if (place[Places.CITY].equals(option.city) && keyword.length() > 0
					&& (place[Places.NAME].contains(keyword) || place[Places.ADDRESS].contains(keyword))) {
				PoiInfo poi = new PoiInfo();
				poi.name = place[Places.NAME];
				poi.address = place[Places.ADDRESS];
				poi.city = place[Places.CITY];
				poi.location = Places.location(place);
				poi.type = PoiInfo.POITYPE.POINT;
				found.add(poi);
			}
		}
		// 第 pageNum 页, 每页 pageCapacity 条
		int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
		int to = Math.min(found.size(), from + option.pageCapacity);
		final PoiResult result = new PoiResult();
		result.pois = new ArrayList<PoiInfo>(found.subList(from, to));
		handler.post(new Runnable() {
			public void run() {
				listener.onGetPoiResult(result);
			}
		});
	}

	// 释放: 还没送出的结果不再送出
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
