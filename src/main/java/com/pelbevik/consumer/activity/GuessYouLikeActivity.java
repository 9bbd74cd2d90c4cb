/*
 * Shows a paged grid of recommended products near the user, fetched from /mcms/guess with the
 * stored coordinates and city id, and opens a product's detail screen on tap. getGuessYouLike is
 * the one loader. Called with false, it drives the full-screen loading and empty states; called
 * with true, it loads the next page and shows progress in the grid footer. The loader and the
 * footer and scroll triggers share pageNum: the triggers raise it before a load, and it is lowered
 * again when a footer load fails. The footer's text also serves as the flag that the last page has
 * been reached. Each shown product and each tap is reported as an analytics event.
 */
package com.pelbevik.consumer.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.GuessYouLikeAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.jsonbean.GuessYouLikeBean;
import com.pelbevik.consumer.jsonbean.GuessYouLikeJson;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.ParserUtils;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils;
import com.pelbevik.consumer.view.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GuessYouLikeActivity extends Activity implements AdapterView.OnItemClickListener{
	
	/**
	 * Used both as the log tag and as the page name for analytics timing.
	 */
	private final String TAG = GuessYouLikeActivity.class.getSimpleName();
	
	private Context context = this;
	private TextView tv_common_header_title;// 标题
	private LinearLayout ll_common_header_left;// 返回
	private LinearLayout ll_common_header_right;
	private StaggeredGridView sgv;
	private EmptyLayout empty_layout;
	private ZlineEditor editor;
	private GuessYouLikeAdapter adapter;
	/**
	 * 1-based page sent as toPage. It is raised before each footer load and lowered again when
	 * that load fails or returns an unusable reply.
	 */
	private int pageNum = 1;
	private int pageRows = 20;
	
	/**
	 * Grows page by page and is cleared only when page 1 arrives; the adapter receives it when
	 * first created.
	 */
	private ArrayList<GuessYouLikeBean> contents = new ArrayList<GuessYouLikeBean>();
	/**
	 * Reused for every request and cleared first, so no key from an earlier call remains.
	 */
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	
	//----------------------------------------for footerview------------------------------------------
	private View v_footer;
	private TextView tv_click_loading_more;
	private LinearLayout ll_footer_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_you_like);
		View decorView = getWindow().getDecorView();
		tv_common_header_title = ViewFindUtils.find(decorView, R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView, R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(decorView, R.id.ll_common_header_right);
		
		tv_common_header_title.setText("热销美食");
		ll_common_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithAnim();
			}
		});

		sgv = ViewFindUtils.find(decorView, R.id.grid_view);
		
		empty_layout = ViewFindUtils.find(decorView, R.id.empty_layout);
		empty_layout.setEmptyTipView(R.drawable.icn_empty); 

		editor = new ZlineEditor(this);
		getGuessYouLike(false);
	}
	
	private void getGuessYouLike(final boolean isPullToRefresh) {
		paramMap.clear();
		// Stored values that are missing fall back to "0".
		paramMap.put("userX", editor.getExtra("user_x", "0"));
		paramMap.put("userY", editor.getExtra("user_y", "0"));
		paramMap.put("cityId", editor.getExtra("city_id", "0"));
		paramMap.put("toPage", String.valueOf(pageNum));
		paramMap.put("pageRows", String.valueOf(pageRows));
		
		ZlineNetRequestUtils.postJson(context, HttpServer.baseUrl + "/mcms/guess", paramMap,
				new ZlineNetRequestUtils.onResponseListener() {

			@Override
			public void onSuccess(ZlineNetRequestUtils.ResultInfo resultInfo) {
				L.d(TAG, "ZlineNetRequestUtils--->" + resultInfo.result);
					GuessYouLikeJson guessYouLikeJson = (GuessYouLikeJson) ParserUtils.parse(resultInfo.result, GuessYouLikeJson.class);
					// If any part of the response is missing, the list is left unchanged, but
					// showUi still runs, except for a footer load.
					if (guessYouLikeJson != null&&guessYouLikeJson.response != null&&guessYouLikeJson.response.page != null&&guessYouLikeJson.response.guessLikeOnes != null) {
						// Page 1 replaces the list; later pages are appended.
						if(pageNum==1){
							contents.clear();
						}
						// Example: with pageAmount 3, a footer reply whose curPage is 4 leaves the
						// list unchanged. pageNum drops back to 3 and the footer shows the end
						// text, which blocks any further load.
						Page page = guessYouLikeJson.response.page;
						
						//如果已经加载完最后一页
						if(page.curPage > page.pageAmount){
							//仅在footer条目中才会出现（上拉刷新）
							if(isPullToRefresh){
								pageNum = page.pageAmount;
								tv_click_loading_more.setText("以上是全部热销商品");
							}
						}else {
							contents.addAll(guessYouLikeJson.response.guessLikeOnes);
							
							//友盟统计：商品曝光
							for (GuessYouLikeBean bean: guessYouLikeJson.response.guessLikeOnes) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("city", editor.getExtra("city", "1"));
								map.put("product", bean.productId+"");
								// One exposure event is sent per product on the page, tagged with
								// the stored city (default "1") and the product id.
								MobclickAgent.onEvent(context, "V2_Tab1_expose_product", map); 
							}
						}
						if(isPullToRefresh){
							tv_click_loading_more.setVisibility(View.VISIBLE);
							ll_footer_loading.setVisibility(View.GONE);
						}
					} else if(isPullToRefresh){
						// A footer load whose reply can't be used counts as failed, like onFailure.
						pageNum -= 1;
						tv_click_loading_more.setVisibility(View.VISIBLE);
						ll_footer_loading.setVisibility(View.GONE);
						T.showShort(context, "网络不给力,请检查网络状况~");
						return;
					}
				showUi();
			}

			@Override
			public void onPre(ZlineNetRequestUtils.ResultInfo resultInfo) {
				// An initial load hides the grid behind the loading view; a footer load swaps the
				// footer text for its spinner.
				if(!isPullToRefresh){
					empty_layout.showLoading();
					sgv.setVisibility(View.GONE);
				}else {
					tv_click_loading_more.setVisibility(View.GONE);
					ll_footer_loading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(ZlineNetRequestUtils.ResultInfo resultInfo) {
				if(!isPullToRefresh){
					empty_layout.hideLoading();
					empty_layout.showEmptyTip("网络不给力,请检查网络状况~");
				}else {
					// Undoes the increment made before the footer load, so the next attempt asks
					// for the same page again.
					pageNum -= 1;
					tv_click_loading_more.setVisibility(View.VISIBLE);
					ll_footer_loading.setVisibility(View.GONE);
					T.showShort(context, "网络不给力,请检查网络状况~");
				}
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Positions past the list belong to the footer, which has no product.
		if (position >= contents.size()) {
			return;
		}
		GuessYouLikeBean guessYouLikeBean = contents.get(position);
		//构造product商品实体
		Product product = new Product();
		// Only productId is filled in the Product handed to the detail screen.
		product.productId = guessYouLikeBean.productId;
		
		//进入商品详情页面
		Intent intent = new Intent(context,ProductDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("product", product);
		intent.putExtras(bundle);
		//友盟统计：用户点击商品次数
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("city", editor.getExtra("city", "1"));
		map.put("product", guessYouLikeBean.productId+"");
		map.put("position", position+"");
		MobclickAgent.onEvent(context, "V2_Tab1_click_product", map); 
		context.startActivity(intent);
	}
	
	/**
	 * Runs after the initial load and after each usable footer load to bring the empty tip, the
	 * grid visibility and the adapter in line with contents.
	 */
	private void showUi(){
		if(contents.size()==0){
			empty_layout.show();
			empty_layout.hideLoading();
			empty_layout.showEmptyTip("附近暂无热销信息");
		}else {
			empty_layout.hide();
		}
		sgv.setVisibility(contents.size() > 0 ? View.VISIBLE : View.GONE);
		
		// The first call adds the footer before setting the adapter; later calls only notify it.
		// The footer is added only if this first call has items, so an empty first page leaves
		// v_footer null and scrolling never loads more pages.
		if (adapter == null) {
			setFooterView();
			adapter = new GuessYouLikeAdapter(this,contents);
            sgv.setAdapter(adapter);
        } else {
        	adapter.notifyDataSetChanged();
        }
		
		sgv.setOnItemClickListener(this);
		// Set again on every call, replacing the previous listener.
		sgv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row is the last row, the footer included. The
				// spinner check stops a second load from starting while one is still running.
				if(v_footer != null && visibleItemCount + firstVisibleItem == totalItemCount){
					if(ll_footer_loading.getVisibility()!=View.VISIBLE){
						//如果没有到最后一页商品 尝试加载 显示加载提示条目
						String click_loading_more = tv_click_loading_more.getText().toString().trim();
						// The footer text acts as the stop flag. It must match the text set when
						// the last page is reached exactly.
						if(!"以上是全部热销商品".equals(click_loading_more)){
							//继续加载
							pageNum+=1;
							getGuessYouLike(true);
						}
					}
				}
			}
		});
	}

	 private void setFooterView() {
	        // The null check keeps the footer from being added twice.
	        if (contents.size() > 0 && v_footer == null) {
	            v_footer = View.inflate(context, R.layout.layout_footer_guess_you_like, null);
	            tv_click_loading_more = ViewFindUtils.find(v_footer, R.id.tv_click_loading_more);
	            ll_footer_loading = ViewFindUtils.find(v_footer, R.id.ll_loading);
	            
	            tv_click_loading_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String click_loading_more = tv_click_loading_more.getText().toString().trim();
						if(!"以上是全部热销商品".equals(click_loading_more)){
							//继续加载
							pageNum+=1;
							getGuessYouLike(true);
						}
					}
				});

	            sgv.addFooterView(v_footer);  
	        }
	  }
	 
	    @Override
		public void onBackPressed() {
				exitWithAnim();
			super.onBackPressed();
		}
    
		/**
		 * Calling overridePendingTransition right after finish applies this exit's animations:
		 * none for the screen below and push-left-out for this one.
		 */
		public void exitWithAnim() {
			finish();
			overridePendingTransition(R.anim.ui_no_anim, R.anim.ui_push_left_out);
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Paired with onPause to report the session and the time spent on this page under TAG.
			MobclickAgent.onResume(this);
			MobclickAgent.onPageStart(TAG);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
			MobclickAgent.onPageEnd(TAG);

		}
}
