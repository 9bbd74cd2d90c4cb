/*
 * Shows the shops that match a keyword from the launching intent's extras, loaded from the server
 * one page at a time. onResume resets paging and starts a search. doSearch posts the keyword, the
 * stored location and city, and the current page to "/search/shop", and the reply comes back on
 * myHandler tagged with SEARCH_INDEX. On the first page of a search the handler stores the page
 * count, sets the pull modes from it, and builds the adapter; later pages are appended. Pulling
 * from the end moves to the next page, and pulling from the start goes back to page 1.
 */
package com.pelbevik.consumer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.ShopListAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.view.ZlineLoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SearchResultActivity extends FragmentActivity implements View.OnClickListener {
	// 触发搜索的索引
	private final int SEARCH_INDEX = 1;
	/**
	 * The 1-based page to request. A failed page request steps it back, so a retry asks for the
	 * same page again.
	 */
	private int pageNumber = 1;
	/**
	 * The total page count the server reported. -1 means the current search has no reply yet, so
	 * the handler treats the next success as a fresh first page rather than an append.
	 */
	private int pageAmount = -1;
	private ImageView ivBack;
	private TextView tvBack;
	private RelativeLayout rlBack, searchEmptyRl;
	private PullToRefreshListView rlvResults;
	private ZlineLoadingView loadingView;
	private Intent intent;
	private ArrayList<Shop> keyShopDatas;
	private String keyWord;
	private ShopListAdapter shopListAdapter;
	private Bundle dataBundle;
	private String userX, userY, cityId;
	private ZlineEditor editor;
	private ImageFetcher fetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		intent = getIntent();
		componentInit();
		dataInit();
		listenerInit();
	}

	private void componentInit() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvBack = (TextView) findViewById(R.id.tv_back);
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlvResults = (PullToRefreshListView) findViewById(R.id.lv_result);
		// Pulling stays off until the first reply says how many pages exist.
		rlvResults.setMode(Mode.DISABLED);
		loadingView = (ZlineLoadingView) findViewById(R.id.load_view);
		searchEmptyRl = (RelativeLayout) findViewById(R.id.rl_search_empty);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stores the new intent. onResume, which runs after this, reads its extras and
		// restarts the search.
		this.intent = intent;
	}

	private void dataInit() {
		editor = new ZlineEditor(this);
		fetcher = ImageFetcher.getInstance(this);
		// Location and city come from values saved earlier under these keys. If a value is
		// missing, the empty default is sent as is.
		userX = editor.getExtra("user_x", "");
		userY = editor.getExtra("user_y", "");
		cityId = editor.getExtra("city_id", "");
	}

	private void listenerInit() {
		ivBack.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		tvBack.setOnClickListener(this);

		rlvResults
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list position is one ahead of the shop index, so position 1 opens
						// keyShopDatas.get(0). Position 0, and a position equal to the list size,
						// have no shop and are ignored.
						int i = position - 1;
						if (i < 0 || i == keyShopDatas.size())
							return;
						Intent intent = new Intent(SearchResultActivity.this,
								ShopProductListActivity.class);
						Shop shop = keyShopDatas.get(i);
						Bundle bundle = new Bundle();
						bundle.putSerializable("shop", shop);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
		
		rlvResults.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the end loads the next page. Example: with pageAmount 3 and
				// pageNumber 3, the increment gives 4, so no request is sent, the toast shows, and
				// only pull-from-start remains.
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					pageNumber++;
					if(pageNumber > pageAmount) {
						Toast.makeText(SearchResultActivity.this, "没有更多符合条件的商家了...", Toast.LENGTH_SHORT).show();
						rlvResults.onRefreshComplete();
						rlvResults.setMode(Mode.PULL_FROM_START);
					} else {
						doSearch(keyWord);
					}
				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					// Resetting pageAmount to -1 makes the reply replace the list instead of
					// appending to it.
					pageAmount = -1;
					pageNumber = 1;
					doSearch(keyWord);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a shop screen also reloads from page 1. It
		// expects the intent to carry a "keyWord" extra.
		dataBundle = intent.getExtras();
		pageAmount = -1;
		pageNumber = 1;
		rlvResults.setAdapter(null);
		keyWord = dataBundle.getString("keyWord");
		doSearch(keyWord);
		setLoadingVisible(View.VISIBLE);
	}

	/**
	 * Shows either the loading view or the list, never both at once.
	 */
	private void setLoadingVisible(int visibility) {
		if (visibility == View.VISIBLE) {
			rlvResults.setVisibility(View.GONE);
		} else {
			rlvResults.setVisibility(View.VISIBLE);
		}
		loadingView.setVisibility(visibility);
	}

	private void doSearch(String keyWord) {
		// No request is sent once paging has passed the last known page. Before the first reply
		// (pageAmount -1) a request is always sent.
		if (pageAmount != -1 && pageNumber > pageAmount)
			return;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityId", cityId);
		params.put("userX", userX);
		params.put("userY", userY);
		params.put("toPage", String.valueOf(pageNumber));
		params.put("pageRows", String.valueOf(10));
		params.put("keyword", keyWord);
		// The fields are wrapped in an object under "params", e.g.
		// {"params":{"toPage":"1","pageRows":"10",...}}, with ten rows per page.
		HashMap<String, HashMap<String, String>> parentParams = new HashMap<String, HashMap<String, String>>();
		parentParams.put("params", params);
		StringEntity entity = null;
		// If encoding fails, entity stays null and is still handed to the post.
		try {
			entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("hjqPost", "url = " + "/search/shop");
		Log.d("hjqPost", "params is " + new Gson().toJson(parentParams));
		HttpServer.doAsyncPost2("/search/shop", SearchResultActivity.this,
				entity, myHandler, SEARCH_INDEX);
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 到这里代表服务端成功返回数据
			case 200:
				// 获取数据
				JSONObject json = (JSONObject) msg.obj;
				int status = HttpServer.getErrorCode(json.toString());
				setLoadingVisible(View.GONE);
				// Status 1 counts as success. Any other code steps the page back when paging and
				// goes to errorCodeDealer.
				if (status == 1) {
					switch (msg.arg1) {
					case SEARCH_INDEX:
						rlvResults.onRefreshComplete();
						Page pg = HttpServer.getPage(json.toString());
						// First page of a search: more than one page enables both pulls, exactly
						// one allows only refresh, and fewer than one shows the empty view and
						// stops here.
						if (pageAmount == -1) {
							pageAmount = pg.pageAmount;
							if (pageAmount > 1) {
								rlvResults.setMode(Mode.BOTH);
							} else if (pageAmount == 1) {
								rlvResults.setMode(Mode.PULL_FROM_START);
							} else if (pageAmount < 1) {
								rlvResults.setMode(Mode.DISABLED);
								rlvResults.setAdapter(null);
								searchEmptyRl.setVisibility(View.VISIBLE);
								return;
							}
							searchEmptyRl.setVisibility(View.GONE);
							keyShopDatas = HttpServer.getShopData(json
									.toString());
							Log.e("hjqPost", "pageAmount " + pageAmount);
							setSearches();
						} else {
							// Later pages are appended to the list already bound to
							// shopListAdapter, which the first page created.
							keyShopDatas.addAll(HttpServer.getShopData(json
									.toString()));
							shopListAdapter.notifyDataSetChanged();
						}
						break;
					}
				}else{
					rlvResults.onRefreshComplete();
					if (pageAmount != -1)
						pageNumber--;
					HttpStatusDealition.errorCodeDealer(SearchResultActivity.this, status, json);
				}

				break;
			// Treated as a connection timeout. As on the server error path, pageNumber steps back
			// when paging so the same page can be requested again.
			case 400:
				setLoadingVisible(View.GONE);
				rlvResults.onRefreshComplete();
				if (pageAmount != -1)
					pageNumber--;
				Toast.makeText(SearchResultActivity.this, "连接超时",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private void setSearches() {
		// If Assert.listAssert rejects the list, the list is hidden and the empty view is shown
		// instead.
		if (Assert.listAssert(keyShopDatas)) {
			shopListAdapter = new ShopListAdapter(this, keyShopDatas);
			shopListAdapter.setImageFetcher(fetcher);
			rlvResults.setAdapter(shopListAdapter);
		} else {
			rlvResults.setVisibility(View.GONE);
			searchEmptyRl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.rl_back:
		case R.id.tv_back:
			finish();
			break;
		}
	}
}
