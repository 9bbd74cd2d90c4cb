// Stand-in for the Baidu map search SDK: a geocoding result (location null when the address is unknown).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {

	LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
