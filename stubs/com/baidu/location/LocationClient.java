// Stand-in for the Baidu location SDK (a device): after start() delivers the fix of the setting zline.location on the main looper every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.model.LatLng;

/**
 * Unlike Baidu's client, the fix comes from the system property zline.location, not the device.
 */
public class LocationClient {

	private Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option;
	private boolean started = false;

	private Runnable fix = new Runnable() {
		public void run() {
			// 定位点 "纬度,经度", 地址取地点表中最近的地点
			String[] point = System.getProperty("zline.location", "32.0415,118.7781").split(",");
			BDLocation location = new BDLocation();
			location.latitude = Double.parseDouble(point[0]);
			location.longitude = Double.parseDouble(point[1]);
			String[] place = Places.nearest(new LatLng(location.latitude, location.longitude));
			location.city = place[Places.CITY];
			location.district = place[Places.DISTRICT];
			location.street = place[Places.STREET];
			location.streetNumber = place[Places.ADDRESS].substring(place[Places.STREET].length());
			listener.onReceiveLocation(location);
			if (started) {
				// Any scan span repeats here, even below 1000 ms, where Baidu's client locates
				// only once.
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}
}
