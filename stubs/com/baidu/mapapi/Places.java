// Stand-in helper of the Baidu location and map-search stand-ins: reads the place list places.txt (next to this class).
package com.baidu.mapapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class Places {

	// 每个地点: 名称,地址,城市,区,街道,纬度,经度
	public static final int NAME = 0, ADDRESS = 1, CITY = 2, DISTRICT = 3, STREET = 4;

	private static List<String[]> places;

	public static List<String[]> all() {
		if (places == null) {
			places = new ArrayList<String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(Places.class.getClassLoader()
						.getResourceAsStream("com/baidu/mapapi/places.txt"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0 && !line.startsWith("#")) {
						places.add(line.split(","));
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return places;
	}

	public static LatLng location(String[] place) {
		return new LatLng(Double.parseDouble(place[5]), Double.parseDouble(place[6]));
	}

	// 离该点最近的地点
	public static String[] nearest(LatLng point) {
		String[] nearest = null;
		double min = 0;
		for (String[] place : all()) {
			double distance = DistanceUtil.getDistance(point, location(place));
			if (nearest == null || distance < min) {
				nearest = place;
				min = distance;
			}
		}
		return nearest;
	}
}
