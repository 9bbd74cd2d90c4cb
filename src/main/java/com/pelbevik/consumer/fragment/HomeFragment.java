/*
 * Shows the home tab: a location bar, a banner carousel and shortcut tiles to category, coupon and
 * recommendation screens. onViewCreated binds views once, and each onResume or un-hide runs
 * dataReset. dataReset rereads saved location values through dataInit, may show a service-area or
 * address-changed dialog, and then either requests banners from the server or rebuilds the pager
 * from cached image views. Banner replies reach myHandler as message 200 with arg1 BANNER_INFO and
 * feed bannerInit, which builds the ImageViews, adapter and dot indicators and starts the Timer.
 * The Timer posts BANNER_TASK every 3 seconds to advance currentBanner; a drag stops it, idle
 * restarts it and onPause cancels it.
 */
package com.pelbevik.consumer.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.CategoryActivity;
import com.pelbevik.consumer.activity.CouponDistrictActivity;
import com.pelbevik.consumer.activity.GuessYouLikeActivity;
import com.pelbevik.consumer.activity.SetLocationActivity;
import com.pelbevik.consumer.adapter.BannerAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.ShopType;
import com.pelbevik.consumer.jsonbean.BannerBean;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.DensityUtil;
import com.pelbevik.consumer.utils.GPSUtils;
import com.pelbevik.consumer.utils.HandlerManager;
import com.pelbevik.consumer.utils.ScrollerUtil;
import com.pelbevik.consumer.view.DialogPopWidget.NormalAlertDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 主页fragment
 * */
public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code passed to HttpServer.doAsyncPost2 and compared against msg.arg1 in myHandler,
	 * so the banner reply can be told apart from other requests.
	 */
	private final int BANNER_INFO = 1;
	
	
	/**
	 * Root inflated in onCreateView; every findViewById in initView goes through it.
	 */
	private View mView;
	/**
	 * Activity captured in onCreateView and used for new views, toasts, dialogs and analytics
	 * events.
	 */
	private Context context;
	
	private ProgressBar loadingView;		   // 加载中
	
	/**
	 * 首页上部轮播
	 * */
	private RelativeLayout flipperRl;		  // flipper整体
	private LinearLayout iconLayer;           // 小点图层
	private RelativeLayout changeAddrRl;      // 修改地址布局
	private TextView tvLocation;              // 定位
	private ProgressBar locationLoadPb;       // 定位加载进度条
	private RelativeLayout rlLocationLoading;     
	private ImageView locationIw;               
	
	private RelativeLayout likeRl;
	private RelativeLayout vocherRl;
	
	private TextView chineseResturantTv;             // 中餐
	private TextView westernFoodTv;                  // 日韩料理
	private TextView noonFoodTv;                     // 下午茶
	private TextView knownResturantTv;               // 西式餐点
	
	private TextView tvNoddle;
	private TextView tvChineseMeal;
	private TextView tvWesternFood;
	private TextView tvSnack;
	private TextView tvTotal;
	private ViewPager bannerPager;         // 轮播图
	private BannerAdapter bannerAdapter;   // 轮播adapter
	
	
	/**
	 * ImageViews backing the banner adapter. Views built by bannerInit carry their BannerBean as
	 * tag, but the out-of-service placeholder has none, and dataReset uses that difference to
	 * decide whether to refetch.
	 */
	private ArrayList<ImageView> pagerDatas;   	// 轮播图片view
	private ArrayList<BannerBean> banners;
	
	/**
	 * Page count used by myHandler to wrap currentBanner back to 0.
	 */
	private int totalBanners;
	/**
	 * Index of the page shown; it picks the selected dot and is where the Timer advances from.
	 */
	private int currentBanner;
	private Timer bannerTimer;
	private TimerTask bannerTimerTask;
	/**
	 * Tracks whether the auto-scroll Timer is scheduled, so scroll-state changes stop or restart
	 * it only once.
	 */
	private boolean isTaskRun;
	
	/**
	 * Preferences wrapper read in dataInit and dataReset and written by the dialogs; keys include
	 * user_x, user_y, city_id, pre_addr, in_service and addr_changed.
	 */
	private ZlineEditor editor;
	
	private ImageFetcher fetcher;
	
	private String userX;
	private String userY;
	private String areaId;
	private String cityId;
	
	/**
	 * Kept distinct from the HTTP codes 200 and 400 handled in the same myHandler switch.
	 */
	private final int BANNER_TASK = 100;    // 轮播图到时会发送的消息
	private NormalAlertDialog addrDialog;   // 收货地址修改提示
	
	/**
	 * 0 before the first dataInit and 1 afterwards; only the first call shows the location spinner
	 * for 3.5 s.
	 */
	private int firstLocation = 0;           // 首次显示
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params of the layout's root are not applied
		// from container.
		mView = inflater.inflate(R.layout.home_fragment, null);
		context = getActivity();
		return  mView;
	}


	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView runs here, before onResume, because dataInit and dataReset write to the views
		// it looks up.
		initView();
	}

	
	/**
	 * Reloads coordinates, city and last address from ZlineEditor each time the fragment resumes
	 * or is shown again, and updates the location bar.
	 */
	private void dataInit(){
		editor =  new ZlineEditor(getActivity());
		fetcher = ImageFetcher.getInstance(getActivity());
		// Missing values default to empty strings, which getBanners then sends as they are.
		userX = editor.getExtra("user_x", "");
		userY = editor.getExtra("user_y", "");
		cityId = editor.getExtra("city_id", "");
		
		// 定位维护
		final String preAddr = editor.getExtra("pre_addr", null);
		// First call: hide the address and show a spinner for 3500 ms before revealing the saved
		// address; later calls show the address at once.
		if(firstLocation == 0){
			locationLoadPb.setVisibility(View.VISIBLE);
			rlLocationLoading.setVisibility(View.VISIBLE);
			tvLocation.setVisibility(View.GONE);
			locationIw.setVisibility(View.GONE);
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					locationIw.setVisibility(View.VISIBLE);
					tvLocation.setVisibility(View.VISIBLE);
					locationLoadPb.setVisibility(View.GONE);
					rlLocationLoading.setVisibility(View.GONE);
					// Falls back to the prompt text when the saved address fails
					// Assert.stringAssert or contains the text "null".
					if(Assert.stringAssert(preAddr, null)&&!preAddr.contains("null")){
						tvLocation.setText(preAddr);
					}else{
						tvLocation.setText("请设置收货地址");
					}
				}
			}, 3500);
			// Set before the delayed Runnable runs, so a second dataInit within 3.5 s takes the
			// immediate branch.
			firstLocation = 1;
		}else if(firstLocation == 1){
			locationLoadPb.setVisibility(View.GONE);
			rlLocationLoading.setVisibility(View.GONE);
			locationIw.setVisibility(View.VISIBLE);
			tvLocation.setVisibility(View.VISIBLE);
			if(Assert.stringAssert(preAddr, null)&&!preAddr.contains("null")){
				tvLocation.setText(preAddr);
			}else{
				tvLocation.setText("请设置收货地址");
			}
		}
		
		// 初始化轮播LIst
		if(!Assert.listAssert(pagerDatas)){
			// An existing list is kept between resumes so dataReset can reuse the cached banner
			// views.
			pagerDatas = new ArrayList<ImageView>();
		}
	}
	

	
	
	/**
	 * Binds every view, sizes the banner area, swaps the pager's scroller and wires listeners;
	 * addrDialog must exist before listenerInit sets its dismiss listener.
	 */
	private void initView(){
		
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// Fixes the banner at a 640:238 ratio of screen width; for a 1080 px wide screen,
		// 1080*238/640 = 401 after integer division.
		int height = width*238/640;
		flipperRl = (RelativeLayout) mView.findViewById(R.id.rl_flipper);
		RelativeLayout.LayoutParams flipperParams = new RelativeLayout.LayoutParams(width, height);
		flipperRl.setLayoutParams(flipperParams);
		loadingView = (ProgressBar) mView.findViewById(R.id.pb_refresh);	
	
		iconLayer = (LinearLayout) mView.findViewById(R.id.icon_layer);
		changeAddrRl = (RelativeLayout) mView.findViewById(R.id.rl_top);
		
		tvLocation = (TextView) mView.findViewById(R.id.tv_location);
		tvLocation.setOnClickListener(this);
		locationLoadPb = (ProgressBar) mView.findViewById(R.id.pb_load_location);
		rlLocationLoading = (RelativeLayout) mView.findViewById(R.id.rl_location_loading);
		locationIw = (ImageView) mView.findViewById(R.id.iv_location);
		
		likeRl = (RelativeLayout) mView.findViewById(R.id.rl_like);
		likeRl.setOnClickListener(this);
		vocherRl = (RelativeLayout) mView.findViewById(R.id.rl_vocher);
		vocherRl.setOnClickListener(this);
		
		chineseResturantTv = (TextView) mView.findViewById(R.id.tv_chinese_resturant);
		chineseResturantTv.setOnClickListener(this);
		
		westernFoodTv = (TextView) mView.findViewById(R.id.tv_western_food);
		westernFoodTv.setOnClickListener(this);
		noonFoodTv = (TextView) mView.findViewById(R.id.tv_afternoon_tea);
		noonFoodTv.setOnClickListener(this);
		knownResturantTv = (TextView) mView.findViewById(R.id.tv_known_food);
		knownResturantTv.setOnClickListener(this);
		
		tvNoddle = (TextView) mView.findViewById(R.id.iv_noddle);
		tvNoddle.setOnClickListener(this);
		tvChineseMeal= (TextView) mView.findViewById(R.id.tv_chinesemeal);
		tvChineseMeal.setOnClickListener(this);
		tvSnack= (TextView) mView.findViewById(R.id.tv_snack);
		tvSnack.setOnClickListener(this);
		tvTotal= (TextView) mView.findViewById(R.id.tv_total);
		tvTotal.setOnClickListener(this);
		
		bannerPager = (ViewPager) mView.findViewById(R.id.banner);
		
		// 替换ViewPager的滚动器以调整切换动画
		try {
			Field mScroller;
			// Reflection on ViewPager's private mScroller field makes page changes use
			// ScrollerUtil with an accelerate-decelerate curve; if the field is missing, the
			// exceptions are only printed and the default scroller stays.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			AccelerateDecelerateInterpolator sInterpolator = new AccelerateDecelerateInterpolator();
			ScrollerUtil scroller = new ScrollerUtil(getActivity(), sInterpolator);
			mScroller.set(bannerPager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// Created once and shared by the service-area and address-changed prompts; dataReset sets
		// its text and buttons anew each time.
		addrDialog = new NormalAlertDialog(context);
	
		listenerInit();
	}
	
	/**
	 * Rebuilds pagerDatas from banners, installs a fresh adapter, resets to the first page,
	 * redraws the dots and restarts auto-scroll; banners must be set before the call.
	 */
	private void bannerInit(){
		pagerDatas.clear();
		for(int i=0;i<banners.size();i++){
			final int position = i;
			final BannerBean banner = banners.get(i);
			ImageView itemView = new ImageView(context);
			// The tag marks the view as a real banner; dataReset checks the first view's tag to
			// skip refetching.
			itemView.setTag(banner);
			itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The placeholder image is set on the shared fetcher before each load.
			fetcher.setLoadingImage(R.drawable.quality_huanchong);
			fetcher.loadImage(banner.getImgUrl(), itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					BannerBean bannerTemp = (BannerBean) v.getTag();
					// Only banners with a url that passes Assert.stringAssert open anything; the
					// intent uses the custom action with the url as data and also as the "url"
					// extra.
					if(bannerTemp!=null&&Assert.stringAssert(bannerTemp.getUrl(), null)){
						bundle.putString("url", bannerTemp.getUrl());
						intent.setAction("zline.url.dealter");
						intent.setData(Uri.parse(bannerTemp.getUrl()));
						intent.putExtras(bundle);
						startActivity(intent);
						
						HashMap<String, String> map = new HashMap<String, String>();
						// Analytics records the banner id and its zero-based index; for example,
						// the third banner sends position "2".
						map.put("banner", banner.getId()+"");
						map.put("position", position+"");
						MobclickAgent.onEvent(context, "V2_Tab1_click_banner", map);
					}
				}
			});
			pagerDatas.add(itemView);
		}
		
		// Shared with myHandler's wrap-around; with 4 views the index cycles through 0 to 3.
		totalBanners = pagerDatas.size();
		bannerAdapter = new BannerAdapter(pagerDatas);
		bannerPager.setAdapter(bannerAdapter);
		currentBanner = 0;
		// Dots are drawn for the reset currentBanner of 0 before the Timer starts.
		iconLayerInit();
		startTask();
	}
	
	/**
	 * Redraws one 10 dp dot per page and marks the dot at currentBanner as selected; called on
	 * every page change.
	 */
	private void iconLayerInit(){
		iconLayer.removeAllViews();
		// Dots are drawn only when banners passes Assert.listAssert and its first entry has an
		// image url; otherwise the layer stays empty.
		if(Assert.listAssert(banners)&&banners.get(0).getImgUrl()!=null){
			for(int i = 0;i<pagerDatas.size();i++){
				ImageView icon = new ImageView(context);
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10));
				// Each dot after the first gets a 5 dp left margin, so n dots span 10n + 5(n-1)
				// dp; 3 dots take 40 dp.
				if(i!=0){
					iconParams.leftMargin = DensityUtil.dip2px(context, 5);
				}
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				icon.setLayoutParams(iconParams);
				if(i ==currentBanner){
					icon.setImageResource(R.drawable.banner_dot_sel);
				}else{
					icon.setImageResource(R.drawable.banner_dot_normal);
				}
				iconLayer.addView(icon);
			}
		}
	}
	
	/**
	 * Ties user swipes to the auto-scroll Timer and clears the address-changed flag whenever
	 * addrDialog closes.
	 */
	private void listenerInit(){
		// 轮播listener
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps currentBanner in step with swipes, so the Timer resumes from the page the
				// user chose.
				currentBanner = position;
				iconLayerInit();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 0 is ViewPager idle and 1 is dragging; isTaskRun prevents a repeated start
				// or stop when the same state is reported again.
				if(state == 0&&!isTaskRun){
					// Re-selects the current page with animation before restarting the Timer, so
					// the next automatic step starts from it.
					bannerPager.setCurrentItem(currentBanner, true);
					startTask();
				}else if(state == 1&& isTaskRun){
					stopTask();
				}
			}
		}); 
		
		// Any dismissal, including those from the confirm and cancel handlers set in dataReset,
		// stores "no", so the address-changed prompt does not repeat.
		addrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				editor.putExtra("addr_changed", "no");
			}
		});
	}
	
	/**
	 * Cancels the Timer, and purge drops cancelled tasks from its queue; startTask must have
	 * created bannerTimer first.
	 */
	private void stopTask(){
		isTaskRun = false;
		bannerTimer.cancel();
		bannerTimer.purge();
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, so each start cancels any old Timer and creates
	 * a new Timer and TimerTask.
	 */
	private void startTask(){
		if(bannerTimer!=null){
			bannerTimer.cancel();
			isTaskRun = false;
		}
		bannerTimer= new Timer();
		bannerTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts BANNER_TASK; the index is advanced
				// and the pager moved in myHandler on the main thread. With 3 banners the
				// index goes 0, 1, 2, 0.
				myHandler.sendEmptyMessage(BANNER_TASK);
			}
		};
		// First step after 3000 ms, then one every 3000 ms.
		bannerTimer.schedule(bannerTimerTask, 3000, 3000);
		isTaskRun = true;
	}
	
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; page changes from the Timer
	 * and HTTP replies from HttpServer are both applied here.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the banner timer.
			case BANNER_TASK:
				// Steps one page forward and wraps at totalBanners; with 3 pages, 2 becomes 3,
				// which resets to 0.
				currentBanner = currentBanner+1;
				if(currentBanner == totalBanners){
					currentBanner = 0;
				}
				bannerPager.setCurrentItem(currentBanner, true);
				iconLayerInit();
				break;
			// 200 carries the reply JSONObject in msg.obj; an error code of 1 means success, and
			// any other code is passed to HttpStatusDealition.
			case 200:
				JSONObject jsonObject = (JSONObject) msg.obj;
				// 取得errcode
				int status = HttpServer.getErrorCode(jsonObject.toString());
				if(status == 1){
					switch (msg.arg1) {
					case BANNER_INFO:
						// Replaces banners with the parsed list; bannerInit rebuilds the pager
						// before the spinner is hidden.
						banners = HttpServer.getBanners(jsonObject.toString());
						bannerInit();
						loadingView.setVisibility(View.GONE);
						
						// 友盟统计 Banner数据
						for(BannerBean temp: banners){
							// One exposure event per received banner, each carrying its id.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("banner", temp.getId()+"");
							MobclickAgent.onEvent(context, "V2_Tab1_expose_banner", map);
						}
						break;
					}
				}else{
					HttpStatusDealition.errorCodeDealer(context, status, jsonObject);
				}
				break;
			// Shows a connection-timeout toast and leaves the loading spinner as it is.
			case 400:
				Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
	};

	/**
	 * 点击响应
	 * */
	@Override
	public void onClick(View view) {
		// Each tile opens a screen and logs an analytics event naming the item.
		switch (view.getId()) {
		case  R.id.tv_location:
			// Before the location screen opens, the banner views are cleared and an empty adapter
			// is installed, so the next dataReset finds no views and requests banners again.
			Intent intent = new Intent(getActivity(), SetLocationActivity.class);
			startActivity(intent);
			pagerDatas.clear();
			bannerAdapter = new BannerAdapter(pagerDatas);
			bannerPager.setAdapter(bannerAdapter);
			// The event records whether GPS was on when the user went to change the location.
			boolean isOpen = GPSUtils.isOPen(context);
			String gpsStatus = isOpen?"开启":"关闭";
			HashMap<String, String> map_ekv = new HashMap<String, String>();
			map_ekv.put("gps", gpsStatus);
			MobclickAgent.onEvent(context, "V2_Locate_change", map_ekv);
			break;
		// 分类跳转
		case R.id.tv_chinese_resturant:
			// The category tiles differ only in the display name and shopType id sent as the
			// serializable "shopType" extra to CategoryActivity.
			Intent intent_chinese = new Intent();
			intent_chinese.setClass(getActivity(), CategoryActivity.class);
			ShopType shopType_chinese = new ShopType();
			shopType_chinese.setShowName("中式餐厅");
			// Ids in this switch run from 0 for the all tile to 7 for snacks, each paired with the
			// name shown beside it.
			shopType_chinese.setShopTypeId(1);
			Bundle bundle_chinese = new Bundle();
			bundle_chinese.putSerializable("shopType", shopType_chinese);
			intent_chinese.putExtras(bundle_chinese);
			startActivity(intent_chinese);
			
			HashMap<String, String> map_chinese = new HashMap<String, String>();
			map_chinese.put("item", "中式餐厅");
			MobclickAgent.onEvent(context, "V2_Tab1_click_jump", map_chinese);
			break;
		case R.id.iv_noddle:
			Intent intent_noodles = new Intent();
			intent_noodles.setClass(getActivity(), CategoryActivity.class);
			ShopType shopType_noodles = new ShopType();
			shopType_noodles.setShowName("馄饨面食");
			shopType_noodles.setShopTypeId(2);
			Bundle bundle_noodles = new Bundle();
			bundle_noodles.putSerializable("shopType", shopType_noodles);
			intent_noodles.putExtras(bundle_noodles);
			startActivity(intent_noodles);
			
			HashMap<String, String> map_noodles = new HashMap<String, String>();
			map_noodles.put("item", "馄饨面食");
			MobclickAgent.onEvent(context, "V2_Tab1_click_jump", map_noodles);
			break;
		case R.id.tv_chinesemeal:
			Intent intent_chinesemeal = new Intent();
			intent_chinesemeal.setClass(getActivity(), CategoryActivity.class);
			ShopType shopType_chinesemeal = new ShopType();
			shopType_chinesemeal.setShowName("便当套餐");
			shopType_chinesemeal.setShopTypeId(3);
			Bundle bundle_chinesemeal = new Bundle();
			bundle_chinesemeal.putSerializable("shopType", shopType_chinesemeal);
			intent_chinesemeal.putExtras(bundle_chinesemeal);
			startActivity(intent_chinesemeal);
			
			HashMap<String, String> map_chinesemeal = new HashMap<String, String>();
			map_chinesemeal.put("item", "便当套餐");
			MobclickAgent.onEvent(context, "V2_Tab1_click_jump", map_chinesemeal);
			break;
		case R.id.tv_known_food:
			Intent intent_knownfoot = new Intent();
			intent_knownfoot.setClass(getActivity(), CategoryActivity.class);
			ShopType shopType_knownfoot = new ShopType();
			shopType_knownfoot.setShowName("西式餐点");
			shopType_knownfoot.setShopTypeId(4);
			Bundle bundle_knownfoot = new Bundle();
			bundle_knownfoot.putSerializable("shopType", shopType_knownfoot);
			intent_knownfoot.putExtras(bundle_knownfoot);
			startActivity(intent_knownfoot);
			
			HashMap<String, String> map_knownfoot = new HashMap<String, String>();
			map_knownfoot.put("item", "西式餐点");
			MobclickAgent.onEvent(context, "V2_Tab1_click_jump", map_knownfoot);
			break;
		case R.id.tv_western_food:
			Intent intent_western = new Intent();
			intent_western.setClass(getActivity(), CategoryActivity.class);
			ShopType shopType_western = new ShopType();
			shopType_western.setShowName("日韩料理");
			shopType_western.setShopTypeId(5);
			Bundle bundle_western = new Bundle();
			bundle_western.putSerializable("shopType", shopType_western);
			intent_western.putExtras(bundle_western);
			startActivity(intent_western);
			
			HashMap<String, String> map_western = new HashMap<String, String>();
			map_western.put("item", "日韩料理");
			MobclickAgent.onEvent(context, "V2_Tab1_click_jump", map_western);
			break;
		case R.id.tv_afternoon_tea:
			Intent intent_afternoon_tea = new Intent();
			intent_afternoon_tea.setClass(getActivity(), CategoryActivity.class);
			ShopType shopType_afternoon_tea = new ShopType();
			shopType_afternoon_tea.setShowName("下午茶");
			shopType_afternoon_tea.setShopTypeId(6);
			Bundle bundle_afternoon_tea = new Bundle();
			bundle_afternoon_tea.putSerializable("shopType", shopType_afternoon_tea);
			intent_afternoon_tea.putExtras(bundle_afternoon_tea);
			startActivity(intent_afternoon_tea);
			
			HashMap<String, String> map_afternoon_tea = new HashMap<String, String>();
			map_afternoon_tea.put("item", "下午茶");
			MobclickAgent.onEvent(context, "V2_Tab1_click_jump", map_afternoon_tea);
			break;
		case R.id.tv_snack:
			Intent intent_snack = new Intent();
			intent_snack.setClass(getActivity(), CategoryActivity.class);
			ShopType shopType_snack = new ShopType();
			shopType_snack.setShowName("休闲小吃");
			shopType_snack.setShopTypeId(7);
			Bundle bundle_snack = new Bundle();
			bundle_snack.putSerializable("shopType", shopType_snack);
			intent_snack.putExtras(bundle_snack);
			startActivity(intent_snack);
			
			HashMap<String, String> map_snack = new HashMap<String, String>();
			map_snack.put("item", "休闲小吃");
			MobclickAgent.onEvent(context, "V2_Tab1_click_jump", map_snack);
			break;
		case R.id.tv_total:
			Intent intent_total = new Intent();
			intent_total.setClass(getActivity(), CategoryActivity.class);
			ShopType shopType_total = new ShopType();
			shopType_total.setShowName("全部");
			// The all tile sends id 0 rather than a specific category.
			shopType_total.setShopTypeId(0);
			Bundle bundle_total = new Bundle();
			bundle_total.putSerializable("shopType", shopType_total);
			intent_total.putExtras(bundle_total);
			startActivity(intent_total);
			
			HashMap<String, String> map_total = new HashMap<String, String>();
			map_total.put("item", "全部");
			MobclickAgent.onEvent(context, "V2_Tab1_click_jump", map_total);
			break;
		// The coupon and recommendation tiles open their screens without extras.
		case R.id.rl_vocher:
			Intent intent_voche = new Intent();
			intent_voche.setClass(getActivity(), CouponDistrictActivity.class);
			startActivity(intent_voche);
			
			HashMap<String, String> map_voche = new HashMap<String, String>();
			map_voche.put("item", "优惠专区");
			MobclickAgent.onEvent(context, "V2_Tab1_click_jump", map_voche);
			break;
		case R.id.rl_like:
			Intent intent_like = new Intent();
			intent_like.setClass(getActivity(), GuessYouLikeActivity.class);
			startActivity(intent_like);
			
			HashMap<String, String> map_like = new HashMap<String, String>();
			map_like.put("item", "猜你喜欢");
			MobclickAgent.onEvent(context, "V2_Tab1_click_jump", map_like);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 网络访问
	 * */
	// 轮播信息
	private void getBanners(){
		// Shows the spinner and posts the location and city to /mcms/bannerList; the reply comes
		// back to myHandler tagged with BANNER_INFO.
		Log.d("hjqPost", "-----------QualityFragment_getLunbotu---------");
		loadingView.setVisibility(View.VISIBLE);	
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userX", userX);
		params.put("userY", userY);
		params.put("clientFlag", "line0123456789abcdef987opqxyzline0");
		params.put("cityId", String.valueOf(cityId));
		params.put("areaId", String.valueOf(areaId));
		// The body is a JSON object whose single "params" key holds the string map, in the form
		// {"params":{"userX":...,"cityId":...}}.
		HashMap<String, HashMap<String, String>> parendParams = new HashMap<String, HashMap<String,String>>();
		parendParams.put("params", params);
		StringEntity se = null;
		try {
			se = new StringEntity(new Gson().toJson(parendParams),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d("hjqPost", "url = /mcms/bannerList");
		Log.d("hjqPost", "params is "+new Gson().toJson(parendParams));
		HttpServer.doAsyncPost2("/mcms/bannerList", context, se, myHandler, BANNER_INFO);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment");
		// Every resume rereads saved state and refreshes the banners or the address prompts.
		dataReset();
	}
	
	/**
	 * 数据置换
	 * */
	private void dataReset(){
		// dataInit runs first so that editor, fetcher and pagerDatas exist before the checks
		// below.
		dataInit();
		// 是否在服务中
		if(editor.getExtra("in_service", "true").equals("false")){
			// Sends what 1 to the handler registered under FindFragment.TAG before the prompt
			// appears; the address-changed branch sends the same message.
			HandlerManager.sendEmptyMessage(FindFragment.TAG,  1);
			addrDialog.setMessageContent("当前地址不在服务区范围内，请重新定位");
			addrDialog.setCancelGone();
			addrDialog.setConfirmContent("知道了");
			addrDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
				@Override
				public void onClick(View v) {
					// Confirm restores "in_service" to "true", so the warning appears once per
					// out-of-area flag.
					editor.putExtra("in_service", "true");
					addrDialog.dismiss();
				}
			});
			addrDialog.show();
			// Out of area, the pager shows a single untagged placeholder image with no dots, and
			// no Timer is started here.
			pagerDatas.clear();
			ImageView itemView = new ImageView(context);
			itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			itemView.setBackgroundResource(R.drawable.banner_home_empty);
			pagerDatas.add(itemView);
			totalBanners = pagerDatas.size();
			bannerAdapter = new BannerAdapter(pagerDatas);
			bannerPager.setAdapter(bannerAdapter);
			currentBanner = 0;
			// The early return skips the address prompt and banner loading; the untagged
			// placeholder makes a later dataReset fetch banners once in_service is true again.
			return ;
		}
			
		// 账戶转换地址显示提示
		if(editor.getExtra("addr_changed", "").equals("yes")){
			HandlerManager.sendEmptyMessage(FindFragment.TAG,  1);
			addrDialog.setMessageContent("检测到您的地址发生改变，是否重新设置");
			addrDialog.setCancelVisible();
			addrDialog.setConfirmContent("确认");
			addrDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, SetLocationActivity.class);
					// Confirm clears the flag, opens the location screen and empties the pager, so
					// banners are fetched again for the new address.
					editor.putExtra("addr_changed", "no");
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent1);
					pagerDatas.clear();
					bannerAdapter = new BannerAdapter(pagerDatas);
					bannerPager.setAdapter(bannerAdapter);
					addrDialog.dismiss();
				}
			});
			addrDialog.setCancelClickListener(new NormalAlertDialog.onClickCancelListener() {
				@Override
				public void onClick(View v) {
					// Cancel only clears the flag; the current banners stay.
					editor.putExtra("addr_changed", "no");
					addrDialog.dismiss();
				}
			});
			// Unlike the out-of-area case, execution continues, so banners still load behind the
			// dialog.
			addrDialog.show();
		}
		
		// 轮播获取信息
		if(!Assert.listAssert(pagerDatas)||pagerDatas.get(0).getTag()==null){
			// Fetches when there are no views or the first view has no BannerBean tag, as with the
			// placeholder; otherwise the cached views are reattached without a network call.
			getBanners();
		}else{
			// Reattaching resets to page 0, redraws the dots and restarts the Timer with the same
			// views.
			totalBanners = pagerDatas.size();
			bannerAdapter = new BannerAdapter(pagerDatas);
			bannerPager.setAdapter(bannerAdapter);
			currentBanner = 0;
			iconLayerInit();
			startTask();
		}	
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden)
			return ;

		// Showing the fragment again repeats the resume work, while hiding returns early and
		// changes nothing here.
		dataReset();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeFragment");
		// Cancels auto-scroll while paused; the dataReset in onResume starts a new Timer when it
		// reattaches or reloads the banners.
		if(bannerTimer!=null){
			bannerTimer.cancel();
			isTaskRun = false;
		}
	}

	
}
