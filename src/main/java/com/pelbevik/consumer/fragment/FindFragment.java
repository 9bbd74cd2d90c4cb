/*
 * Builds a discovery screen with five parts: live shop suggestions while the user types, tappable
 * hot-keyword tags, a locally stored search history, a banner of top products with a buy-now
 * attribute dialog, and a strip of recently browsed products. Network callbacks and database reads
 * refill shared lists in place (searchShops, topSearchKeys, topProducts, historyList,
 * browsingList), and each matching show method then rebuilds or notifies its view. onCreateView
 * only binds views; onActivityCreated creates the dao, editor and reusable dialog, then starts the
 * first loads. A DATA_REFRESH message to the handler reloads the keywords and top products.
 * Returning from any activity launched here rereads history and browsing.
 */
package com.pelbevik.consumer.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ImmediatelyBuyOrderActivity;
import com.pelbevik.consumer.activity.ProductDetailActivity;
import com.pelbevik.consumer.activity.SearchResultActivity;
import com.pelbevik.consumer.adapter.RecentBrowsingAdapter;
import com.pelbevik.consumer.adapter.ShopSearchHistoryAdapter;
import com.pelbevik.consumer.adapter.ShopSearchResultAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.BuyNowJson;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.ProductBrowsingHistory;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.ShopSearchHistory;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.jsonbean.ShopListJson;
import com.pelbevik.consumer.jsonbean.TopSearchWordsJson;
import com.pelbevik.consumer.logic.CommonLogicUtils;
import com.pelbevik.consumer.logic.DBOperUtils;
import com.pelbevik.consumer.logic.InterSelect;
import com.pelbevik.consumer.logic.InterSelect.OnProductAttrsSelectL;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.HandlerManager;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.OrderUtils;
import com.pelbevik.consumer.utils.ParserUtils;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils.ResultInfo;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils.onResponseListener;
import com.pelbevik.consumer.view.Banner.TopProductsBanner;
import com.pelbevik.consumer.view.Banner.TopProductsBanner.OnItemClickL;
import com.pelbevik.consumer.view.Banner.TopProductsBanner.OnPurchaseNowClickL;
import com.pelbevik.consumer.view.CustomEditText;
import com.pelbevik.consumer.view.DialogPopWidget.ProductAttrSelectDialog;
import com.pelbevik.consumer.view.EmptyLayout;
import com.pelbevik.consumer.view.ExpandbleListView;
import com.pelbevik.consumer.view.FlowLayout.FlowLayout;
import com.pelbevik.consumer.view.HorizontalListView.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发现
 */
@SuppressLint("HandlerLeak")
public class FindFragment extends Fragment {
	/**
	 * Used as the log tag and as the key under which the handler is registered with HandlerManager
	 * in onActivityCreated.
	 */
	public static final String TAG = FindFragment.class.getSimpleName();
	private Context context;
	private FlowLayout flowlayout;
	private CustomEditText cet_search;
	private TextView tv_ensure,tv_clear_search_history;
	private ListView lv_search_result;
	private LinearLayout ll_search_history;
	private ExpandbleListView elv_search_history;
	private DisplayMetrics dm;
	private Dao dao;
	private ZlineEditor editor;
	private HorizontalListView hlv_recent_browsing;
	private TopProductsBanner banner_top_products;
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	/**
	 * Filled in place and never replaced, because the result adapter is built on this same list
	 * instance and only gets notifyDataSetChanged afterwards.
	 */
	private ArrayList<Shop> searchShops = new ArrayList<Shop>();
	private ShopSearchResultAdapter resultAdapter;
	private ShopSearchHistoryAdapter historyAdapter;
	/**
	 * Holds at most 20 rows, newest first, as read by getSearchHistory; it is shared by reference
	 * with historyAdapter.
	 */
	private ArrayList<ShopSearchHistory> historyList = new ArrayList<ShopSearchHistory>();
	/**
	 * Holds at most 15 rows from getRecentBrowsing and is shared with recentBrowsingAdapter, so it
	 * must be cleared and refilled rather than reassigned.
	 */
	private ArrayList<ProductBrowsingHistory> browsingList = new ArrayList<ProductBrowsingHistory>();
	/**
	 * Banner click positions index straight into this list, so it must stay in step with what
	 * setProducts last received.
	 */
	private ArrayList<Product> topProducts = new ArrayList<Product>();
	//热搜关键字
	private ArrayList<String> topSearchKeys = new ArrayList<String>();
	private RecentBrowsingAdapter recentBrowsingAdapter;
	//数据刷新
	public static final int DATA_REFRESH = 1;
	/**
	 * Created once in onActivityCreated and reused for every product; the fields below point into
	 * its window and are bound by findDialogView.
	 */
	private ProductAttrSelectDialog productAttrSelectDialog;
	private FlowLayout layout_spec,layout_taste;
	private LinearLayout ll_spec,ll_taste;
	private ImageView iv_plus,iv_minus,iv_product_logo;
	private TextView tv_add_to_shopping_cart,tv_num,tv_price_sum,tv_product_name,tv_price_range,tv_price_with_line;
	private LinearLayout ll_product_logo;
	
	/**
	 * Each placeholder covers one section while it is loading or empty, and is hidden once that
	 * section has data.
	 */
	private EmptyLayout empty_top_search,empty_search_history,empty_recent_browsing;
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the fragment, and its handleMessage runs there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			switch(msg.what) {
			case DATA_REFRESH:
				L.d(TAG, "DATA_REFRESH");
				// 更新热搜关键字
				getTopSearchKeyWords();
				// 更新顶部商品
				getTopProducts();
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only binds views here; loading waits for onActivityCreated, because dao and editor do
		// not exist yet and every loader reads them.
		L.d(TAG, "onCreateView");
		context = getActivity();
		// Inflated with a null parent, so layout_ attributes on the root of fragment_find are not
		// applied against the container.
		View view = View.inflate(context, R.layout.fragment_find, null);
		flowlayout = ViewFindUtils.find(view, R.id.flowlayout);
		cet_search = ViewFindUtils.find(view, R.id.cet_search);
		cet_search.setCleanable(true);
		tv_ensure = ViewFindUtils.find(view, R.id.tv_ensure);
		lv_search_result = ViewFindUtils.find(view, R.id.lv_search_result);
		ll_search_history = ViewFindUtils.find(view, R.id.ll_search_history);
		empty_search_history = ViewFindUtils.find(view, R.id.empty_search_history);
		empty_search_history.setEmptyTipView(R.drawable.icn_search_empty);
		empty_top_search = ViewFindUtils.find(view, R.id.empty_top_search);
		elv_search_history = ViewFindUtils.find(view, R.id.elv_search_history);
		tv_clear_search_history = ViewFindUtils.find(view, R.id.tv_clear_search_history);
		banner_top_products = ViewFindUtils.find(view, R.id.banner_top_products);
		hlv_recent_browsing = ViewFindUtils.find(view, R.id.hlv_recent_browsing);
		empty_recent_browsing = ViewFindUtils.find(view, R.id.empty_recent_browsing);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.d(TAG, "onActivityCreated");
		// dao and editor must be set before getSearchHistory and the network loaders below run,
		// since all of them read these fields.
		dao = Dao.create(context);
		editor = new ZlineEditor(context);
		dm = context.getResources().getDisplayMetrics();
		// Registering the handler under TAG lets code that knows this key post DATA_REFRESH to
		// this fragment.
		HandlerManager.registerHandler(TAG, handler);
		
		// Sizes the browsing strip from screen width: with 1080px width and density 3, w = 308.57,
		// and height = (int)(308.57 + 30) = 338px.
		int width = dm.widthPixels;
		float w = width/3.5f;
		int height = (int) (w + 10*dm.density);
		hlv_recent_browsing.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		
		// 获取搜索历史
		getSearchHistory();
		// 设置监听-搜索
		setOnSearchL();
		// 设置确定键监听
		tv_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty and only shows a toast.
				String searchContent = cet_search.getText().toString().trim();
				if(TextUtils.isEmpty(searchContent)) {
					T.showShort(context, "请输入搜索关键字");
				} else {
					jumpToResultUi(searchContent);
				}
			}
		});
		// 设置清空搜索按钮监听器
		tv_clear_search_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null selection arguments delete every history row; rereading then leaves
				// historyList empty, so the empty tip appears and the clear button hides.
				dao.delete(ShopSearchHistory.class, null, null);
				getSearchHistory();
			}
		});
		// 1. 创建Dialog
    	productAttrSelectDialog = new ProductAttrSelectDialog(context,getActivity().findViewById(R.id.ll_top_main));
    	// Binds the dialog's inner views into fields now, because showProductAttrSelectDialog
    	// writes to them without looking them up again.
    	findDialogView(productAttrSelectDialog);
		// 获取热搜关键字
		getTopSearchKeyWords();
		// 获取顶部商品
		getTopProducts();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the fragment is shown again, any open search panel is closed and the browsing
		// strip is reread; the boolean that isNeedToTabFragment returns is not used here.
		if(!hidden) {
			// 显示之前先完成前处理
			isNeedToTabFragment();
			getRecentBrowsing();
		}
		super.onHiddenChanged(hidden);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void setOnSearchL() {
		// 设置文本获取监听器
		cet_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change with at least one character sends a new shop search; clearing
				// the box, including the setText("") calls in isNeedToTabFragment, only hides the
				// result list.
				if(s.length()>0){
					getShopSearchResult(s.toString());
				} else {
					lv_search_result.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// 设置编辑框的触摸监听器
		cet_search.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens the history panel only when the box is empty; returning false leaves the
				// touch to the edit text so focus and cursor still work.
				String searchContent = cet_search.getText().toString().trim();
				if(TextUtils.isEmpty(searchContent)) {
					ll_search_history.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
	}
	
	/**
	 * 获取商铺搜索结果
	 * @param keyword
	 */
	private void getShopSearchResult(String keyword) {
		// A fresh map per request, so overlapping keystroke requests never share parameters.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cityId", editor.getExtra("city_id", ""));
		paramMap.put("userX", editor.getExtra("user_x", ""));
		paramMap.put("userY", editor.getExtra("user_y", ""));
		// The request asks for page 1 with 7 rows, so at most 7 suggestions are shown.
		paramMap.put("toPage", String.valueOf("1"));
		paramMap.put("pageRows", String.valueOf(7));
		paramMap.put("keyword", keyword);
		ZlineNetRequestUtils.postJsonWithSingleThread(context, HttpServer.baseUrl + "/search/shop", paramMap, new onResponseListener() {
			@Override
			public void onSuccess(ResultInfo info) {
				ShopListJson shopListJson = (ShopListJson) ParserUtils.parse(info.result, ShopListJson.class);
				// Cleared before the checks, so a failed parse, a missing field or totalRows of 0
				// all leave the list empty and hide the suggestions.
				searchShops.clear();
				if(shopListJson != null && shopListJson.response != null && shopListJson.response.shopList != null &&
						shopListJson.response.page != null && shopListJson.response.page.totalRows > 0) {
					searchShops.addAll(shopListJson.response.shopList);
				}
				// Runs on every success, including empty results, so the history panel is hidden
				// once any response arrives.
				showShopSearchResultUi();
			}
			@Override
			public void onPre(ResultInfo info) {}
			@Override
			public void onFailure(ResultInfo info) {}
		});
	}
	
	/**
	 * 展示商铺搜索结果
	 */
	private void showShopSearchResultUi() {
		L.d(TAG, "searchShops.size()--->"+searchShops.size());
		// The history panel is hidden whether or not results exist; the result list itself shows
		// only when there is at least one shop.
		lv_search_result.setVisibility(searchShops.size()>0?View.VISIBLE:View.GONE);
		ll_search_history.setVisibility(View.GONE);
		// Only the first call builds the adapter around searchShops; later calls just notify it of
		// the refilled list.
		if(resultAdapter == null) {
			resultAdapter = new ShopSearchResultAdapter(context, searchShops);
			lv_search_result.setAdapter(resultAdapter);
		} else {
			resultAdapter.notifyDataSetChanged();
		}
		
		// The listener is replaced on each call; a tapped shop's name is passed as the search
		// keyword.
		lv_search_result.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Shop shop = searchShops.get(position);
				jumpToResultUi(shop.shopName);
			}
		});
	}
	
	/**
	 * 获取热搜关键字
	 */
	private void getTopSearchKeyWords() {
		// Each request has its own map: the request thread reads it while the next request is prepared.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userX", editor.getExtra("user_x", ""));
		paramMap.put("userY", editor.getExtra("user_y", ""));
		paramMap.put("cityId", editor.getExtra("city_id", ""));
		ZlineNetRequestUtils.postJson(context, HttpServer.baseUrl + "/shop/topsearchwords", paramMap, new onResponseListener() {
			@Override
			public void onSuccess(ResultInfo info) {
				TopSearchWordsJson json = (TopSearchWordsJson) ParserUtils.parse(info.result, TopSearchWordsJson.class);
				topSearchKeys.clear();
				// Relies on the size field rather than on hotWords itself, so hotWords is expected
				// to be non-null whenever size > 0.
				if(json != null && json.response != null && json.response.size > 0) {
					topSearchKeys.addAll(json.response.hotWords);
				}
				
				showTopSearchKeyWords();
			}
			@Override
			public void onPre(ResultInfo info) {
				// onPre shows the loading state and hides the tags until a response arrives.
				empty_top_search.show();
				empty_top_search.showLoading();
				flowlayout.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(ResultInfo info) {
				// On failure the tags stay hidden from onPre and the placeholder shows a network
				// tip instead of the spinner.
				empty_top_search.hideLoading();
				empty_top_search.showEmptyTip("网络不给力,请检查网络状态~");
			}
		});
	}
	
	/**
	 * 展示热搜关键字
	 */
	private void showTopSearchKeyWords() {
		L.d(TAG, "topSearchKeys--->"+new Gson().toJson(topSearchKeys));
		// 控制空布局位置提示
		if(topSearchKeys.size()==0){
			empty_top_search.show();
			empty_top_search.hideLoading();
			empty_top_search.showEmptyTip("当前位置不在服务区内,请尝试切换地址~");
		} else {
			empty_top_search.hide();
		}
		flowlayout.setVisibility(topSearchKeys.size() == 0? View.GONE:View.VISIBLE);
		// 处理UI
		float paddingTopBottom = 7*dm.density;
		float paddingLeftRight = 10*dm.density;
		float minWidth = 54*dm.density;
		float horizontalSpacing = 10*dm.density;
		float verticalSpacing = 10*dm.density;
		// The layout is emptied first so that repeated refreshes rebuild the tags instead of
		// appending duplicates.
		flowlayout.removeAllViews();
		flowlayout.setHorizontalSpacing((int)horizontalSpacing);
		flowlayout.setVerticalSpacing((int)verticalSpacing);
		for(int i=0; i<topSearchKeys.size(); i++) {
			TextView tv = new TextView(context);
			tv.setText(topSearchKeys.get(i));
			tv.setTextColor(textColor_unselect);
			// textSize and textColor_unselect are declared at the end of the class, but field
			// initialisers run before any method, so both are set here.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding((int)paddingLeftRight, (int)paddingTopBottom, (int)paddingLeftRight, (int)paddingTopBottom);
			tv.setBackgroundResource(R.drawable.top_search_item_selector);
			tv.setMinWidth((int)minWidth);
			// Each tag keeps its own index rather than its text.
			tv.setOnClickListener(new TopSearchItemClickListener(i));
			flowlayout.addView(tv);
		}
	}
	
	/**
	 * Looks up the keyword by index at click time; since the tags are rebuilt whenever
	 * topSearchKeys is refilled, each index matches the list the tags were built from.
	 */
	private class TopSearchItemClickListener implements OnClickListener{
		private int index;
		public TopSearchItemClickListener(int index) {
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			jumpToResultUi(topSearchKeys.get(index));
		}
	}
	/**
	 * 获取搜索历史
	 */
	private void getSearchHistory() {
		// Reads page 1 with 20 rows ordered by recordTime descending, so the most recently used
		// keywords come first.
		ArrayList<ShopSearchHistory> dbHistoryList = dao.pageQuery(ShopSearchHistory.class, null, null, "recordTime desc", 1, 20);
		historyList.clear();
		if(dbHistoryList!=null && dbHistoryList.size() > 0) {
			historyList.addAll(dbHistoryList);
		}
		
		showSearchHistoryUi();
	}
	
	/**
	 * 展示搜索历史列表
	 */
	private void showSearchHistoryUi() {
		// 控制空布局位置提示
		if(historyList.size()==0){
			empty_search_history.show();
			empty_search_history.hideLoading();
			empty_search_history.showEmptyTip("您还未搜索过任何内容");
		} else {
			empty_search_history.hide();
		}
		elv_search_history.setVisibility(historyList.size()>0?View.VISIBLE:View.GONE);
		tv_clear_search_history.setVisibility(historyList.size()>0?View.VISIBLE:View.GONE);
		// Like the other sections, the adapter is built once over historyList and only notified on
		// later calls.
		if(historyAdapter == null) {
			historyAdapter = new ShopSearchHistoryAdapter(context, historyList);
			elv_search_history.setAdapter(historyAdapter);
		} else {
			historyAdapter.notifyDataSetChanged();
		}
		
		// A tapped history row searches again with its stored keyword, which also moves that row
		// to the top through jumpToResultUi.
		elv_search_history.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShopSearchHistory shopSearchHistory = historyList.get(position);
				jumpToResultUi(shopSearchHistory.searchKeyword);
			}
		});
	}
	
	/**
	 * 判断进入发现首页是否需要切换TabFragment
	 * @return
	 */
	public boolean isNeedToTabFragment() {
		boolean isNeedTo = false;
		if(lv_search_result.getVisibility()==View.VISIBLE) {
			lv_search_result.setVisibility(View.GONE);
			cet_search.setText("");
		} else if(ll_search_history.getVisibility()==View.VISIBLE) {
			ll_search_history.setVisibility(View.GONE);
			cet_search.setText("");
		} else if (lv_search_result.getVisibility()==View.GONE){
			isNeedTo = true;
		} else {
			isNeedTo = true;
		}
		return isNeedTo;
	}
	
	/**
	 * 搜索结果页面跳转
	 * @param searchContent
	 */
	private void jumpToResultUi(String searchContent) {
		// History records the box text when there is any, while the intent carries searchContent.
		// For example, with "tea" in the box and the hot word "milk" tapped, history stores "tea"
		// but results are requested for "milk".
		String keyWord = cet_search.getText().toString().trim();
		// 搜索历史优先记录输入框中的内容
		String searchKeyword = searchContent;
		if(!TextUtils.isEmpty(keyWord)) {
			searchKeyword = keyWord;
		}
		// Looking the keyword up first keeps one row per keyword; on a repeat search only
		// recordTime is updated, which moves that row to the top of the descending order.
		ShopSearchHistory dbHistory = (ShopSearchHistory) dao.queryOne(ShopSearchHistory.class, 
				new String[] { "searchKeyword" }	, new String[] { searchKeyword });
		long recordTime = System.currentTimeMillis();
		if(dbHistory == null) {
			ShopSearchHistory newHistory = new ShopSearchHistory();
			newHistory.searchKeyword = searchKeyword;
			newHistory.recordTime = recordTime;
			dao.addOne(newHistory);
		} else {
			dbHistory.recordTime = recordTime;
			dao.update(dbHistory, new String[]{"searchKeyword"}, new String[]{dbHistory.searchKeyword});
		}
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra("keyWord", searchContent);
		// Every launch from this fragment uses request code 100, and onActivityResult reacts to
		// all of them the same way.
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 获取顶部产品
	 */
	private void getTopProducts() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userX", editor.getExtra("user_x", ""));
		paramMap.put("userY", editor.getExtra("user_y", ""));
		paramMap.put("cityId", editor.getExtra("city_id", ""));
		paramMap.put("source", "4");
		ZlineNetRequestUtils.postJson(context, HttpServer.baseUrl + "/shop/buynowlist", paramMap, new onResponseListener() {
			
			@Override
			public void onSuccess(ResultInfo info) {
				BuyNowJson json = (BuyNowJson) ParserUtils.parse(info.result, BuyNowJson.class);
				topProducts.clear();
				if(json != null && json.response != null) {
					ArrayList<Product> recommendProductList = json.response.buynowList;
					// The list is kept only when it is non-empty and its first product has a
					// non-null attrList; otherwise the banner gets an empty list.
					if(recommendProductList != null && recommendProductList.size() > 0 && recommendProductList.get(0).attrList != null) {
						topProducts.addAll(recommendProductList);
					}
				}
				showTopProductsBanner();
			}
			
			@Override
			public void onPre(ResultInfo info) {
				// The placeholder image is set only when no products are loaded yet, so a refresh
				// keeps the current banner visible while it waits.
				if(topProducts.size()==0) {
					banner_top_products.setShowImageWhenLoading(R.drawable.quality_huanchong);
				}
			}
			
			// On failure nothing changes, so the banner keeps whatever it showed before.
			@Override
			public void onFailure(ResultInfo info) {
			}
		});
	}
	
	/**
	 * 展示顶部产品图片
	 */
	private void showTopProductsBanner() {
		L.d(TAG, "topProducts.size()--->"+topProducts.size());
		// The banner receives the topProducts instance itself, and both click listeners below
		// index into that same list by position.
		banner_top_products.setProducts(topProducts);
		banner_top_products.setDotSelector(R.drawable.banner_dot_find_normal, R.drawable.banner_dot_find_sel);
		banner_top_products.setDotSize(8);
		banner_top_products.setDotGap(8);
		banner_top_products.startRoll(5, 5, R.drawable.quality_huanchong);
		
		banner_top_products.setOnItemClickL(new OnItemClickL() {
			@Override
			public void onItemClick(int position) {
				// Opens the product detail screen with the full Product object from the banner.
				Product product = topProducts.get(position);
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("product", product);
				startActivityForResult(intent, 100);
			}
		});
		
		banner_top_products.setOnPurchaseNowClickL(new OnPurchaseNowClickL() {
			@Override
			public void purchaseNowClick(int position) {
				Product product = topProducts.get(position);
				// Buy-now opens the attribute dialog instead of ordering directly, so the user
				// must first pick a spec or taste.
				showProductAttrSelectDialog(product);
			}
		});
	}

	// 最近浏览
	private void getRecentBrowsing() {
		// Reads page 1 with 15 rows, newest browsing first.
		ArrayList<ProductBrowsingHistory> dbList = dao.pageQuery(ProductBrowsingHistory.class, null, null, "recordTime desc", 1, 15);
		browsingList.clear();
		if(dbList != null && dbList.size() > 0) {
			browsingList.addAll(dbList);
		}
		showRecentBrowsing();
	}
	
	/**
	 * 展示最近浏览
	 */
	private void showRecentBrowsing() {
		L.d(TAG, "browsingList--->"+new Gson().toJson(browsingList));
		// 控制空布局位置提示
		if(browsingList.size()==0){
			empty_recent_browsing.show();
			empty_recent_browsing.hideLoading();
			empty_recent_browsing.showEmptyTip("你还未浏览过任何商品~");
		} else {
			empty_recent_browsing.hide();
		}
		
		hlv_recent_browsing.setVisibility(browsingList.size()==0?View.GONE:View.VISIBLE);
		if(recentBrowsingAdapter == null) {
			recentBrowsingAdapter = new RecentBrowsingAdapter(context, browsingList);
			hlv_recent_browsing.setAdapter(recentBrowsingAdapter);
		} else {
			recentBrowsingAdapter.notifyDataSetChanged();
		}
		
		hlv_recent_browsing.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the id is sent to the detail screen; Long.parseLong throws
				// NumberFormatException if the stored productId is not a plain number.
				Product product = new Product();
				product.productId = Long.parseLong(browsingList.get(position).productId);
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("product", product);
				startActivityForResult(intent, 100);
			}
		});
	}
	
	/**
	 * Must run once before any call to showProductAttrSelectDialog, which writes into every view
	 * field set here.
	 */
	private void findDialogView(ProductAttrSelectDialog productAttrSelectDialog) {
    	// 获取Dialog的根节点
    	View dialogDecorView = productAttrSelectDialog.getWindow().getDecorView();
    	// 获取规格尺寸View
    	ll_spec = ViewFindUtils.find(dialogDecorView,R.id.ll_spec);
    	layout_spec = ViewFindUtils.find(dialogDecorView,R.id.layout_spec);
    	// 获取口味View
    	ll_taste = ViewFindUtils.find(dialogDecorView,R.id.ll_taste);
    	layout_taste = ViewFindUtils.find(dialogDecorView,R.id.layout_taste);
    	// 获取 “+” “-” 按钮
    	iv_plus = ViewFindUtils.find(dialogDecorView,R.id.iv_plus);
    	iv_minus = ViewFindUtils.find(dialogDecorView,R.id.iv_minus);
    	tv_add_to_shopping_cart = ViewFindUtils.find(dialogDecorView,R.id.tv_add_to_shopping_cart);
    	// 商品数量
    	tv_num = ViewFindUtils.find(dialogDecorView,R.id.tv_num);
    	// 商品总价
    	tv_price_sum = ViewFindUtils.find(dialogDecorView,R.id.tv_price_sum);
    	// 商品名称
    	tv_product_name = ViewFindUtils.find(dialogDecorView,R.id.tv_product_name);
    	// 商品价格
    	tv_price_range = ViewFindUtils.find(dialogDecorView,R.id.tv_price_range);
    	// 商品划线价格
    	tv_price_with_line = ViewFindUtils.find(dialogDecorView,R.id.tv_price_with_line);
    	// 商品优惠标签
    	ll_product_logo = ViewFindUtils.find(dialogDecorView,R.id.ll_product_logo);
    	iv_product_logo = ViewFindUtils.find(dialogDecorView,R.id.iv_product_logo);
    }
	
    /**
     * 选择产品属性
     * @param product
     */
    private void showProductAttrSelectDialog(final Product product) {
    	tv_product_name.setText(product.productName);
		CommonLogicUtils.setPrice(product, tv_price_range, tv_price_with_line);
		ll_product_logo.setVisibility(View.GONE);
		float price_total = 0;
		// 如果默认选择了就显示出来
		if(product.attrList.size() == 1) {
			ProductAttr productAttr = product.attrList.get(0);
			if(productAttr.extIsCuxiao == 1) {
				price_total = productAttr.promotionPrice;
			} else {
				price_total = productAttr.price;
			}
			// Resets the count to 1 each time the dialog opens, so a count left over from an
			// earlier visit is not carried into the order.
			productAttr.purchaseNum = 1;
		}
		tv_price_sum.setText("￥" + price_total);
    	tv_num.setText("1");
    	/*************** 指定要展示的商品属性 *******************/
    	final InterSelect interSelect = new InterSelect(context, product.attrList, ll_spec, layout_spec, ll_taste, layout_taste);
    	// 属性选择之后的监听
    	interSelect.setOnProductAttrsSelectL(new OnProductAttrsSelectL() {
			@Override
			public void onSelect(ProductAttr productAttrs) {
				float price_total = 0;
				// Deselecting everything resets the total to 0.0 and the count to 1; any new
				// choice starts at a count of 1 with its single-unit price.
				if (productAttrs == null) {
					tv_price_sum.setText("￥" + 0.0f);
					tv_num.setText("1");
				} else {
					if(productAttrs.extIsCuxiao == 1) {
						price_total = productAttrs.promotionPrice;
						tv_price_sum.setText("￥" + price_total);
					} else {
						price_total = productAttrs.price;
						tv_price_sum.setText("￥" + price_total);
					}
					productAttrs.purchaseNum = 1;
				}
			}
		});
    	/*************** 指定要展示的商品属性 *******************/
    	// +
    	iv_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The total is the unit price times the new count, using promotionPrice when
				// extIsCuxiao is 1; for example, price 12.5 and count 3 give "￥37.5".
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				if(productAttr == null) {
					T.showShort(context, "请选择规格或者风味");
				} else {
					productAttr.purchaseNum++;
					tv_num.setText(""+productAttr.purchaseNum);
					float price_total = 0;
					if(productAttr.extIsCuxiao == 1) {
						price_total = productAttr.promotionPrice * productAttr.purchaseNum;
						tv_price_sum.setText("￥" + price_total);
					} else {
						price_total = productAttr.price * productAttr.purchaseNum;
						tv_price_sum.setText("￥" + price_total);
					}
				}

			}
		});
    	// -
    	iv_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				float price_total = 0;
				// At a count of 1, or with nothing selected, minus closes the dialog instead of
				// going to 0, so purchaseNum never falls below 1 here.
				if(productAttr == null || productAttr.purchaseNum == 1) {
					productAttrSelectDialog.dismiss();
				} else {
					productAttr.purchaseNum--;
					tv_num.setText(""+productAttr.purchaseNum);
					if(productAttr.extIsCuxiao == 1) {
						price_total = productAttr.promotionPrice * productAttr.purchaseNum;
						tv_price_sum.setText("￥" + price_total);
					} else {
						price_total = productAttr.price * productAttr.purchaseNum;
						tv_price_sum.setText("￥" + price_total);
					}
				}
			}
		});
		
		tv_add_to_shopping_cart.setText("立即购买");
		tv_add_to_shopping_cart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductAttr productAttr = interSelect.getCurrentProductAttr();
				// 未选择产品属性时提示
				if(productAttr == null) {
					T.showShort(context, "请选择规格或者风味");
				} else {
					// Records the product as recently browsed before building the order from the
					// chosen attribute and its count.
					DBOperUtils.RecentBrowsing.add(context, product);
					ArrayList<TerminalOrder> ordersToBuy = OrderUtils.createOrder(product, productAttr.purchaseNum, productAttr);
					Intent mIntent = new Intent(context, ImmediatelyBuyOrderActivity.class);
					mIntent.putExtra("orders", ordersToBuy);
					startActivityForResult(mIntent, 100);
				}
			}
		});

    	// 3. 显示
    	productAttrSelectDialog.show();
	}
	
	/**
	 * Runs for any request code and any result code: it rereads history and browsing, which the
	 * launched screen may have changed, and closes the attribute dialog if it is still open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 更新本地搜索历史
		getSearchHistory();
		// 更新最近浏览
		getRecentBrowsing();
		// 移除动画
		productAttrSelectDialog.clearAnim();
		// 关闭选择产品属性Dialog
		productAttrSelectDialog.superDismiss();
	}
	
	/**
	 * Tag text size in sp, applied in showTopSearchKeyWords.
	 */
	private float textSize = 15;
	/**
	 * Text colour given to every hot-keyword tag.
	 */
	private int textColor_unselect = Color.parseColor("#5f646e");
	
}
