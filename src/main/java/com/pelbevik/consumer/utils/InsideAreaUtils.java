/*
 * Decides whether a position lies inside one of a city's service areas and records the answer as
 * "true" or "false" in the static inService field and under the "in_service" key of the editor.
 * isInside stores the context and coordinates in static fields, then the area list for the city
 * comes from a local cache or from a POST request. The request's reply is cached, and the handler
 * re-reads it. checkInside parses each area's outline into a polygon and tests the point against
 * it, so every step shares the same static state.
 */
package com.pelbevik.consumer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.ZlineLatLng;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.third.bitmapfun.FileCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class InsideAreaUtils {

	/**
	 * These fields are set by isInside and read later by the asynchronous handler, so a second
	 * isInside call before a reply arrives changes what that reply is checked against.
	 */
	private static Context context;
	private static String latitude;
	private static String longitude;
	private static ZlineEditor editor;
	private static List<Map<String, Object>> areaList = null;
	private static HashMap<Integer, ZlineLatLng[]> plMap = null;
	private static int areaId;
	private static int cityId;
	/**
	 * Holds "false" or "true" once a check has decided, and the initial text otherwise.
	 */
	public static String inService = "not yet ";
	
	public static void isInside(String city, Context context, String latitude, String longitude) {
		if(editor == null)
		editor = new ZlineEditor(context);
		InsideAreaUtils.context = context;
		InsideAreaUtils.latitude = latitude;
		InsideAreaUtils.longitude = longitude;
		servicePointPrepare(city);
	}
	
	// 判断是否在服务区域
	private static void servicePointPrepare(String city) {
		// A city missing from Global.cityList is reported out of service without any cache lookup
		// or request.
		if(Global.cityList.contains(city)){
			cityId = Global.cityInfos.get(city).getCityId();
			getAreaListInfos(cityId);
		}else{
			inService = "false";
			editor.putExtra("in_service", "false");
		}
	}
	
	private static void getAreaListInfos(int cityId) {
		FileCache cache = new FileCache();
		long currentMillions = System.currentTimeMillis();
		String areaInfos = cache.getCityInfosCache(currentMillions, cityId);
		if(Assert.stringAssert(areaInfos, null)){
			// The cached text is split on "@@@": when its first part is "true", a fresh request is
			// also sent, but the cached areas are still checked at once.
			if(areaInfos.split("@@@")[0].equals("true")){
				requestCityAreas(cityId);
			}
			if(!getSDCardAreaListInfos(cityId)){
				return;
			}
		}else{
			requestCityAreas(cityId);
		}
	}
	
	private static boolean getSDCardAreaListInfos(int cityId) {
		Log.e("InsideAreaUtils", "=======getSDCardAreaListInfos=======" + cityId);
		/* 1.获取缓存 */
		FileCache cache = new FileCache();
		long currentMillions = System.currentTimeMillis();
		String areaInfos = cache.getCityInfosCache(currentMillions, cityId);
		// The second "@@@" part holds the area list that HttpServer.getAreaList parses.
		if(Assert.stringAssert(areaInfos, null)){
			areaList = HttpServer.getAreaList(areaInfos.split("@@@")[1]);
			if(!checkInside()){
				return false;
			}
		}else{
			// With no cached area data, the position is treated as in service.
			inService = "true";
			editor.putExtra("in_service", "true");
		}
		return true;
	}
	
	private static void requestCityAreas(int cityId) {
		String url = "http://api.example/ws/handset/v3/map/cityAndArea";
		HashMap<String, Object> parms = new HashMap<String, Object>();
		HashMap<String, Object> parmsMap2 = new HashMap<String, Object>();
		parms.put("cityId", cityId);

		// The body sent is {"params":{"cityId":id}}.
		parmsMap2.put("params", parms);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parmsMap2), "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.d("InsideAreaUtils", "url is "+url);
		Log.d("InsideAreaUtils", "params is "+new Gson().toJson(parmsMap2));
		// The reply arrives later on the handler below, not as a return value.
		HttpServer.doAsyncPost2("/map/cityAndArea", context, entity, handler, cityId);
	}
	
	/**
	 * A handler built with no Looper argument binds to the Looper of the thread that first loads
	 * this class.
	 */
	private static Handler handler = new Handler(){

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				try{
					JSONObject jo = (JSONObject)msg.obj;
					Log.e("InsideAreaUtils", "response---->" + jo.toString());
					String response = jo.getString("response");
					FileCache cache = new FileCache();
					
						// Uses the static cityId, which is the city of the latest isInside call
						// rather than the one this request was sent for.
						cache.addCityInfosCache(response, cityId);
						getSDCardAreaListInfos(cityId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			
			}
		};
	};
	
	private static boolean checkInside() {
		Log.e("InsideAreaUtils", "=======checkInside=======" + cityId);
		boolean isInLocate = false;
		plMap = new HashMap<Integer, ZlineLatLng[]>();
		if(areaList != null && areaList.size() > 0){
			for (Map<String, Object> areaMap : areaList) {
				// "lastURL" holds longitude_latitude pairs joined by commas, e.g.
				// "116.3_39.9,116.4_39.9" gives two points with latitude 39.9 and longitudes 116.3
				// and 116.4.
				String pointStr = (String) areaMap.get("lastURL");
	    		String[] points = pointStr.split(",");
	    		int id = (Integer) areaMap.get("id");
	    		ZlineLatLng[] LatLngs = new ZlineLatLng[points.length];
	    		for(int i=0; i<points.length; i++){
	    			String[] point = points[i].split("_");
	    			double longi = Double.parseDouble(point[0]);
	    			double lati = Double.parseDouble(point[1]);
	    			ZlineLatLng gp = new ZlineLatLng(lati, longi);
	    			LatLngs[i] = gp;
	    		}
	    		plMap.put(id, LatLngs);
			}
		}
		if(plMap.size() > 0 && Assert.stringAssert(latitude, null)){
			Set<Integer> mspKey = plMap.keySet();
			for (Integer key : mspKey) {
				ZlineLatLng[] gps  = (ZlineLatLng[]) plMap.get(key);
				// The loop stops at the first polygon containing the point and stores its id in
				// areaId.
				if(GraphUtils.isInSide(gps, new ZlineLatLng(Double.parseDouble(latitude),
						Double.parseDouble(longitude)))||isInLocate){
					isInLocate = true;
				}else{
					isInLocate = false;
				}
				if(isInLocate){
					areaId = key;
					break;
				}
			}
			if(!isInLocate){
				Log.e("InsideAreaUtils", "=======checkInside=======false");
				editor.putExtra("in_service", "false");
				inService = "false";
				return false;
			}
			Log.e("InsideAreaUtils", "=======checkInside=======true");
			inService = "true";
			editor.putExtra("in_service", "true");
			return true;
		}
		// With no polygons or no usable latitude, neither inService nor the editor is updated.
		return false;
	}

}
