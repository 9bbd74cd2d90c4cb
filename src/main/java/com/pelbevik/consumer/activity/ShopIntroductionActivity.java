/*
 * Shows the shop passed in the intent as the header of a pull-to-refresh list, loads that shop's
 * reviews page by page below it, and lets a logged-in user add or remove the shop as a favourite.
 * onCreate reads the Shop extra, builds the header with setListViewHeader, then starts getAppraise
 * for the first page and getShopCollected for the favourite state. The favourite state lives in
 * the icon's view tag: setCollectState writes it, the header click handler reads it to choose
 * collectShop or cancelCollectShop, and both requests write it back on success. Paging state
 * (pageNum, contents) is shared between the getAppraise callbacks and the refresh listener
 * installed by showUi.
 */
package com.pelbevik.consumer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.ShopAppraiseAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.DeliveryMethord;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.fragment.ShopCollectionFragment;
import com.pelbevik.consumer.jsonbean.MineInfoJson;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.jsonbean.ShopAppraise;
import com.pelbevik.consumer.jsonbean.ShopAppraiseJson;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.HandlerManager;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.ParserUtils;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 店铺介绍 activity
 */
public class ShopIntroductionActivity extends FragmentActivity {

	/** tag */
	private final String TAG = ShopIntroductionActivity.class.getSimpleName();
	/** 加载视图 */
	private LinearLayout ll_loading;
	/** 标题文本 */
	private TextView tv_common_header_title;
	/** 返回按钮 */
	private LinearLayout ll_common_header_left;
	/** 上下文 */
	private Context context = this;
	/** 商店 */
	private Shop shop;
	/**
	 * Screen metrics, used only to size the shop logo relative to the screen width.
	 */
	private DisplayMetrics dm;
	/**
	 * Its inner ListView holds the shop header view and the review rows supplied by the adapter.
	 */
	private PullToRefreshListView ptr_lv_appraise;
	/**
	 * Created on the first successful review response in showUi; later responses only notify it.
	 */
	private ShopAppraiseAdapter adapter;
	/** 控件——平台配送 */
	private TextView tv_zline_delivery;
	/** 控件——平台配送 */
	private TextView tv_zline_delivery_detail;
	/** 控件——商家配送 */
	private TextView tv_shop_delivery;
	/** 控件——商家配送 */
	private TextView tv_shop_delivery_detail;
	/**
	 * 1-based review page to request next: a pull-down resets it to 1, a pull-up increments it
	 * before the request, a failed pull-up decrements it, and a pull past the last page clamps it
	 * to pageAmount.
	 */
	private int pageNum = 1;
	/**
	 * Sent as pageRows, so each page asks the server for up to 20 reviews.
	 */
	private int pageRows = 20;
	/**
	 * Same list instance the adapter displays, so it is only cleared or appended in place,
	 * followed by showUi's notifyDataSetChanged.
	 */
	private ArrayList<ShopAppraise> contents = new ArrayList<ShopAppraise>();
	/** 评价数量 */
	private TextView tv_appraise_sum;
	/** 编辑器 */
	private ZlineEditor editor;
	private ListView actualListView;
	private LinearLayout ll_collect;
	private ProgressBar pb_collect;
	/**
	 * Its tag holds the drawable id currently shown, which is how the click handler knows whether
	 * the shop is collected.
	 */
	private ImageView iv_collect;
	private TextView tv_collect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopintroduction);
		dm = getResources().getDisplayMetrics();
		// Every later method dereferences shop, so this activity must be started with a Shop under
		// the "shop" extra.
		shop = (Shop) getIntent().getSerializableExtra("shop");
		editor = new ZlineEditor(context);

		View decorView = this.getWindow().getDecorView();
		tv_common_header_title = ViewFindUtils.find(decorView,
				R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView,
				R.id.ll_common_header_left);
		tv_common_header_title.setText("店铺介绍");
		// 返回
		this.ll_common_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithAnim();
			}
		});
		tv_common_header_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title scrolls the review list back to the top.
				actualListView.smoothScrollToPosition(0);
			}
		});

		this.ptr_lv_appraise = ViewFindUtils.find(decorView,
				R.id.ptr_lv_appraise);
		ptr_lv_appraise.setShowIndicator(false);
		// BOTH lets a pull from the top reload page 1 and a pull from the bottom load the next
		// page.
		ptr_lv_appraise.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = ptr_lv_appraise.getRefreshableView();
		ll_loading = ViewFindUtils.find(decorView, R.id.ll_loading);

		// Must run before the two requests, because it assigns tv_appraise_sum and the collect
		// views their callbacks update, and it adds the header before showUi sets the adapter.
		setListViewHeader();
		getAppraise(false);
		getShopCollected();
	}

	// 获取店铺是否被收藏
	private void getShopCollected() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userToken",
				editor.getExtra("user_first_token", ""));
		paramMap.put("type", "0");
		paramMap.put("objectId", shop.getShopId() + "");
		ZlineNetRequestUtils.postJson(context,
				HttpServer.baseUrl + "/shop/collected", paramMap,
				new ZlineNetRequestUtils.onResponseListener() {

					@Override
					public void onSuccess(ZlineNetRequestUtils.ResultInfo resultInfo) {
						L.d(TAG, "getShopCollected(result)--->"
								+ resultInfo.result);
						MineInfoJson json = (MineInfoJson) ParserUtils.parse(
								resultInfo.result, MineInfoJson.class);
						// The button is restored before the result is checked, so it comes back
						// even when the response cannot be parsed.
						collectProgressBarVisible(false);
						if (json != null && json.response != null) {
							setCollectState(json.response.errorCode == 1);
						}
					}

					@Override
					public void onPre(ZlineNetRequestUtils.ResultInfo resultInfo) {
						collectProgressBarVisible(true);
					}

					@Override
					public void onFailure(ZlineNetRequestUtils.ResultInfo resultInfo) {
						collectProgressBarVisible(false);
					}
				});
	}

	// 收藏店铺
	private void collectShop() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userToken",
				editor.getExtra("user_first_token", ""));
		paramMap.put("type", "0");
		paramMap.put("favouriteThingId", shop.getShopId() + "");
		paramMap.put("tag", shop.getShopName());
		paramMap.put("note", shop.getShopName());
		ZlineNetRequestUtils.postJson(context,
				HttpServer.baseUrl + "/favourite/insertOne", paramMap,
				new ZlineNetRequestUtils.onResponseListener() {

					@Override
					public void onSuccess(ZlineNetRequestUtils.ResultInfo resultInfo) {
						L.d(TAG, "collectShop(result)--->" + resultInfo.result);
						MineInfoJson json = (MineInfoJson) ParserUtils.parse(
								resultInfo.result, MineInfoJson.class);
						collectProgressBarVisible(false);
						if (json != null && json.response != null
								&& json.response.errorCode == 1) {
							setCollectState(true);
							T.showShort(context, "收藏成功");
							// Signals whatever is registered under the collection fragment's tag,
							// with what 0, after the favourites have changed.
							HandlerManager.sendEmptyMessage(
									ShopCollectionFragment.TAG, 0);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "收藏");
							map.put("shop", shop.shopId + "");
							// The same event id is used for collecting and cancelling; the two are
							// told apart by the "type" value in the map.
							MobclickAgent.onEvent(context,
									"V2_Shop_click_collect", map);
						} else {
							T.showShort(context, "收藏失败");
						}
					}

					@Override
					public void onPre(ZlineNetRequestUtils.ResultInfo resultInfo) {
						collectProgressBarVisible(true);
					}

					@Override
					public void onFailure(ZlineNetRequestUtils.ResultInfo resultInfo) {
						collectProgressBarVisible(false);
					}
				});
	}

	// 取消收藏店铺
	private void cancelCollectShop() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userToken",
				editor.getExtra("user_first_token", ""));
		paramMap.put("type", "0");
		paramMap.put("favouriteThingId", shop.getShopId() + "");
		ZlineNetRequestUtils.postJson(context,
				HttpServer.baseUrl + "/favourite/deleteOne", paramMap,
				new ZlineNetRequestUtils.onResponseListener() {

					@Override
					public void onSuccess(ZlineNetRequestUtils.ResultInfo resultInfo) {
						L.d(TAG, "cancelCollectShop(result)--->"
								+ resultInfo.result);
						MineInfoJson json = (MineInfoJson) ParserUtils.parse(
								resultInfo.result, MineInfoJson.class);
						collectProgressBarVisible(false);
						if (json != null && json.response != null
								&& json.response.errorCode == 1) {
							setCollectState(false);
							T.showShort(context, "取消收藏成功");
							HandlerManager.sendEmptyMessage(
									ShopCollectionFragment.TAG, 0);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "取消收藏");
							map.put("shop", shop.shopId + "");
							MobclickAgent.onEvent(context,
									"V2_Shop_click_collect", map);
						} else {
							T.showShort(context, "取消收藏失败");
						}
					}

					@Override
					public void onPre(ZlineNetRequestUtils.ResultInfo resultInfo) {
						collectProgressBarVisible(true);
					}

					@Override
					public void onFailure(ZlineNetRequestUtils.ResultInfo resultInfo) {
						collectProgressBarVisible(false);
					}
				});
	}

	/**
	 * Swaps the collect button and its spinner using INVISIBLE rather than GONE, so the header
	 * keeps its layout while a request runs.
	 */
	private void collectProgressBarVisible(boolean isVisible) {
		if (isVisible) {
			ll_collect.setVisibility(View.INVISIBLE);
			pb_collect.setVisibility(View.VISIBLE);
		} else {
			ll_collect.setVisibility(View.VISIBLE);
			pb_collect.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The drawable id is stored as the tag as well because the image itself cannot be read back;
	 * the click handler compares this tag.
	 */
	private void setCollectState(boolean isShopCollected) {
		if (isShopCollected) {
			iv_collect.setImageResource(R.drawable.ic_collected);
			iv_collect.setTag(R.drawable.ic_collected);
			tv_collect.setText("已收藏");
		} else {
			iv_collect.setImageResource(R.drawable.ic_uncollected);
			iv_collect.setTag(R.drawable.ic_uncollected);
			tv_collect.setText("未收藏");
		}
	}

	// 设置ListView的头布局
	private void setListViewHeader() {
		L.d(TAG, "shop---->" + (new Gson()).toJson(shop));
		View v_header = View.inflate(context,
				R.layout.layout_header_shop_introduce, null);
		ImageView iv_shop_logo = ViewFindUtils.find(v_header, R.id.iv_shop_logo);
		L.d(TAG, " shop.logo--->" + shop.logo);
		// The logo is a third of the screen wide with a 115:76 aspect ratio, e.g. 1080 px gives
		// 360 × 237 after integer division.
		int width = dm.widthPixels / 3;
		iv_shop_logo.setLayoutParams(new RelativeLayout.LayoutParams(width,
				width * 76 / 115));
		iv_shop_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (!TextUtils.isEmpty(shop.logo)) {
			Picasso.with(context).load(shop.getLogo())
					.placeholder(R.drawable.quality_huanchong)
					.error(R.drawable.quality_huanchong).into(iv_shop_logo);
		} else {
			iv_shop_logo.setImageResource(R.drawable.quality_huanchong);
		}
		// Splits the name at its first bracket into name and address. With an ASCII bracket the
		// address keeps it, e.g. "Tea(East)" gives "Tea" and "(East)". With a full-width bracket
		// the text between it and the last character is rewrapped in ASCII brackets, e.g.
		// "Tea（East）" gives "(East)"; the last character is dropped whatever it is.
		String shopNameWithArc = shop.shopName;
		String shopName = null;
		String shopAddress = "";
		if (shopNameWithArc.contains("(")) {
			int index = shopNameWithArc.indexOf("(");
			shopName = shopNameWithArc.substring(0, index);
			shopAddress = shopNameWithArc.substring(index);
		} else if (shopNameWithArc.contains("（")) {
			int index = shopNameWithArc.indexOf("（");
			shopName = shopNameWithArc.substring(0, index);
			shopAddress = "("
					+ shopNameWithArc.substring(index + 1,
							shopNameWithArc.length() - 1) + ")";
		} else {
			shopName = shopNameWithArc;
		}
		TextView tv_shop_name = ViewFindUtils.find(v_header, R.id.tv_shop_name);
		tv_shop_name.setText(shopName);
		TextView tv_shop_address = ViewFindUtils.find(v_header,
				R.id.tv_shop_address);
		tv_shop_address.setText(shopAddress);
		// A name without brackets leaves the address empty, which hides its row.
		tv_shop_address.setVisibility(TextUtils.isEmpty(shopAddress) ? View.GONE
				: View.VISIBLE);
		TextView tv_opening_hours = ViewFindUtils.find(v_header,
				R.id.tv_opening_hours);
		L.d(TAG, "shop.getBusiTime()--->" + shop.getBusiTime());
		tv_opening_hours.setText(shop.getBusiTime());
		TextView tv_shop_introduction = ViewFindUtils.find(v_header,
				R.id.tv_shop_introduction);
		tv_shop_introduction.setText("店铺简介 : " + shop.shortMsg);

		tv_zline_delivery = ViewFindUtils.find(v_header, R.id.tv_zline_delivery);
		tv_zline_delivery_detail = ViewFindUtils.find(v_header,
				R.id.tv_zline_delivery_detail);
		tv_shop_delivery = ViewFindUtils.find(v_header, R.id.tv_shop_delivery);
		tv_shop_delivery_detail = ViewFindUtils.find(v_header,
				R.id.tv_shop_delivery_detail);
		final String distance;
		// The kilometre text is cut, not rounded, to one decimal: 1560 m gives "1.56", cut to
		// "1.5公里", while 999 m stays "999米".
		if (shop.distance >= 1000) {// 距离超过一定米数，单位改为公里并保留一位小数点
			double distanceKm = (double) shop.distance / 1000;
			String distanceText = String.valueOf(distanceKm);
			distanceText = distanceText.substring(0, distanceText.indexOf('.')
					+ 1 + 1);
			distance = distanceText + "公里";
		} else {
			distance = shop.distance + "米";
		}
		// All four delivery rows start hidden; setDeliveryMethod re-shows only the types the shop
		// actually has.
		tv_zline_delivery.setVisibility(View.GONE);
		tv_zline_delivery_detail.setVisibility(View.GONE);
		tv_shop_delivery.setVisibility(View.GONE);
		tv_shop_delivery_detail.setVisibility(View.GONE);
		L.d(TAG, "shop--->" + (new Gson().toJson(shop)));
		boolean isValid;
		// A null or empty method list leaves both delivery sections hidden.
		isValid = shop.deliveryMethods != null;
		isValid = isValid && shop.deliveryMethods.size() > 0;
		if (isValid) {
			for (DeliveryMethord methord : shop.deliveryMethods) {
				setDeliveryMethod(methord, distance);
			}
		}

		TextView tv_shop_announcement = ViewFindUtils.find(v_header,
				R.id.tv_shop_announcement);
		LinearLayout ll_shop_announcement = ViewFindUtils.find(v_header,
				R.id.ll_shop_announcement);
		L.d(TAG, "shop.getShopAnounce()--->" + shop.getShopAnounce());
		// Leading and trailing spaces and all line breaks are removed from the announcement; when
		// it is empty the whole announcement row is hidden.
		tv_shop_announcement
				.setText(
						TextUtils.isEmpty(shop.getShopAnounce()) ? "暂无店铺公告"
								: shop.getShopAnounce().trim()
										.replaceAll("\r", "")
										.replaceAll("\n", ""));
		ll_shop_announcement.setVisibility(TextUtils.isEmpty(shop
				.getShopAnounce()) ? View.GONE : View.VISIBLE);
		RatingBar rb_score = ViewFindUtils.find(v_header, R.id.rb_score);
		rb_score.setRating(shop.getAvgAppPoint());
		tv_appraise_sum = ViewFindUtils.find(v_header, R.id.tv_appraise_sum);

		// 收藏
		ll_collect = ViewFindUtils.find(v_header, R.id.ll_collect);
		iv_collect = ViewFindUtils.find(v_header, R.id.iv_collect);
		tv_collect = ViewFindUtils.find(v_header, R.id.tv_collect);
		pb_collect = ViewFindUtils.find(v_header, R.id.pb_collect);
		// Shows uncollected and sets the tag until getShopCollected answers, so the click handler
		// always finds an Integer tag.
		setCollectState(false);
		ll_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a stored user token the tap opens the login screen instead of sending a
				// request.
				if (TextUtils.isEmpty(editor.getExtra(
						"user_first_token", ""))) {
					Intent intent = new Intent(context, LogInActivity.class);
					startActivity(intent);
				} else {
					int resId = (Integer) iv_collect.getTag();
					if (resId == R.drawable.ic_uncollected) {
						collectShop();
					} else if (resId == R.drawable.ic_collected) {
						cancelCollectShop();
					}
				}
			}
		});

		// The header is added here, before showUi first calls setAdapter on the list.
		actualListView.addHeaderView(v_header);
	}

	/**
	 * Formats minimum order, distance and fee into one line, e.g. 20, "1.5公里" and 5 give
	 * "20元起送/1.5公里/运费5元". Type 1 fills the platform rows and type 2 the shop rows; other types are
	 * ignored and a repeated type overwrites the earlier text.
	 */
	private void setDeliveryMethod(DeliveryMethord methord, String distance) {
		// 起送、距离、运费
		String fee = methord.getBeginMoney() + "元起送/" + distance + "/运费"
				+ methord.getDeliveryFee() + "元";
		if (methord.getDeliveryMethodType() == 1) {// 平台配送
			tv_zline_delivery.setVisibility(View.VISIBLE);
			tv_zline_delivery_detail.setVisibility(View.VISIBLE);
			tv_zline_delivery_detail.setText(fee);
		}
		if (methord.getDeliveryMethodType() == 2) {// 商家配送
			tv_shop_delivery.setVisibility(View.VISIBLE);
			tv_shop_delivery_detail.setVisibility(View.VISIBLE);
			tv_shop_delivery_detail.setText(fee);
		}
	}

	// 获取评论信息
	private void getAppraise(final boolean isPullToRefresh) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("shopId", String.valueOf(shop.getShopId()));
		paramMap.put("toPage", String.valueOf(pageNum));
		paramMap.put("pageRows", String.valueOf(pageRows));
		ZlineNetRequestUtils.postJson(context,
				HttpServer.baseUrl + "/appraise/selectListByShopId", paramMap,
				new ZlineNetRequestUtils.onResponseListener() {

					@Override
					public void onSuccess(ZlineNetRequestUtils.ResultInfo resultInfo) {
						L.d(TAG, resultInfo.result);
						ShopAppraiseJson json = (ShopAppraiseJson) ParserUtils
								.parse(resultInfo.result,
										ShopAppraiseJson.class);
						// Only a response with at least one page and a non-null list changes the
						// data; otherwise showUi still runs and the refresh indicator still stops.
						if (json != null && json.response != null
								&& json.response.page != null
								&& json.response.page.pageAmount > 0
								&& json.response.appraiseList != null) {
							// Page 1 replaces the list, so a pull-down reload does not append
							// duplicates.
							if (pageNum == 1) {
								contents.clear();
							}
							Page page = json.response.page;
							// A pull-up past the end is undone, e.g. with pageAmount 3 a request
							// for page 4 resets pageNum to 3 and shows the end-of-reviews toast
							// without appending anything.
							if (isPullToRefresh && pageNum > page.pageAmount) {
								pageNum = page.pageAmount;
								T.showShort(context, "以上是全部评价~");
							} else {
								contents.addAll(json.response.appraiseList);
								tv_appraise_sum
										.setText(page.totalRows + "条评论");
							}
						}
						L.d(TAG, "contents.size()--->" + contents.size());
						showUi();
						ptr_lv_appraise.onRefreshComplete();
					}

					@Override
					public void onPre(ZlineNetRequestUtils.ResultInfo resultInfo) {
						if (!isPullToRefresh) {
							ll_loading.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(ZlineNetRequestUtils.ResultInfo resultInfo) {
						if (!isPullToRefresh) {
							ll_loading.setVisibility(View.GONE);
						}
						ptr_lv_appraise.onRefreshComplete();
						// Undoes the pull-up increment so the next pull-up retries the same page;
						// a failed pull-down leaves pageNum at 1.
						if (isPullToRefresh && pageNum > 1) {
							pageNum--;
						}
						T.showShort(context, "数据获取失败,请检查网络状况~");
					}
				});
	}

	// 数据请求后--->更新UI
	private void showUi() {
		ll_loading.setVisibility(View.GONE);
		if (adapter == null) {
			adapter = new ShopAppraiseAdapter(ShopIntroductionActivity.this,
					contents);
			ptr_lv_appraise.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		setOnRefreshL();
	}

	// 设置上拉下拉刷新,加载获取数据显示控件
	private void setOnRefreshL() {
		ptr_lv_appraise.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					pageNum = 1;
					getAppraise(true);
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					pageNum++;
					getAppraise(true);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		exitWithAnim();
		super.onBackPressed();
	}

	// 退出
	public void exitWithAnim() {
		finish();
		overridePendingTransition(R.anim.ui_no_anim,
				R.anim.ui_push_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
