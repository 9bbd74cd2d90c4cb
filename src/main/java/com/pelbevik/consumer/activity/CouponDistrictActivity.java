/*
 * Shows a paged list of coupon-district shops near the user, read from the server 20 rows at a
 * time, and opens a shop's product list when a row is tapped. onCreate reads the city id and user
 * coordinates from ZlineEditor and requests page 1 through initData. Each answer comes back to
 * mHandler, which appends the new shops to couponAllList and hands the whole list to the adapter.
 * When the user scrolls to the last row, the scroll listener increments toPage and calls initData
 * again. Analytics events record page visits, shop taps and shop exposures.
 */
package com.pelbevik.consumer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.CouponShopAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.CouponDistrict;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.view.ZlineLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponDistrictActivity extends FragmentActivity implements View.OnClickListener{
	private RelativeLayout topRl,emptyRl;
	private ZlineLoadingView loadingView;
	private PullToRefreshListView couponShopLv;
	private List<CouponDistrict> couponList;
	/**
	 * Set from each successful response; only the value 1 is treated as success.
	 */
	private int errorCode;
	private CouponShopAdapter adapter; 
	private String userY,userX;
	private ZlineEditor editor;
	/**
	 * Total page count from the last successful response; it stays 0 until one arrives, which
	 * blocks paging and, after a response, shows the empty view.
	 */
	private int pageAmount;
	/**
	 * Index of the last visible row, recorded on every scroll so the list can return to it after
	 * new rows are appended.
	 */
	private int visibleLastIndex;
	/**
	 * 1-based page number sent as toPage; it is advanced before each next-page request and rolled
	 * back on a timeout.
	 */
	private int toPage = 1;
	private Shop intentShop;
	private ZlineSqlite db;
	private String cityId;
	/**
	 * Accumulates every page loaded so far; the adapter and the item-click handler both index into
	 * it.
	 */
	private List<CouponDistrict> couponAllList = new ArrayList<CouponDistrict>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_district);
		editor = new ZlineEditor(this);
		db = new ZlineSqlite(this);
		userY = editor.getExtra("user_y", "");
		userX = editor.getExtra("user_x", "");
		cityId = editor.getExtra("city_id", "");
		initView();
		loadingStart();
		initData();
		Log.e("COUpon", "couponList2-->null:"+couponAllList.size());
		couponShopLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging fires only once scrolling has stopped with the final row visible, not on
				// every scroll frame.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount()-1)){
					if(pageAmount > 0){
						// With pageAmount 3, pages 2 and 3 are requested in turn; at toPage 3 the
						// "no more" toast is shown instead.
						if(toPage < pageAmount){
							toPage++;
							initData();
						}
						else{
							Toast.makeText(CouponDistrictActivity.this, "已经没有更多！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount -1;
			}
		});
		
		couponShopLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				HashMap<String, String> mapMob1 = new HashMap<String, String>();
				// The list's positions are one higher than couponAllList indexes, so the shop is
				// read at position-1.
				mapMob1.put("shop", String.valueOf(couponAllList.get(position-1).getShopId()));
				MobclickAgent.onEvent(CouponDistrictActivity.this, "V2_Tab1_click_Shop", mapMob1);
				intentShop = new Shop();
				intentShop.setShopId(couponAllList.get(position-1).getShopId());
				Intent shopProductListIntent = new Intent(CouponDistrictActivity.this,ShopProductListActivity.class);
				Bundle shopBundle = new Bundle();
				shopBundle.putSerializable("shop", intentShop);
				shopProductListIntent.putExtras(shopBundle);
				shopProductListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(shopProductListIntent);
				
			}
		});
		
	}

	public void initView() {
		couponShopLv = (PullToRefreshListView) findViewById(R.id.lv_coupon_shop);
		couponShopLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new CouponShopAdapter(this);
		couponShopLv.setAdapter(adapter);
		topRl = (RelativeLayout) findViewById(R.id.rl_top);
		topRl.setOnClickListener(this);
		loadingView = (ZlineLoadingView) findViewById(R.id.zldv_loading);
		emptyRl = (RelativeLayout) findViewById(R.id.rl_empty);

	}

	private void loadingStart(){
		loadingView.setVisibility(View.VISIBLE);
		couponShopLv.setVisibility(View.GONE);
	}
	
	private void loadingEnd(){
		loadingView.setVisibility(View.GONE);
		couponShopLv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_top:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	public void initData() {
		try {
			// request param
			HashMap<String, String> childParam = new HashMap<String, String>();
			HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
			childParam.put("cityId", cityId);
			childParam.put("userX", userX);
			childParam.put("userY", userY);
			// Only toPage changes between requests; the other values are fixed for the lifetime of
			// the activity.
			childParam.put("toPage",String.valueOf(toPage));
			childParam.put("pageRows","20");
			requestParam.put("params", childParam);
			Log.d("hjqPost", "url is http://mobile.shop-api.example/ws/handset/v3/mcms/promotion");
			Log.d("hjqPost", " post param is: " + new Gson().toJson(requestParam));
			StringEntity param = new StringEntity(new Gson().toJson(requestParam),"utf-8");
			// The answer arrives asynchronously on myHandler, with what set to 200 for a parsed
			// JSON result or 400 for a timeout.
			HttpServer.doAsyncPost2("/mcms/promotion", this, param, myHandler, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private mHandler myHandler = new mHandler();
	
	class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 400:
				Toast
				.makeText(CouponDistrictActivity.this,
						"网络连接超时", Toast.LENGTH_SHORT)
						.show();
				// Undoing the increment lets the next scroll to the bottom request the same page
				// again; for example, a failed page 3 leaves toPage at 2, and the next attempt
				// requests 3.
				if(toPage > 1){
					toPage--;
				}
				
				break;
			case 200:
				JSONObject result = (JSONObject) msg.obj;
				Log.e("COUpon", "response-->:"+result);
				try {
					JSONObject response = result.getJSONObject("response");
					errorCode = response.getInt("errorCode");
					if (errorCode == 1) {
						JSONObject page = response.getJSONObject("page");
						// If errorCode is not 1, pageAmount keeps its earlier value.
						pageAmount = page.getInt("pageAmount");
						JSONArray jsonShopList = response.getJSONArray("shopList");
						if(jsonShopList != null && jsonShopList.length()>0){
							Gson gson = new Gson();
							couponList = gson.fromJson(jsonShopList.toString(), new TypeToken<List<CouponDistrict>>() {
							}.getType());
							//将couponList缓存到couponAllList
							couponAllList.addAll(couponList);
							Log.e("COUpon", "couponList2-->:"+String.valueOf(couponList));
							// The adapter gets the full accumulated list, not just this page, and
							// selecting visibleLastIndex keeps the user near the row they had
							// reached.
							adapter.setData(couponAllList);
							adapter.notifyDataSetChanged();
							couponShopLv.setAdapter(adapter);
							((ListView)couponShopLv.getRefreshableView()).setSelection(visibleLastIndex);
							
							// One exposure event is sent per shop in this page only, so shops from
							// earlier pages are not counted again.
							for(int i=0;i<couponList.size();i++){
								HashMap<String, String> mapMob = new HashMap<String, String>();
								mapMob.put("shop", String.valueOf(couponList.get(i).getShopId()));
								MobclickAgent.onEvent(CouponDistrictActivity.this, "V2_Tab1_expose_Shop", mapMob);
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				// Runs even when parsing threw, so the loading view never stays up after a 200
				// message.
				loadingEnd();
				
				// Zero pages means the server has nothing for this city and location, so the empty
				// layout replaces the list.
				if(pageAmount == 0){
					emptyRl.setVisibility(View.VISIBLE);
					couponShopLv.setVisibility(View.GONE);
				}
				else{
					emptyRl.setVisibility(View.GONE);
					couponShopLv.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("CouponDistrictActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("CouponDistrictActivity");
	}
}
