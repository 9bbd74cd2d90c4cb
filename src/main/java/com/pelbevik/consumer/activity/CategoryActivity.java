/*
 * Shows a pull-to-refresh list of shops filtered by distance, shop type and sort order, fetched
 * from the server 20 rows per page. getShopdData posts a JSON request, and the reply comes back to
 * myHandler as message 200 with arg1 CATESHOP_INFO. The handler reads the page count once per
 * query, then replaces the list on page 1 (message 6 builds the adapter) or appends a later page
 * (message 4). The filter popup and pull-down both reset pageNumber and pageAmount and fetch page
 * 1 again, while pull-up asks for the next page; the listeners, the handler and the request
 * builder all share these paging fields and the filter ids.
 */
package com.pelbevik.consumer.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.ShopListAdapter;
import com.pelbevik.consumer.adapter.TypeSelectionsAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.ShopType;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.view.ZlineLoadingView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CategoryActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final int SHOPTYPE_INFO = 0x01;
	/**
	 * Passed as arg1 to doAsyncPost2 so that the reply's 200 message is routed to the shop-list
	 * branch of the handler.
	 */
	private static final int CATESHOP_INFO = 0x02;
	/**
	 * Handler message that closes the refresh spinner and limits the list to pull-down only.
	 */
	private final int LV_COMPLETE = 100;
	/**
	 * Backing list of shopListAdapter; page 1 replaces it and later pages are appended into it.
	 */
	private ArrayList<Shop> shopListData;
	/**
	 * Holds the most recently fetched later page until message 4 appends it to shopListData.
	 */
	private ArrayList<Shop> shopDataMore;
	private ShopListAdapter shopListAdapter;
	private ImageFetcher mImageFetcher;

	private Intent intent;
	private ListView lvSelections;
	private LinearLayout popLayout;
	private TypeSelectionsAdapter selectionsAdapter;
	private PopupWindow popupWindow;
	private ArrayList<String> distanceDatas;
	private ArrayList<String> shopTypeDatas;
	private ArrayList<String> sortDatas;
	/**
	 * Set to 0 for distance, 1 for category or 2 for sort by onClick before the popup opens; the
	 * popup's item listener reads it to know which list was shown.
	 */
	private int selectionType = -1;
	/**
	 * Popup positions 0, 1 and 2 map to 3000, 4500 and 6000, and any other position maps to 6000;
	 * the starting value 3000 goes with the "3.0km" label.
	 */
	private int distanceId = 3000;
	/**
	 * -1 means no shop-type filter, and the shopType parameter is then left out of the request.
	 */
	private int shopTypeId = -1;
	/**
	 * -1 means no sort, and the sort parameter is then left out of the request.
	 */
	private int sortId = -1;
	/**
	 * One-based number of the next page to request; each successful reply advances it by one.
	 */
	private int pageNumber;
	/**
	 * -1 means the total is not known yet, and the next reply fills it from its page data.
	 */
	private int pageAmount;
	private Button btnSort;
	private Button btnDistance;
	private ImageView ivDistance;
	private Button btnCategory;
	private RelativeLayout filterDistanceRl;
	private RelativeLayout filterCategoryRl;
	private RelativeLayout filterSortRl;
	private ImageView ivCategory;
	private ImageView ivSort;
	private ImageView ivBack;
	private PullToRefreshListView lvShopList;
	private String userY;
	private String userX;
	private String cityId;
	private String areaId;
	private int visibleNum = 0;

	private ZlineEditor editor;
	private ZlineLoadingView loadingView;
	private RelativeLayout rlBack;
	
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only when pull-up finds no more pages, so pull-up is switched off here.
			case LV_COMPLETE:
				lvShopList.onRefreshComplete();
				lvShopList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case 200:
				JSONObject response = (JSONObject) msg.obj;
				// A code of 1 counts as success; any other code goes to the error dealer below.
				int status = HttpServer.getErrorCode(response.toString());
				// The spinner is closed for every reply, whether it succeeded or failed.
				lvShopList.onRefreshComplete();
				if (status == 1) {
					try {
						switch (msg.arg1) {
						case CATESHOP_INFO:
							// Read only on the first reply after a reset, because refresh and
							// filter changes set pageAmount back to -1.
							if (pageAmount == -1) {
								Page page = HttpServer
										.getPage(response.toString());
								pageAmount = page.pageAmount;
							}
							// No pages at all: the empty notice is shown and the handler returns
							// without building or changing the list.
							if (0 == pageAmount) {
								findViewById(R.id.tv_notation).setVisibility(
										View.VISIBLE);
								loadingEnd();
								return;
							} else {
								findViewById(R.id.tv_notation).setVisibility(
										View.GONE);
							}
							if (pageNumber == 1) {
								shopListData = HttpServer.getShopData(response
										.toString());
								// A first page shorter than the 20 requested rows means there is
								// no second page, so pull-up is disabled. For example, 13 shops
								// gives PULL_FROM_START, and 20 shops gives BOTH.
								if (shopListData.size() < 20) {
									lvShopList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lvShopList.setMode(PullToRefreshBase.Mode.BOTH);
								}
								pageNumber++;
								// The new list object needs a new adapter, and message 6 builds it
								// on a later handler pass.
								myHandler.sendEmptyMessage(6);
							} else {
								shopDataMore = HttpServer.getShopData(response
										.toString());
								pageNumber++;

								// An empty later page is not appended, but pageNumber has already
								// moved on, so the next pull-up sees pageNumber > pageAmount once
								// the count is reached.
								if (shopDataMore != null
										&& shopDataMore.size() > 0) {
									myHandler.sendEmptyMessage(4);
								}
							}
							break;
						default:
							break;
						}
					} catch (Exception e) {
						// If parsing fails, the loading view is hidden so the list is not left
						// covered.
						e.printStackTrace();
						loadingEnd();
					}
				} else { // status != 1, 错误处理
					// Passes the status code and the raw response to the shared error dealer, then
					// shows the list again.
					HttpStatusDealition.errorCodeDealer(CategoryActivity.this,
							status, response);
					loadingEnd();

				}
				break;
			case 4:
				// Appends into the same list the adapter wraps, so notifying the adapter is enough
				// to show the new rows.
				shopListData.addAll(shopDataMore);
				shopListAdapter.notifyDataSetChanged();
				break;

			case 6:
				// Built for every page-1 reply because shopListData was replaced by a new list,
				// and the image fetcher is attached before the adapter goes to the list.
				shopListAdapter = new ShopListAdapter(CategoryActivity.this,
						shopListData);
				shopListAdapter.setImageFetcher(mImageFetcher);
				lvShopList.setAdapter(shopListAdapter);
				loadingEnd();
				break;
			}

		}

	};
	private Bundle dataBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_layout);
		// The order matters: views must exist before listeners and the first fetch, and the popup
		// string lists are only needed once a filter is clicked.
		intent = getIntent();
		componentInit();
		listenerInit();
		dataInit();
		initSelections();
	}

	private void componentInit() {
		filterCategoryRl = (RelativeLayout) findViewById(R.id.ll_local_category);
		filterDistanceRl = (RelativeLayout) findViewById(R.id.ll_local_distance);
		filterSortRl = (RelativeLayout) findViewById(R.id.ll_local_sort);
		btnSort = (Button) findViewById(R.id.bt_local_sort);
		btnDistance = (Button) findViewById(R.id.bt_local_distance);
		// This label is overwritten by dataInit with "3.0km".
		btnDistance.setText("3.0km内 运费6元");
		btnCategory = (Button) findViewById(R.id.bt_local_category);
		ivDistance = (ImageView) findViewById(R.id.iv_jiantou1);
		ivCategory = (ImageView) findViewById(R.id.iv_jiantou2);
		ivSort = (ImageView) findViewById(R.id.iv_jiantou3);
		lvShopList = (PullToRefreshListView) findViewById(R.id.shoplist);
		lvShopList.setMode(PullToRefreshBase.Mode.BOTH); 
		loadingView = (ZlineLoadingView) findViewById(R.id.zldv_loading);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		rlBack = (RelativeLayout) findViewById(R.id.back_rl);
		popupWindowInit();
	}

	private void listenerInit() {
		filterDistanceRl.setOnClickListener(this);
		filterSortRl.setOnClickListener(this);
		filterCategoryRl.setOnClickListener(this);
		btnCategory.setOnClickListener(this);
		btnDistance.setOnClickListener(this);
		btnSort.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		rlBack.setOnClickListener(this);

		lvShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts its header as a row, so the position is shifted
				// by one to index shopListData.
				position--;
				/**
				 * 统计商家的点击量
				 * */
				HashMap<String, String> map_ekv = new HashMap<String, String>();
				map_ekv.put("position", position + "");
				MobclickAgent.onEvent(CategoryActivity.this,
						"V2_classify_click_shop", map_ekv);
				Shop shop = shopListData.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(CategoryActivity.this,
						ShopProductListActivity.class);
				// The whole Shop is passed as a Serializable extra to ShopProductListActivity.
				bundle.putSerializable("shop", shop);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lvShopList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-down resets paging so the reply replaces the list; pull-up fetches
						// the next page only while pages remain.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							pageNumber = 1;
							pageAmount = -1;
							getShopdData();
						} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							// Every page is already loaded. For example, with pageAmount 3, three
							// replies leave pageNumber at 4; the toast shows and LV_COMPLETE
							// closes the spinner 100 ms later.
							if (pageNumber > pageAmount) {
								T.show(CategoryActivity.this, "没有更多了~", 0);
								myHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										myHandler.sendEmptyMessage(LV_COMPLETE);
									}
								}, 100);
							}else{
								getShopdData();
							}

						}
					}
				});

	}

	private void dataInit() {
		// The extras are optional; a passed ShopType preselects its id and label, and with no
		// extras all types are shown.
		dataBundle = intent.getExtras();
		if (dataBundle != null) {
			ShopType shopType = (ShopType) dataBundle
					.getSerializable("shopType");
			shopTypeId = shopType.getShopTypeId();
			btnCategory.setText(shopType.getShowName());
		} else {
			shopTypeId = -1;
			btnCategory.setText("全部种类");
		}
		// All filters and paging go back to their defaults each time this runs.
		distanceId = 3000;
		btnDistance.setText("3.0km");
		sortId = -1;
		pageAmount = -1;
		pageNumber = 1;

		mImageFetcher = ImageFetcher.getInstance(this);

		editor = new ZlineEditor(this);
		// Stored user coordinates and city id, with an empty string when nothing is stored; they
		// are sent with every request.
		userY = editor.getExtra("user_y", "");
		userX = editor.getExtra("user_x", "");
		cityId = editor.getExtra("city_id", "");
		// The reply is handled on this same main-thread handler only after onCreate returns, so
		// calling loadingStart after the request still shows the loading view before any result.
		getShopdData();
		loadingStart();

	}

	private void loadingStart() {
		loadingView.setVisibility(View.VISIBLE);
		lvShopList.setVisibility(View.GONE);

	}

	private void loadingEnd() {
		loadingView.setVisibility(View.GONE);
		lvShopList.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the latest intent in the field that dataInit reads extras from.
		this.intent = intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session and page tracking, ended again in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("CategoryActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("CategoryActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.back_rl:
			finish();
			break;
		case R.id.ll_local_distance:
		case R.id.bt_local_distance:
			// The item listener uses selectionType to decide which filter the chosen row sets, so
			// it is recorded before the popup opens.
			selectionType = 0;
			popupWindowShow(btnDistance, distanceDatas);
			break;
		case R.id.ll_local_category:
		case R.id.bt_local_category:
			selectionType = 1;
			popupWindowShow(btnCategory, shopTypeDatas);
			break;
		case R.id.ll_local_sort:
		case R.id.bt_local_sort:
			selectionType = 2;
			popupWindowShow(btnSort, sortDatas);
			break;
		}
	}

	private void initSelections() {
		// Each resource array is copied into an ArrayList to match the adapter and the
		// popupWindowShow signature.
		shopTypeDatas = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.category)));
		distanceDatas = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.distance)));
		sortDatas = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.sort)));
	}

	private void popupWindowInit() {
		popLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pop_typeselections_layout, null);
		popupWindow = new PopupWindow(popLayout);
		// A background drawable is set on the popup so that touches outside it dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);

		lvSelections = (ListView) popLayout.findViewById(R.id.lv_selections);
		lvSelections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								switch (selectionType) {
								case 0:

									switch (position) {
									case 0:
										distanceId = 3000;
										break;
									case 1:
										distanceId = 4500;
										break;
									case 2:
										distanceId = 6000;
										break;
									default:
										distanceId = 6000;
										break;
									}
									/**
									 * 统计商家页面距离变化
									 * */
									HashMap<String, String> map_ekv_distance = new HashMap<String, String>();
									map_ekv_distance.put("type", "距离");
									map_ekv_distance.put("item", distanceId
											+ "");
									MobclickAgent.onEvent(
											CategoryActivity.this,
											"V2_classify_change",
											map_ekv_distance);
									pageNumber = 1;
									btnDistance.setText(distanceDatas
											.get(position).subSequence(0, 5));
									break;
								case 1:
									/**
									 * 统计商家页面类型变化
									 * */
									HashMap<String, String> map_ekv_category = new HashMap<String, String>();
									map_ekv_category.put("type", "类型");
									map_ekv_category.put("item",
											shopTypeDatas.get(position));
									MobclickAgent.onEvent(
											CategoryActivity.this,
											"V2_classify_change",
											map_ekv_category);

									// The popup row index itself is sent as the shopType
									// parameter.
									shopTypeId = position;
									pageNumber = 1;
									btnCategory.setText(shopTypeDatas
											.get(position));
									break;
								case 2:
									/**
									 * 统计商家页面排序变化
									 * */
									HashMap<String, String> map_ekv_sort = new HashMap<String, String>();
									map_ekv_sort.put("type", "排序");
									map_ekv_sort.put("item",
											sortDatas.get(position));
									MobclickAgent.onEvent(
											CategoryActivity.this,
											"V2_classify_change",
											map_ekv_sort);
									sortId = position;
									pageNumber = 1;
									btnSort.setText(sortDatas.get(position));
									break;
								}

								// Old shops are cleared and the adapter notified so that stale
								// results vanish while the new query loads.
								if (Assert
										.listAssert(CategoryActivity.this.shopListData)) {
									shopListData.clear();
									shopListAdapter.notifyDataSetChanged();
								}
								// Resetting pageAmount makes the next reply re-read the page
								// count, and mode BOTH turns pull-up back on for the new query.
								pageAmount = -1;
								lvShopList.setMode(PullToRefreshBase.Mode.BOTH);
								getShopdData();
								CategoryActivity.this.popupWindow.dismiss();
								loadingStart();
							}
						});
	}

	private void popupWindowShow(View view, ArrayList<String> arrays) {
		selectionsAdapter = new TypeSelectionsAdapter(this, arrays);
		lvSelections.setAdapter(selectionsAdapter);

		// A touch below the list's height, in the dimmed area, closes the popup and consumes the
		// event.
		popLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flage = false;
				float y = event.getY();
				if (y > lvSelections.getHeight()) {
					popupWindow.dismiss();
					flage = true;
				}
				return flage;
			}
		});
		popupWindow.showAsDropDown(view, 0, 0);
	}

	public void getShopdData() {
		// Page 1 is always fetched; a later page only while pageNumber ≤ pageAmount. With
		// pageAmount still -1, only page 1 can pass.
		if (pageNumber == 1 || pageNumber <= pageAmount) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cityId", String.valueOf(cityId));
			params.put("clientFlag",
					"line0123456789abcdef987opqxyzline0");
			params.put("deviceType", HttpServer.DEVICE_TYPE);
			params.put("toPage", String.valueOf(pageNumber));
			params.put("shopStatus", "");
			params.put("isInBusiness", "");
			// Twenty rows per page, the same size the handler checks against to decide whether
			// pull-up stays on.
			params.put("pageRows", String.valueOf(20));
			params.put("userX", userX);
			params.put("userY", userY);
			params.put("areaId", areaId);
			if (sortId != -1) {
				params.put("sort", String.valueOf(sortId));
			}
			if (shopTypeId != -1) {
				params.put("shopType", String.valueOf(shopTypeId));
			}
			if (distanceId != -1) {
				params.put("distance", String.valueOf(distanceId));
			}

			// Gson turns the wrapper into {"params":{...}}, with the filter map nested under the
			// "params" key.
			HashMap<String, HashMap<String, String>> parentParams = new HashMap<String, HashMap<String, String>>();
			parentParams.put("params", params);
			String parentParam = (new Gson()).toJson(parentParams);

			StringEntity entity = null;
			try {
				entity = new StringEntity(parentParam, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Log.d("hjqPost", "url = " + "/shop/shopList");
			Log.d("hjqPost", "params is " + (new Gson()).toJson(params));
			// The empty notice is hidden before each request and shown again only if the reply
			// reports zero pages.
			findViewById(R.id.tv_notation).setVisibility(View.GONE);
			// The reply reaches myHandler's 200 branch, where arg1 CATESHOP_INFO selects the
			// shop-list parsing.
			HttpServer.doAsyncPost2("/shop/shopList", CategoryActivity.this,
					entity, myHandler, CATESHOP_INFO);
		}

	}

}
