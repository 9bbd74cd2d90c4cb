// Stand-in for the Baidu map search SDK: a reverse-geocoding result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	/**
	 * Only city here; Baidu's also carries district and street.
	 */
	public static class AddressComponent {
		public String city;
	}

	String address;
	AddressComponent addressDetail;
	LatLng location;

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public LatLng getLocation() {
		return location;
	}
}
