/*
 * Start-up activity that runs two tasks in parallel: a one-shot location fix and loading of the
 * service city list. The city list is read from the FileCache SD-card copy, and refreshed from the
 * server when needed. Both tasks report through myHandler's LOCATION message. When both flags are
 * set, the handler compares the fix with the position saved by ZlineEditor and records whether the
 * user moved. It also stores the current address and city, then opens MainActivity.
 * Global.cityInfos and Global.cityList are the shared state; loadAPPcitys refills them.
 */
package com.pelbevik.consumer.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.MainActivity;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.db.utils.UserInterfaceResponse;
import com.pelbevik.consumer.entity.City;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.third.bitmapfun.FileCache;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.InsideAreaUtils;
import com.pelbevik.consumer.utils.ZlineCrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FirstActivity extends Activity{
	private static final String TAG = FirstActivity.class.getSimpleName();
	private final int LOCATION = 1;
	/**
	 * Passed to doAsyncPost2 as the request tag and matched against msg.arg1 in the 200 branch.
	 */
	private final int SERVICE_CITYS = 1;
	private LocationClient mapLocClient = null;
	private LocationClientListener mapLocListener = null;
	/**
	 * Set only by the location listener, and only when the fix includes a city.
	 */
	private boolean GPS_END = false;
	/**
	 * Set when the city list has loaded, failed or been rejected. onResume clears it so each
	 * resume waits for a fresh load.
	 */
	private boolean LOADING_END = false;
	private List<Map<String, Object>> areaList = null;
	private String preAddr, latitude, longitude, city;
	/**
	 * These three hold the values saved by the previous run, read in componentInit. They are null
	 * on the first run.
	 */
	private String cityName;
	private String userX;
	private String userY;
	private String cityId;
	private ZlineSqlite db;
	private ZlineEditor editor;

	/**
	 * Handles three message codes: 200 for an HTTP reply carrying a JSONObject, 400 for a network
	 * failure, and LOCATION for the navigation decision.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					FileCache fileCache = new FileCache();
					JSONObject response = (JSONObject) msg.obj;
					int errorCode = HttpServer.getErrorCode(response.toString());						
					try {
						// An error code of 1 is treated as success. Any other code ends loading
						// and keeps whatever cities Global already holds.
						if (errorCode == 1) {
							switch(msg.arg1) {
								case SERVICE_CITYS:
									// The raw reply is cached before parsing, so getSDCardCitys
									// can use it on the next resume.
									fileCache.cacheCitys(response.toString());//缓存再查看
									loadAPPcitys(response.toString());
									break;
							}
						}else {
							LOADING_END = true;
							myHandler.sendEmptyMessage(LOCATION);
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// A network failure also ends loading, so start-up can go on with the current city
				// list.
				case 400:
					LOADING_END = true;
					myHandler.sendEmptyMessage(LOCATION);
					Toast.makeText(FirstActivity.this, "网络不给力，请连接网络",
							Toast.LENGTH_LONG).show();
					break;
				case LOCATION:
					Log.d(TAG, " GPS_END "  + GPS_END + " LOADING_END " + LOADING_END);
					// Navigation waits for both the location fix (GPS_END) and the city list
					// (LOADING_END). Each side sends LOCATION after it finishes, so whichever
					// finishes last moves on to MainActivity, once: a later LOCATION (such as from a
					// refreshed city list) finds the activity finishing.
					if (GPS_END && LOADING_END && !isFinishing()) {
						//判断用户是否在城市服务范围内
						InsideAreaUtils.isInside(city, FirstActivity.this, latitude, longitude);
						Log.d(TAG, "inService " + InsideAreaUtils.inService);
						Log.d(TAG, "preAddr " + preAddr);
						Intent intent;
						// Without a usable address, the activity opens MainActivity directly and
						// saves nothing to the editor.
						if (!Assert.stringAssert(preAddr, null)) {
							Toast.makeText(FirstActivity.this, "小零无法获取您的地址信息，请确保网络流畅", Toast.LENGTH_SHORT).show();
							intent = new Intent(FirstActivity.this, MainActivity.class);
   	    					startActivity(intent);
   	    					finish();
							break;
						}
						
						// A saved city plus saved coordinates means there was a previous run. In
						// that case the user's movement is measured. Otherwise the current fix is
						// saved as the new reference.
						if (Assert.stringAssert(cityName, null)) { //配置文件中有城市名
							if (Assert.stringAssert(userX, null) && Assert.stringAssert(userY, null)) { //有上次定位经纬度，需要上次定位经纬度
								// The -1 values are sentinels. If the parse is skipped, they stay
								// -1, the distance check below is skipped, and addr_changed
								// becomes "no".
								double userx = -1, usery = -1, latt = -1, lng = -1; //用户经纬度
								// These locals shadow the fields and re-read the saved values,
								// using "" as the default.
								String userX = editor.getExtra("user_x", "");
								String userY = editor.getExtra("user_y", "");
								String pre_addr = editor.getExtra("user_x", "");
								if (Assert.stringAssert(pre_addr, null)) { //上次定位经度
									userx = Double.parseDouble(userX);
									usery = Double.parseDouble(userY);
									lng = Double.parseDouble(longitude);
									latt = Double.parseDouble(latitude);
								} 
								Log.d(TAG, "userX " + userx + " userY " + usery);
								Log.d(TAG, "latitude " + latt + " longitude " + lng);
								// Distance is measured only when both saved values were parsed and
								// each differs from the matching current coordinate. user_x is
								// compared with longitude and user_y with latitude.
								if (userx != -1 && usery != -1 && userx != lng && usery != latt) {
									// LatLng takes latitude first. That is why the saved user_y
									// comes before user_x here.
									LatLng p1LL = new LatLng(usery, userx);
									LatLng p2LL = new LatLng(latt, lng);
									//计算两点距离
									double distance = DistanceUtil.getDistance(p1LL,p2LL);
									Log.d(TAG, "distance " + distance);
									// For example, 620 m gives "yes" and 499.9 m gives "no". In
									// both cases the saved coordinates and address keep their
									// older values.
									if (distance >= 500) {
										editor.putExtra("addr_changed", "yes");
									} else {
										editor.putExtra("addr_changed", "no");
									}
   	    							intent = new Intent(FirstActivity.this, MainActivity.class);
   	    							startActivity(intent);
   	    							finish();
									break;
								} 
								editor.putExtra("addr_changed", "no");
   	    						intent = new Intent(FirstActivity.this, MainActivity.class);
   	    						startActivity(intent);
   	    						finish();
								break;
							}
							
							//将信息写入预配置文件
							editor.putExtra("addr_changed", "no");
							editor.putExtra("pre_addr", preAddr);
							editor.putExtra("user_x", longitude);
							editor.putExtra("user_y",latitude);
							// city_id and city are written only when the located city name is a
							// key in Global.cityInfos. Otherwise the saved city stays unchanged.
							if (Global.cityInfos.get(city) != null) {
								editor.putExtra("city_id", Global.cityInfos.get(city).getCityId() + "");
								editor.putExtra("city", city);
							}
							intent = new Intent(FirstActivity.this, MainActivity.class);
    						startActivity(intent);
    						finish();
							break;
						}
						// No saved city exists. The same values are written as in the branch
						// above.
						editor.putExtra("addr_changed", "no");
						editor.putExtra("pre_addr", preAddr);
						editor.putExtra("user_x", longitude);
						editor.putExtra("user_y",latitude);
						if (Global.cityInfos.get(city) != null) {
							editor.putExtra("city_id", Global.cityInfos.get(city).getCityId() + "");
							editor.putExtra("city", city);
						}
						intent = new Intent(FirstActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
					break;
			}
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_first);
		ZlineCrashHandler crashHandler = ZlineCrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(FirstActivity.this);
        // componentInit must run first, because it creates the editor that onResume and the
        // handler use. locationInit must run before locationStart, which does nothing while
        // mapLocClient is null.
        componentInit();
		locationInit();
		locationStart();
	}
	/**
	 * 初始化定位参数
	 */
	public void locationInit(){
		mapLocClient = new LocationClient(getApplicationContext());
		mapLocListener = new LocationClientListener();
		mapLocClient.registerLocationListener(mapLocListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		// The client could report every second, but the listener stops it after its first
		// callback.
		option.setScanSpan(1000);//设置发起定位请求的间隔为1000ms
		option.setCoorType("bd09ll");//设置返回经纬度
		option.setIsNeedAddress(true);//需要地址信息
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度模式
		mapLocClient.setLocOption(option);
	}
	/**
	 * start定位
	 */
	public void locationStart() {
		if(mapLocClient != null && !mapLocClient.isStarted()) {
			mapLocClient.start();
		}
	}
	/**
	 * 关闭定位
	 */
	public void locationStop() {
		if (mapLocClient != null && mapLocClient.isStarted()) {
			mapLocClient.stop();
		}
	}
	/**
	 * 初始化组件
	 */
	public void componentInit() {
		editor = new ZlineEditor(FirstActivity.this);
		db = new ZlineSqlite(FirstActivity.this);
		userX = editor.getExtra("user_x", null);
		userY = editor.getExtra("user_y", null);
		cityName = editor.getExtra("city", null);
		ImageView iv = (ImageView) findViewById(R.id.im_startapp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 定位监听器
	 */
	public class LocationClientListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Every field is overwritten on each callback before any check. preAddr is built by
			// joining district, street and street number.
			city = location.getCity();
			preAddr = location.getDistrict() + location.getStreet()+ location.getStreetNumber(); 
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			Log.d(TAG, "location city " + city + " preAddr " + preAddr + " latitude " + latitude + " longitude " + longitude );
			if (city != null) {
				myHandler.sendEmptyMessage(LOCATION);
				GPS_END = true;
				locationStop();
			} else {
				Toast.makeText(FirstActivity.this, "请保持gps的打开状态或者网络的流畅", Toast.LENGTH_LONG).show();
				locationStop();
				Intent intent = new Intent(FirstActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		@Override
		public void onReceivePoi(BDLocation poi) {
		}
	}
	
	/**
	 * 请求城市列表接口
	 */
	private void requestCitys() {
		// The full URL is only logged. The request itself goes through HttpServer.doAsyncPost2
		// with the relative path, and its outcome reaches myHandler.
		String url = "http://handset.api.example/ws/handset/v3/map/cityList";
		Log.d(TAG, "url is " + url);
		Log.d(TAG, "not need params.....");
		// The request body is the JSON object {"params":""}.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("params", "");
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(params));
			HttpServer.doAsyncPost2("/map/cityList", FirstActivity.this, entity, myHandler, SERVICE_CITYS);
		} catch(Exception e) {
			e.printStackTrace();
		}	
	} 
	
	private void getSDCardCitys() {
		FileCache cache = new FileCache();
		String citys = cache.getSDCardcitys();
		if (Assert.stringAssert(citys, null)) {
			// The cache text has the form flag@@@json. For "true@@@…", the cached list is loaded
			// now and a refresh is also requested; the refreshed reply later reloads the cities
			// and sends LOCATION again.
			String isNeedRefresh = citys.split("@@@")[0];
			citys = citys.split("@@@")[1];
			if (isNeedRefresh.equals("true")) {
				requestCitys();
			}
			loadAPPcitys(citys);
		} else {
			// With no cached copy, loading ends only when the server reply arrives or fails.
			requestCitys();
		}
	}
	
	/**
	 * 加载城市列表
	 * @param cityListData
	 */
	private void loadAPPcitys(String cityListData) {
		try {
			// Expects the shape {"response":{"cityList":…}}. The cityList value is read as text
			// and turned into City objects by Gson.
			JSONObject json = new JSONObject(cityListData);
			JSONObject resJson = json.getJSONObject("response");
			ArrayList<City> citys = new Gson().fromJson((resJson.getString("cityList")),
		  			new TypeToken<ArrayList<City>>(){}.getType());
	    	// Both collections are cleared first, so a loaded list replaces the defaults set by
	    	// the application. A repeated city name overwrites its map entry but appears twice in
	    	// the list.
	    	Global.cityInfos.clear();
	    	Global.cityList.clear();
			for (City city : citys) {
				Log.d("FirstActivity", "city_name " + city.getCityName());
				Global.cityInfos.put(city.getCityName(), city);
				Global.cityList.add(city.getCityName());
			}
			LOADING_END = true;
			myHandler.sendEmptyMessage(LOCATION);
		} catch (Exception e) {
			e.printStackTrace();
			// An unreadable list still ends loading, like a server error, with the cities in Global.
			LOADING_END = true;
			myHandler.sendEmptyMessage(LOCATION);
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("FirstActivity", "app city " + editor.getExtra("city", "xx"));
		// Cleared before loading, so the handler waits for this resume's city list and not a
		// previous one.
		LOADING_END = false;
		getSDCardCitys();
		// The file cache is cleared on a separate thread, off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileCache fileCache = new FileCache();
				fileCache.ClearFileCache();
			}
		}).start();
		UserInterfaceResponse.isNeedToUpload(FirstActivity.this);
	}

}
