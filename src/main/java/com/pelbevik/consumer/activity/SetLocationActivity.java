/*
 * Lets the user choose the location that MainActivity will use, from one of three sources: a Baidu
 * LocationClient fix (reverse-geocoded when the fix has no city), a keyword POI search typed into
 * a full-screen popup, or the saved address list. That list is read first from the local
 * ZlineSqlite table and then replaced by the server's /address/list reply. The location listeners
 * and click handlers share the fields appCity, cityId, latitude, longitude, preAddr and
 * gpsAddress. Picking the GPS address, a search hit or a saved address writes city_id, pre_addr,
 * user_x (longitude), user_y (latitude) and city into the ZlineEditor, starts MainActivity, posts
 * message 1 to the handler under FindFragment.TAG and finishes. onCreate must build the popup
 * views before listenerInit attaches to them.
 */
package com.pelbevik.consumer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.MyLocationAdapter;
import com.pelbevik.consumer.adapter.SearchedAddrsAdapter;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.TerminalUserAddressEntity;
import com.pelbevik.consumer.fragment.FindFragment;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.GPSUtils;
import com.pelbevik.consumer.utils.HandlerManager;
import com.pelbevik.consumer.utils.InsideAreaUtils;
import com.pelbevik.consumer.utils.T;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SetLocationActivity extends Activity implements OnClickListener{

	
	//首页控件
	private TextView 				tvGpsLocation;  					//定位
	private ImageView				ivGpsLocation;						//GPS图标
	private TextView				tvUseMyLocation;					//使用我的常用地址
	private ListView				rlvMyLocations;						//我的地址列表
	private TextView 				searchTv ;							//搜索地址
	private ImageView				backIv;								//返回键				
			
	//弹出框类控件
	private PopupWindow				searchPopupWindow;					//搜索地址弹出框
	private RelativeLayout			searchView;							//搜索地址视图
	private TextView				tvConfirm;							//搜索确认
	private AutoCompleteTextView 	atvInput;							//地址输入框														
	private ListView 				lvSearchedAddrs;					//搜索地址列表
	private ProgressBar				pbLoad;								//正在搜索
	private TextView				tvNotation;							//搜索不到地址提示
	private RelativeLayout			parent;

	private RelativeLayout 			popRl;								//搜索弹出框背景
	//服务器返回的用户常用地址
	private ArrayList<TerminalUserAddressEntity>		serverLocationDatas;	
					
	//我的地址列表视图
	private ArrayList<TerminalUserAddressEntity> 		myLocationListDatas; 
	private MyLocationAdapter		myLocationAdapter;						
	//editor用于保存到本地手机
	private ZlineEditor 			editor; 
	//数据库操作工具类
	private ZlineSqlite 			db;
	//从服务器获取常用地址
	private final int 		USED_ADDRESS = 1;
	//显示软键盘
	private final int 		SHOW_SOFTINPUT = 100;

	//百度地图定位
	private LocationClient	mapLocClient = null;											
	private LocationClientListener mapLocListener = null;
	private PoiSearch						mPoiSearch = null;		 			//POI搜索
	private GeoCoder 						mGeoCoder = null;						//逆编码
	private OnGetGeoCodeResultListener 		mGeoResultListener = null; 	   	 	
	private SuggestionSearch				mSuggestionSearch = null; 			//搜索地址建议
	private OnSuggestionResultListener 		mSuggestionResultListener = null;
	private OnPoiSearchResultListener		mPoiSearchResultListener = null;
	private ArrayAdapter<String> 		    sugAdapter = null;       			 //搜索地址建议适配器
	//用户输入地址列表
	private ArrayList<TerminalUserAddressEntity>		addrsDatas = new ArrayList<TerminalUserAddressEntity>();     //搜索地址建议后形成的地址列表
	private SearchedAddrsAdapter			  searchedAddrsAdapter = null;									//搜索地址建议适配器
	/**
	 * Written by location fixes (null when a fix has no city), reverse geocode results and list
	 * selections, and read as the fallback city for searches whose input names no known city.
	 */
	private String appCity;										//app当前的区域
	private String searchCity = null;									//输入框搜索
	/**
	 * Coordinates are held as strings of doubles and saved as user_x (longitude) and user_y
	 * (latitude); longitude starts null and is set only by a fix, a reverse geocode or a
	 * selection, and the GPS button checks it before use.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Lookups that miss Global.cityInfos leave this unchanged, so it keeps the last matched id, or
	 * 0 before any match.
	 */
	private int   cityId;
	private String  preAddr;
	/**
	 * District, street and street number from the last fix, or the reverse-geocoded address; shown
	 * in tvGpsLocation and saved as pre_addr by the GPS button.
	 */
	private String gpsAddress;
	/**
	 * Index into addrsDatas of the entry being forward-geocoded; moved on by one each time a
	 * geocode returns no location.
	 */
	private int   keyPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_location);
		// componentInit also runs popWindowInit, so atvInput, tvConfirm and lvSearchedAddrs exist
		// before listenerInit attaches listeners to them.
		componentInit();		
		listenerInit();		
		//打开GPS定位
		locationInit();  
		locationStart();   	
		searchComponentsInit();
		// Runs last, creating the editor and db read by onResume and the click handlers, and
		// sending the first server address request.
		dataInit();
	}
	
	/**
	 * Main-thread handler with three cases: SHOW_SOFTINPUT forces the keyboard onto atvInput, what
	 * 200 carries a HttpServer JSON reply in obj with the request tag in arg1, and what 400 shows
	 * a timeout toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 键盘提示
			case SHOW_SOFTINPUT:
				InputMethodManager infl =  (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
				infl.showSoftInput(atvInput, InputMethodManager.SHOW_FORCED);  
				break;
			// 从服务器获取常用地址
			case 200:
				JSONObject	 	usedAddress = (JSONObject) msg.obj;
				// The reply is used only when HttpServer reports error code 1; any other code
				// leaves the shown list and the local table untouched.
				if ( HttpServer.getErrorCode(usedAddress.toString()) == 1) {
					switch (msg.arg1) {
					case USED_ADDRESS:
						// Only the USED_ADDRESS tag is handled; the parsed list replaces both the
						// displayed list and the local table.
						serverLocationDatas = HttpServer.getUsedAddress(usedAddress.toString());
						//列表数据初始化
						mergeMyAndServerLocations();
						break;
					default:
						break;
					}
				}
				break;
			case 400:
				Toast.makeText(SetLocationActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 组件初始化
	 * @param : void
	 * @return : void
	 */
	private void componentInit()
	{
		//父容器
		parent = (RelativeLayout) findViewById(R.id.rl_parent);
		//首页
		tvGpsLocation		 = (TextView)		findViewById(R.id.tv_gps_location);				//定位
		ivGpsLocation		 = (ImageView)		findViewById(R.id.iv_gps_location);				//定位图标
		tvUseMyLocation		 = (TextView)	    findViewById(R.id.tv_use_mylocation);			//我的常用地址
		rlvMyLocations		 = (ListView)		findViewById(R.id.lv_mylocations);				//我的地址列表
		searchTv			 = (TextView)	    findViewById(R.id.tv_search);					//搜索
		backIv				 = (ImageView)			findViewById(R.id.iv_back);					//返回
		backIv.setOnClickListener(this);
		//弹出框
		popWindowInit();
	}

	/**
	 * 数据初始化
	 * @param : void	
	 * @return : void
	 */
	private void dataInit() {
		editor = new ZlineEditor(this);
		db = new ZlineSqlite(this);
		//检查用户是否登录
		if (Assert.stringAssert(editor.getExtra("user_first_token", ""), ""))
		{
			//没有登录
			tvUseMyLocation.setText("我的常用地址");
			// dataInit runs after listenerInit, and setOnClickListener makes a view clickable, so
			// this call has to come afterwards to take effect.
			tvUseMyLocation.setClickable(false);
		}
		else
		{
			//已登录
			tvUseMyLocation.setText("使用我的常用地址");
			tvUseMyLocation.setClickable(true);
		}
		//搜索地址列表
		//本地数据库地址
		myLocationListDatas = db.getUserAddress();
		// Local rows are shown at once, so the list is filled while the server request is still
		// pending.
		myLocationAdapter	= new MyLocationAdapter(this, myLocationListDatas);
		rlvMyLocations.setAdapter(myLocationAdapter);
		//服务器地址
		serverLocationDatas = new ArrayList<TerminalUserAddressEntity>();
		//获取服务器用户常用地址
		getUserUsedAddress();
	}


	/**
	 * 合并用户本地地址和服务器地址数据
	 * @param : void
	 * @return : void
	 */
	private void mergeMyAndServerLocations()
	{
		// The first visible row is kept so the refreshed list stays at the same scroll spot, e.g.
		// row 3 stays on top if the new list still has at least four entries.
		int selection = rlvMyLocations.getFirstVisiblePosition();
		//刷新列表内容
		myLocationListDatas = serverLocationDatas;
		// myLocationListDatas and the adapter now both refer to the server list, which the
		// saved-address click handler indexes by position.
		myLocationAdapter = new MyLocationAdapter(this, serverLocationDatas);
		rlvMyLocations.setAdapter(myLocationAdapter);
		rlvMyLocations.setSelection(selection);
		//服务器和本地同步
		db.clearUserAddress();
		// The local table is wiped and refilled so it mirrors the server; an empty server list
		// leaves it empty.
		for (TerminalUserAddressEntity userAddress : serverLocationDatas) {
			db.insertUserAddress(userAddress);
		}
	}
	
	/**
	 * 搜索相关组件初始化
	 * @param : void
	 * @return : void
	 */
	private void searchComponentsInit()
	{
		//地址搜索建议
		mSuggestionSearch = SuggestionSearch.newInstance();
		//地址搜索
		mPoiSearch = PoiSearch.newInstance();
		
		// Results come back through these listeners; the POI listener fills addrsDatas and redraws
		// the search list.
		mSuggestionResultListener = new OnSuggestionResultListener();
		mPoiSearchResultListener  = new OnPoiSearchResultListener();
	
		mSuggestionSearch.setOnGetSuggestionResultListener(mSuggestionResultListener);
		mPoiSearch.setOnGetPoiSearchResultListener(mPoiSearchResultListener);
		
		//逆编码
		mGeoCoder = GeoCoder.newInstance();
		// One listener serves both forward geocoding, which steps through addrsDatas, and the
		// reverse geocoding started when a fix has no city.
		mGeoResultListener = new OnGetGeoCodeResultListener();
		mGeoCoder.setOnGetGeoCodeResultListener(mGeoResultListener);
	}
	
	
	/**
	 * 组件监听初始化
	 * @param : void
	 * @return : void
	 */
	private void listenerInit() {
		ivGpsLocation.setOnClickListener(this);
		searchTv.setOnClickListener(this);				//搜索弹出
		tvUseMyLocation.setOnClickListener(this); 		//使用我的常用地址
		tvGpsLocation.setOnClickListener(this);			//GPS定位按钮
		//地址输入监听
		atvInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {	
				//搜索建议数据初始化
				if (addrsDatas != null) {
					// Any edit clears the previous hits at once so stale rows cannot be tapped;
					// the adapter, if already created, is told the list shrank.
					addrsDatas.clear();
					
					if (searchedAddrsAdapter != null) {
						searchedAddrsAdapter.notifyDataSetChanged();
					}
					tvNotation.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {		
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String inputString = s.toString(); 
				int str_length = inputString.length();
				
				if (str_length > 0) {	
					// A trailing space is removed by setting the text again, which reruns this
					// watcher on the trimmed value; for example "ab " becomes "ab", and that
					// second pass starts the search.
					if ( inputString.charAt(str_length - 1) == ' ') {
						
						String destnation = inputString.substring(0, str_length - 1);
						atvInput.setText(destnation);
						atvInput.setSelection(destnation.length());				
					}else 
					{
						
						// A single character starts no search; two or more do.
						if (str_length >= 2)
						{	
							// 匹配城市
							searchCity = null;
							// The first entry of Global.cityList contained in the input becomes
							// the search city, so naming a city in the text limits the search to
							// it.
							for (String temp : Global.cityList)
							{
									if (inputString.contains(temp))
									{
											 searchCity = temp;
											 break;
									}
							}
																																			
							//如果输入的地址上没有包含城市
							if (!Assert.stringAssert(searchCity, null)){
										// Without a matched city the search uses appCity, the city
										// of the current fix or the last selection.
										searchCity = appCity;
							}
																	
							try{
										Log.d("SetLocationActivity", "searchCity "+searchCity);
										// Asks for the first page of at most 50 POIs; the answer
										// arrives in OnPoiSearchResultListener, which hides pbLoad
										// again.
										mPoiSearch.searchInCity(new PoiCitySearchOption()
										//在 哪个 城市
									    .city(searchCity) 
									    //哪个条件
									    .keyword(inputString)   
									    //一页的条数
									    .pageCapacity(50)  
									    //第几页
									    .pageNum(0));
									   pbLoad.setVisibility(View.VISIBLE);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
						}		
					}
				}else {
					//搜索地址建议数据初始化
					if (addrsDatas != null) {
						// With the field empty, the list is rebuilt over the cleared data, leaving
						// it blank.
						addrsDatas.clear();
					}				
					
					lvSearchAddrsListInit();
				}
			}
		});
		
		//地址搜索按钮监听
		tvConfirm.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// 清空上次输入的地址
				if (addrsDatas != null) {
					// The confirm button repeats the search with the current text, even under two
					// characters, using the city left by the last text change or else appCity.
					addrsDatas.clear();
					if (searchedAddrsAdapter != null) {
						searchedAddrsAdapter.notifyDataSetChanged();
					}
				}
																												
				if (!Assert.stringAssert(searchCity, null)){
					searchCity = appCity;
				}
																											 																
				mPoiSearch.searchInCity(new PoiCitySearchOption()
					//在 哪个 城市
		    		.city(searchCity)							 
				    // 哪个条件
				    .keyword(atvInput.getText().toString())		
				    //一页的条数
				    .pageCapacity(50)  
				    //第几页
				    .pageNum(0));			
				pbLoad.setVisibility(View.VISIBLE);
				tvNotation.setVisibility(View.GONE);
			}
		});
		
		//地址搜索列表事件处理
		lvSearchedAddrs.setOnItemClickListener(new OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int index, long id) {
				// 跳转到主页,更新搜索到的地址
				
				TerminalUserAddressEntity addressEntity = addrsDatas.get(index);
				// The tapped index is used directly on addrsDatas; this holds because
				// lvSearchAddrsListInit builds the adapter over that same list.
				appCity = addrsDatas.get(index).getCity();
				latitude = String.valueOf(addressEntity.getLatPoint()) ;
				longitude = String.valueOf(addressEntity.getLonPoint());
				cityId  = addrsDatas.get(index).getCityId();
				preAddr = addressEntity.getPreAddr();																	
				longitude = String.valueOf(addressEntity.getLonPoint());
				latitude = String.valueOf(addressEntity.getLatPoint());
				//判断用户进入区域
				InsideAreaUtils.isInside(appCity, SetLocationActivity.this,latitude, longitude);
				//存储位置信息
				editor.putExtra("city_id", String.valueOf(cityId));
				// Unlike the saved-address path, detail_addr and the receiver keys are not written
				// here, so the editor keeps whatever values it already held for them.
				editor.putExtra("pre_addr", preAddr);
				
				editor.putExtra("user_x", longitude);
				editor.putExtra("user_y", latitude);
				//城市信息
				editor.putExtra("city", appCity);
																														
				
				// The keyboard is hidden before leaving, since the popup forced it open.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(atvInput.getWindowToken(),0); 
				//统计事件
				HashMap<String, String> map_ekv = new HashMap<String, String>();
				boolean isOPen = GPSUtils.isOPen(SetLocationActivity.this);
				String param = isOPen?"开启":"关闭";
				map_ekv.put("type", "搜索");
				map_ekv.put("gps", param);
				// Analytics event tagged with the choice source and whether GPSUtils.isOPen
				// reports GPS as on.
				MobclickAgent.onEvent(SetLocationActivity.this, "V2_Locate_select",map_ekv);
				//跳转到主页
				Intent intent = new Intent();
				intent.setClass(SetLocationActivity.this, MainActivity.class);
				startActivity(intent);
				//重新定位
				HandlerManager.sendEmptyMessage(FindFragment.TAG, 1);
				// Finishing after starting MainActivity removes this screen from the back stack.
				finish();
			}
		});
		//用户常用地址列表选择
		rlvMyLocations.setOnItemClickListener(new OnItemClickListener() {
			private String detailAddr,receiverName,receiverMobile;
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Indexes myLocationListDatas, which mergeMyAndServerLocations swaps together with
				// the adapter, so tapped positions match the shown rows.
				TerminalUserAddressEntity  addressEntity = myLocationListDatas.get(position);
				appCity = addressEntity.getCity();
				latitude = String.valueOf(addressEntity.getLatPoint()) ;
				longitude = String.valueOf(addressEntity.getLonPoint());
				cityId  = addressEntity.getCityId();
				preAddr = addressEntity.getPreAddr();
				detailAddr = addressEntity.getDetailAddr();
				receiverName = addressEntity.getReceiverName();
				receiverMobile = addressEntity.getReceiverMobile();
				longitude = String.valueOf(addressEntity.getLonPoint());
				latitude = String.valueOf(addressEntity.getLatPoint());
				//判断用户进入区域
				InsideAreaUtils.isInside(appCity, SetLocationActivity.this,latitude, longitude);
				//存储位置信息
				editor.putExtra("city_id", String.valueOf(cityId));
				editor.putExtra("pre_addr", preAddr);
				// This path also stores the detail address and the receiver name and phone of the
				// chosen entry.
				editor.putExtra("detail_addr",detailAddr);
				editor.putExtra("receiver_name", receiverName);
				editor.putExtra("receiver_phone", receiverMobile);
				editor.putExtra("user_x", longitude);
				editor.putExtra("user_y", latitude);
				//城市信息
				editor.putExtra("city", appCity);
				//统计事件
				HashMap<String, String> map_ekv = new HashMap<String, String>();
				boolean isOPen = GPSUtils.isOPen(SetLocationActivity.this);
				String param = isOPen?"开启":"关闭";
				map_ekv.put("type", "常用地址");
				map_ekv.put("gps", param);
				MobclickAgent.onEvent(SetLocationActivity.this, "V2_Locate_select",map_ekv);
				
				//跳转到主页
				Intent intent = new Intent();
				intent.setClass(SetLocationActivity.this, MainActivity.class);
				startActivity(intent);
				//重新定位
				HandlerManager.sendEmptyMessage(FindFragment.TAG, 1);
				finish();
			}
		});
		
	}
	
	/**
	 * 弹出框初始化
	 * @param : void
	 * @return : void
	 */
	private void popWindowInit() {
		//地址搜索弹出框
		searchPopupWindow = new PopupWindow(this);
		//设置大小
		searchPopupWindow.setWidth(LayoutParams.FILL_PARENT);
		// Fills the screen; taps on its background view rl_pop reach onClick and close it.
		searchPopupWindow.setHeight(LayoutParams.FILL_PARENT);
		//设置背景
		searchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		searchPopupWindow.setTouchable(true);
		// Focusable so the AutoCompleteTextView inside can take focus and keyboard input.
		searchPopupWindow.setFocusable(true);
		//搜索地址视图
		searchView		   = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_location_search, null);
		//确认按钮
		tvConfirm			   = (TextView)  	 searchView.findViewById(R.id.tv_confirm);
		//输入框
		atvInput		   = (AutoCompleteTextView) searchView.findViewById(R.id.edt_search);
		//地址列表
		lvSearchedAddrs	   = (ListView)		  searchView.findViewById(R.id.rlv_search_addrs);
		//加载
		pbLoad				   = (ProgressBar) 	  searchView.findViewById(R.id.pb_load);
		//提醒
		tvNotation			   = (TextView)       searchView.findViewById(R.id.tv_notation);
		//背景视图
		popRl			   = (RelativeLayout) searchView.findViewById(R.id.rl_pop);
		popRl.setOnClickListener(this);
		//绑定视图
		searchPopupWindow.setContentView(searchView);
	}
	
	/**
	 * 打开搜索地址弹出框
	 * @param : void
	 * @return : void
	 */
	private void openPopWindow() {
		// Focus is requested before the window is shown; the keyboard itself is forced 100 ms
		// later through myHandler.
		atvInput.setFocusable(true);
		atvInput.requestFocus();

		searchPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0); 
	}
	
	/**
	 * 关闭搜索地址弹出框
	 * @param : void
	 * @return : void
	 */
	private void closePopWindow() {
		searchPopupWindow.dismiss();
	}
	
	/**
	 * 搜索地址建议列表适配器初始化
	 * @param : void
	 * @return : void
	 */
	private void lvSearchAddrsListInit() {
		// A new adapter is built over addrsDatas each time instead of notifying the old one, so
		// the list always shows that list's current contents.
		searchedAddrsAdapter = new SearchedAddrsAdapter(SetLocationActivity.this, addrsDatas);
		lvSearchedAddrs.setAdapter(searchedAddrsAdapter);
		lvSearchedAddrs.invalidate();
	}
	/**
	 * 地图定位相关类初始化
	 * @param : void
	 * @return : void
	 */
	public void locationInit() {
		mapLocClient = new LocationClient(this.getApplicationContext());			//初始化定位对象
		mapLocListener = new LocationClientListener();
		mapLocClient.registerLocationListener(mapLocListener);
		
		LocationClientOption locOption = new LocationClientOption();
		locOption.setOpenGps(true);
		// Asks for a fix every 1000 ms, but both branches of LocationClientListener call
		// locationStop after a callback, so each start ends after one reading.
		locOption.setScanSpan(1000);
		// bd09ll is Baidu's own latitude/longitude system, so every stored coordinate is in that
		// system.
		locOption.setCoorType("bd09ll");
		// Address data is requested so the fix carries the city, district, street and number the
		// listener reads.
		locOption.setIsNeedAddress(true);
		locOption.setLocationMode(LocationMode.Hight_Accuracy);
		
		mapLocClient.setLocOption(locOption);
	}
	
	/**
	 * 开始定位
	 */
	public void locationStart() {
		// Starting is skipped when the client already runs, so onResume right after onCreate does
		// not start it twice.
		if (mapLocClient != null && !mapLocClient.isStarted()) {
			mapLocClient.start();
		}
	}
	
	/**
	 * 停止定位
	 */
	public void locationStop() {
		if (mapLocClient != null && mapLocClient.isStarted()) {
			mapLocClient.stop();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("SetLocationActivty");
		
		//重新检测用户是否登录
		if (Assert.stringAssert(editor.getExtra("user_first_token", ""), null)) {
			// When this token check passes, the label is reset and the server list is requested
			// again on each resume.
			tvUseMyLocation.setText("常用地址");
			getUserUsedAddress();
		}
		//重启定位	
		locationStart();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("SetLocationActivty");
		//定位
		locationStop();
		// Pausing also stops location updates and dismisses the popup, so neither stays active in
		// the background.
		closePopWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the Baidu search objects from searchComponentsInit; the location client is only
		// stopped, in onPause.
		mSuggestionSearch.destroy();
		mPoiSearch.destroy();
		mGeoCoder.destroy();
	}
	
	
	/**
	 * 重写回退事件，搜索地址弹出框关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with the popup open only closes it and is consumed; otherwise default
		// handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchPopupWindow != null
				&& searchPopupWindow.isShowing()) {
			closePopWindow();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 组件监听事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {		
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_search:
			// Shows the popup, then posts SHOW_SOFTINPUT after 100 ms so the keyboard is forced
			// only once the popup window is up.
			openPopWindow();
			//显示键盘
			myHandler.postDelayed(new Runnable() {			
				@Override
				public void run() {
					myHandler.sendEmptyMessage(SHOW_SOFTINPUT);
				}
			}, 100);		
			break;
		case R.id.tv_gps_location:		
			// Proceeds only when this check on longitude passes, which needs a fix or reverse
			// geocode to have set it; otherwise a toast asks the user to wait.
			if (Assert.stringAssert(longitude, "-1")) {
				InsideAreaUtils.isInside(appCity, SetLocationActivity.this,latitude, longitude);
				//统计动作
				HashMap<String, String> map_ekv = new HashMap<String, String>();
				boolean isOPen = GPSUtils.isOPen(SetLocationActivity.this);
				String param = isOPen?"开启":"关闭";
				map_ekv.put("type", "自动定位");
				map_ekv.put("gps", param);
				MobclickAgent.onEvent(SetLocationActivity.this, "V2_Locate_select",map_ekv);
				//存储位置信息
				editor.putExtra("city_id", String.valueOf(cityId));
				// The GPS path saves gpsAddress as pre_addr and writes no detail_addr.
				editor.putExtra("pre_addr", gpsAddress);
				editor.putExtra("user_x", longitude);
				editor.putExtra("user_y", latitude);
				editor.putExtra("city", appCity);
				Intent gpsIntent = new Intent(this,MainActivity.class);
				startActivity(gpsIntent);
				//重新定位
				HandlerManager.sendEmptyMessage(FindFragment.TAG, 1);
				SetLocationActivity.this.finish();
			}else 
			{
				T.show(SetLocationActivity.this, "自动定位尚未完成,请耐心等待", Toast.LENGTH_SHORT);
			}
			break;
			
		//使用我的常用地址, 跳转页面
		case R.id.tv_use_mylocation:	
			// Only the branch where the token check fails acts: it records SetLocation in
			// Global.ACTIVITY_INFO and opens LogInActivity with a bottom-up animation; with a
			// token this case does nothing.
			String userFirstToken = editor.getExtra("user_first_token", null);
			if (!Assert.stringAssert(userFirstToken, null)) {
				Intent intent = new Intent(this, LogInActivity.class);
				Global.ACTIVITY_INFO = "SetLocation";
				startActivity(intent);
				overridePendingTransition(R.anim.down2up_anim, R.anim.pop_no_action);
			}
			break;
		case R.id.rl_pop:
			//隐藏输入键盘并关闭窗口
			InputMethodManager	 imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			  // Tapping the popup background hides the keyboard first, then dismisses the popup.
			  imm.hideSoftInputFromWindow(atvInput.getWindowToken(),0); 			
			  closePopWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * class name:LocationClientListener
	 * function: 百度地图广播接收器
	 */
	public class LocationClientListener implements BDLocationListener {
		/**
		 * Handles each Baidu fix: with a city it fills the shared location fields and the GPS
		 * label; without one it hands the coordinates to the reverse geocoder.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d("hjqPost","locationClient-------定位成功---------"+location.getCity());
			//将定位到的城市设为当前城市
			appCity = location.getCity();
			// appCity is overwritten even when the fix has no city, so it stays null until the
			// reverse geocode fills it.
			if (appCity != null )
			{
					appCity = location.getCity();
					// cityId changes only for cities found in Global.cityInfos.
					if (Global.cityInfos.get(appCity) != null)
					{
						cityId = Global.cityInfos.get(appCity).getCityId();
					}
					gpsAddress = location.getDistrict()+"" + location.getStreet() + ""+location.getStreetNumber();
					tvGpsLocation.setText(gpsAddress);
					latitude = String.valueOf(location.getLatitude());
					longitude = String.valueOf(location.getLongitude());
					// Stopping after the first usable fix turns the periodic scan into a single
					// reading; onResume starts it again.
					locationStop();
			}else {
					//没有城市信息时通过逆编码获取地址
					locationStop();
					// The answer arrives in onGetReverseGeoCodeResult, which sets the same fields
					// as the branch above.
					mGeoCoder.reverseGeoCode(
							new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(),location.getLongitude())));		
			}
		}
		
		@Override
		public void onReceivePoi(BDLocation location) {
		}        
	}
	
	/**
	 * class name:OnGetGeoCodeResultListener
	 * function:百度地图逆编码结果监听器
	 */
	public class OnGetGeoCodeResultListener implements OnGetGeoCoderResultListener {

		/**
		 * A forward result with a location saves the addrsDatas entry at keyPosition, with the
		 * returned coordinates, and starts MainActivity without finishing this activity. A result
		 * without one moves keyPosition on and geocodes the next entry's detail address in its own
		 * city, until the list runs out and a toast is shown. For three entries with no hits,
		 * positions 0, 1 and 2 are tried, then the toast appears.
		 */
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {			
			// 正向编码
			Intent intent = new Intent(SetLocationActivity.this,MainActivity.class);
			if (result.getLocation() != null)
			{
						Log.d("hjqPost", result.getLocation().latitude+" "+result.getLocation().longitude);
						//获取城市信息
						appCity = addrsDatas.get(keyPosition).getCity();								
						// Coordinates come from the geocode result, while city, names and detail
						// address come from the addrsDatas entry.
						longitude = String.valueOf(result.getLocation().longitude);
						latitude = String.valueOf(result.getLocation().latitude);
						preAddr = addrsDatas.get(keyPosition).getPreAddr();
						String detailAddress = addrsDatas.get(keyPosition).getDetailAddr();
						if (Global.cityInfos.get(appCity) != null)
						{
								cityId  = Global.cityInfos.get(appCity).getCityId();
						}
						editor.putExtra("city_id", String.valueOf(cityId));
						editor.putExtra("detail_addr", detailAddress);
						editor.putExtra("pre_addr", preAddr);
						editor.putExtra("user_x", longitude);
						editor.putExtra("user_y", latitude);
						editor.putExtra("city", appCity);
						startActivity(intent);															
			}else  {
						if (keyPosition+1 < addrsDatas.size())
						{
								++keyPosition;
								appCity =  addrsDatas.get(keyPosition).getCity();
								mGeoCoder.geocode(new GeoCodeOption().city(appCity)
								.address(addrsDatas.get(keyPosition).getDetailAddr()));
						}else 
						{
									 Toast.makeText(SetLocationActivity.this, "百度地图还未收录您的地址", Toast.LENGTH_SHORT).show();
						}				
			}
		}

		/**
		 * On success this sets gpsAddress, appCity, cityId, the label and the coordinates; on
		 * error or a null result nothing changes, so longitude keeps its earlier value.
		 */
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {					
			// 逆向编码
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					gpsAddress = result.getAddress();
					appCity = result.getAddressDetail().city;
					if (Global.cityInfos.get(appCity) != null)
					{
							cityId = Global.cityInfos.get(appCity).getCityId();
					}
					tvGpsLocation.setText(gpsAddress);
					latitude = String.valueOf(result.getLocation().latitude);
					longitude = String.valueOf(result.getLocation().longitude);
					// The client was already stopped before the request, so the isStarted guard
					// makes this second stop do nothing.
					locationStop();
			}				
		}
	}
	
	/**
	 * class name:OnPoiSearchResultListener
	 * function:百度POI搜索监听器
	 */
	public class OnPoiSearchResultListener implements OnGetPoiSearchResultListener {

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {		
		}

		@Override
		public void onGetPoiResult(PoiResult result) {
			// Each result replaces addrsDatas wholesale: the list is created when null and cleared
			// otherwise.
			pbLoad.setVisibility(View.GONE);
			//清空上次输入的地址
			if (addrsDatas == null) {
				addrsDatas = new ArrayList<TerminalUserAddressEntity>();
			}else 
			{
				addrsDatas.clear();
			}
			// Assert.listAssert decides whether any POIs are read; otherwise the not-found notice
			// is shown.
			if (Assert.listAssert(result.getAllPoi()))
			{
				tvNotation.setVisibility(View.GONE);
					for (PoiInfo temp : result.getAllPoi())
					{
								Log.d("SetLocationActivity","poi_name"+temp.name+" poi_address "+temp.address);
								// Bus and subway line results are skipped; if a page holds only
								// such lines, nothing is added and the not-found notice shows.
								PoiInfo.POITYPE pt = temp.type;
								//跳过公交和地铁线路
								if (pt != PoiInfo.POITYPE.BUS_LINE && pt != PoiInfo.POITYPE.SUBWAY_LINE)
								{
										// These locals shadow the activity fields of the same
										// names, so building entries here never changes the
										// activity's appCity or preAddr.
										String appCity = temp.city;
										String preAddr = temp.name;
										String detailAddr = temp.address;
										double latPoint = temp.location.latitude;
										double lonPoint = temp.location.longitude;
										
										TerminalUserAddressEntity userAddress = new TerminalUserAddressEntity();
										userAddress.setCity(temp.city);
										//填充地址信息
										if(Global.cityList.contains(appCity))
										{
												// A city id is set only for cities listed in
												// Global.cityList; for other cities no id is set on
												// the entity.
												userAddress.setCityId(Global.cityInfos.get(appCity).getCityId());
										}
										
										userAddress.setPreAddr(preAddr);
										userAddress.setDetailAddr(detailAddr);
										userAddress.setLatPoint(latPoint);
										userAddress.setLonPoint(lonPoint);
										addrsDatas.add(userAddress);
								}
					}
					if (addrsDatas.size() > 0) {
						lvSearchAddrsListInit();	
					}else {
						tvNotation.setVisibility(View.VISIBLE);
					}
			}else {
				tvNotation.setVisibility(View.VISIBLE);
			}	
		}
	}
	
	/**
	 * class name:OnSuggestionResultListener
	 * function:百度地图搜索地址建议监听器
	 */
	public class OnSuggestionResultListener implements OnGetSuggestionResultListener {

		/**
		 * Rebuilds addrsDatas from suggestions, keeping only those whose city is in
		 * Global.cityInfos, with the suggestion key as detail address and the city name as
		 * pre_addr. A null result or suggestion list still clears addrsDatas but leaves the list
		 * view as it was.
		 */
		@Override
		public void onGetSuggestionResult(SuggestionResult result) {
			//清空上次输入的地址
			if (addrsDatas == null) {
				addrsDatas = new ArrayList<TerminalUserAddressEntity>();
			}else 
			{
				addrsDatas.clear();
			}

			if (result == null || result.getAllSuggestions() == null)
			{
				return ;
			}
			
			for (SuggestionResult.SuggestionInfo sugInfo : result.getAllSuggestions()) {	
				
				TerminalUserAddressEntity address = new TerminalUserAddressEntity();
				address.setCity(sugInfo.city);
				if (Global.cityInfos.get(sugInfo.city) != null)
				{
						address.setCityId(Global.cityInfos
								.get(sugInfo.city).getCityId());
						address.setDetailAddr(sugInfo.key);
						address.setPreAddr(sugInfo.city);
						addrsDatas.add(address);
				}
			}
			
			// The list is redrawn only when at least one suggestion was kept.
			if (addrsDatas.size() > 0) {
				lvSearchAddrsListInit();
			}
		}
	}
	
	/**
	 * 从服务器获取用户常用地址
	 * @param : void
	 * @return : void
	 */
	private void getUserUsedAddress() {
		// Posts the stored token under params.userToken as a UTF-8 JSON body to /address/list; the
		// reply reaches myHandler tagged USED_ADDRESS.
		try {
			HashMap<String, Object> jsonParams = new HashMap<String, Object>();
			jsonParams.put("userToken", editor.getExtra("user_first_token", null));

			HashMap<String, HashMap<String, Object>> post = new HashMap<String, HashMap<String, Object>>();
			post.put("params", jsonParams);

			Gson gson = new Gson();
			String jsonString = gson.toJson(post);
			StringEntity params = new StringEntity(jsonString, "utf-8");
			HttpServer.doAsyncPost2("/address/list", this,
			params, myHandler, USED_ADDRESS);		
		} catch (Exception e) {
			// Failures while building the request are only logged; the list then keeps the local
			// rows.
			e.printStackTrace();
		}
	}
}
