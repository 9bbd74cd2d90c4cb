/*
 * Lets the user pick a delivery method for one shop and a delivery time, then saves both to the
 * local database. onStart reads the shop id and the stored user coordinates, and onResume posts
 * them to /shop/delivery. The reply fills the list through TranslateWayAdapter. Selecting a row,
 * or the first row binding, sets keyPosition, deliveryMethodType and distance, then requests
 * /shop/bespokeTime through setWheelVisible. That reply builds the day and time wheels from
 * getTimes and setTimes, and the wheel listeners keep dayTime, hourTime and detailTime current
 * until confirmAction checks them and dbAndIntentAction stores them.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalDeliveryMethod;
import com.pelbevik.consumer.entity.TerminalOrderReferences;
import com.pelbevik.consumer.jsonbean.BusinessBinsBean;
import com.pelbevik.consumer.jsonbean.DeliveryMethodBean;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.ViewUtils;
import com.pelbevik.consumer.view.DeliveryMethodItemView;
import com.pelbevik.consumer.view.ZlineLoadingView;
import com.pelbevik.consumer.view.wheel.ArrayWheelAdapter;
import com.pelbevik.consumer.view.wheel.OnWheelChangedListener;
import com.pelbevik.consumer.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserSetTranslations extends Activity {

	private ListView translationsLv;
	/**
	 * Stays null until the first successful delivery-method reply; confirmAction takes null to
	 * mean the list is still loading.
	 */
	private ArrayList<DeliveryMethodBean> contentList;
	private TranslateWayAdapter waysAdapter;
	private RelativeLayout backLayer;
	private ZlineLoadingView loadingView;

	/**
	 * Set from each successful time reply; getTimes reads its three day bin strings and its
	 * in-business flag.
	 */
	private BusinessBinsBean businessBins;

	// 时间滑轮
	private RelativeLayout setTimeLayer;
	private TextView setTimeTitle;
	private WheelView dayWheel;
	private WheelView timeWheel;
	/**
	 * Holds the chosen label from days; detailTime is dayTime, a space, then hourTime, the chosen
	 * entry of times.
	 */
	private String dayTime;
	private String hourTime;
	/**
	 * Set to null on every method selection and set again only by the time reply or a wheel move,
	 * so a stale time never survives a method change.
	 */
	private String detailTime;
	
	/**
	 * Index into contentList of the selected method; reset to 0 when the first row binds and set
	 * to the row index on a click.
	 */
	private int keyPosition=0;

	private ZlineSqlite db;
	private Intent intent;

	private String deliveryPhone;
	private String userX, userY;
	private String shopId;
	private String deliveryMethodType;
	private Bundle bundle;
	private ZlineEditor editor;

	/**
	 * One label array per day, built by getTimes; daytimes holds these as one row (today only) or
	 * three rows.
	 */
	private String[] todayTime;
	private String[] tomorrowTime;
	private String[] afterdayTime;
	private String[] times;
	private String[][] daytimes;
	/**
	 * The request codes passed to doAsyncPost2 in getTranslations and getBespokeTime.
	 */
	private final int TRANSLATIONS_RESULT = 1;
	private final int TIME_INDEX = 2;
	/**
	 * Kilometres, from the item's distance divided by 1000; only 3.0, 4.5 and 6.0 produce an
	 * estimate.
	 */
	private float distance;// 记录预计配送时间的距离

	private String orignDeliveryMethodType;
	
	/**
	 * A one-entry array used wherever a day has no slot or no estimate applies; dbAndIntentAction
	 * refuses to store a time containing it.
	 */
	private final String[] yuYueEmpty= { "无有效的预定时间段!"};
	/**
	 * Replaced by getTimes with four or three labels; the day-wheel listener indexes it with the
	 * wheel position, so it must match the adapter last given to dayWheel.
	 */
	private String[] days = { "即时送餐", "预订今天", "预订明天", "预订后天" };

	/**
	 * Stays true in this class, so the day-wheel listener always rebuilds the time wheel.
	 */
	private boolean SCROLL_LOCK = true;
	private int isInBusiness;
	// 记录当前选中的配送方式按钮
	private DeliveryMethodItemView tempRb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_translate);
		intent = getIntent();
		componentInit();
	}

	/**
	 * Only looks up views and opens storage helpers; the network work waits for onResume, after
	 * onStart has read the shop and coordinates.
	 */
	private void componentInit() {
		db = new ZlineSqlite(this);
		editor = new ZlineEditor(this);
		translationsLv = (ListView) this.findViewById(R.id.ways_list);
		loadingView = (ZlineLoadingView) this.findViewById(R.id.loading_view);
		backLayer = (RelativeLayout) this
				.findViewById(R.id.rl_back_to_comfirm);
		backLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				backAction(null);
			}
		});
		// 时间滑轮
		setTimeLayer = (RelativeLayout) this.findViewById(R.id.rl_set_time);
		setTimeTitle = (TextView) this.findViewById(R.id.settime_title);
		dayWheel = (WheelView) this.findViewById(R.id.day_wheel);
		timeWheel = (WheelView) this.findViewById(R.id.time_wheel);
	}

	/**
	 * A new adapter on each reply starts with firstSeted false, so every reload selects the first
	 * row again and starts a fresh time request.
	 */
	private void setListContent() {
		waysAdapter = new TranslateWayAdapter(this, contentList);
		translationsLv.setAdapter(waysAdapter);
		translationsLv.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends shopId and the coordinates as JSON wrapped in a "params" object; the reply reaches
	 * myHandler, which tells the two requests apart by msg.arg1.
	 */
	private void getTranslations() {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("shopId", shopId);
		paramsMap.put("userX", userX);
		paramsMap.put("userY", userY);
		
		HashMap<String, Object> paramsMaps = new HashMap<String, Object>();
		paramsMaps.put("params",paramsMap);
		// If encoding fails the exception is only printed, and request stays null when posted.
		StringEntity request = null;
		try {
			request = new StringEntity(new Gson().toJson(paramsMaps),
					"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("hjqPost_UserSetTranslations","url is http://api.example/ws/handset/v3/shop/delivery");
		Log.d("hjqPost_UserSetTranslations","params is "+new Gson().toJson(paramsMaps));
		HttpServer.doAsyncPost2("/shop/delivery",this, request, myHandler,	
					TRANSLATIONS_RESULT); 
	}

	/**
	 * Keeps the newest intent so the following onStart reads its extras instead of the launch
	 * intent's.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.intent = intent;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When extras exist they must hold a Shop under "shop"; without extras shopId and the
		// coordinates keep their earlier values.
		bundle = intent.getExtras();
		if (bundle != null) {
			Shop shop = (Shop) bundle.getSerializable("shop");
			shopId = String.valueOf(shop.getShopId());
			userX = editor.getExtra("user_x", "");
			userY = editor.getExtra("user_y", "");
		}
	}

	/**
	 * Runs on every return to the screen, so the methods and times are fetched again; the visible
	 * loading view also blocks confirmAction until a reply hides it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadingView.setVisibility(View.VISIBLE);
		getTranslations();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void backAction(View v) {
		finish();
	}

	/**
	 * Checks run in order: no selection, list not loaded, a request still pending, no time chosen,
	 * then the shop-delivery and voucher conflict; only then is anything stored.
	 */
	public void confirmAction(View v) {
		
		if(keyPosition==-1){
			Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
		}else if(contentList==null){
			Toast.makeText(this, "正在获取配送方式，请稍候", Toast.LENGTH_SHORT).show();
		}else	if (loadingView.getVisibility() == View.VISIBLE) {
			Toast.makeText(this, "正在请求预约时间，请稍候", Toast.LENGTH_SHORT).show();
		} else if (!Assert.stringAssert(detailTime, null)) {
			Toast.makeText(this, "请设置预约时间", Toast.LENGTH_SHORT).show();
		} else if(contentList.get(keyPosition).getDeType()==2&&db.hasUsedVoucher(shopId)) {
			AlertDialog.Builder builder = ViewUtils.getAlertDialog(this,
					"提示", "店家配送的订单，暂时还不能使用优惠券哦！");
			builder.setPositiveButton("继续",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							TerminalOrderReferences orderReferences = new TerminalOrderReferences();
							orderReferences.setShopId(Integer
									.parseInt(shopId));
							orderReferences.setVoucherCode("null");
							db.updateOrderReferTable(orderReferences,
									0);
							dbAndIntentAction();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			dbAndIntentAction();
		}
	}

	/**
	 * Copies the fields of the selected DeliveryMethodBean into a TerminalDeliveryMethod keyed by
	 * shop id; this write happens even when the time check below then rejects the time.
	 */
	private void dbAndIntentAction() {
		// store translation info to local database.
		TerminalDeliveryMethod deliveryMethod = new TerminalDeliveryMethod();
		deliveryMethod.setBeginMoney(contentList.get(keyPosition).getBeginMon());
		deliveryMethod.setDeliveryFee(contentList.get(keyPosition).getDeliveryFee());
		deliveryMethod.setDeliveryMaxDitance(contentList.get(keyPosition).getDistance());
		deliveryMethod.setDeliveryPhone(contentList.get(keyPosition).getDeliveryPhone());
		deliveryMethod.setDeliveryMethodId(contentList.get(keyPosition).getDeliveryMethodId());
		deliveryMethod.setDeliveryMethodType(contentList.get(keyPosition).getDeType());
		deliveryMethod.setShopId(Integer.parseInt(shopId));
		db.updateDeliveryMethod(deliveryMethod);
		// store translation item to order reference local database table
		TerminalOrderReferences orderReferInfo = new TerminalOrderReferences();
		// The placeholder from yuYueEmpty reaches detailTime when no slot or estimate exists, and it
		// must not be stored as a time.
		if (detailTime.contains("无有效的预定时间段!")) {
			Toast.makeText(this, "预约时间选择错误，请重新选择", Toast.LENGTH_SHORT).show();
		} else {
			orderReferInfo.setTranslateTime(detailTime);
			orderReferInfo.setShopId(Integer.parseInt(shopId));
			db.updateOrderReferTable(orderReferInfo, 1);
			finish();
		}
	}

	/**
	 * Hides the time layer behind the loading view until the reply arrives; the reply comes back
	 * with arg1 TIME_INDEX and drives getTimes and setTimes.
	 */
	private void getBespokeTime() {
		showWheelLoading();
		editor = new ZlineEditor(this);
		String userToken = editor.getExtra("user_first_token", "");
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userToken", userToken);
		paramsMap.put("objectId", String.valueOf(shopId));
		paramsMap.put("deliveryMethodType", deliveryMethodType);
		paramsMap.put("userX", userX);
		paramsMap.put("userY", userY);
		
		HashMap<String, Object> paramsMaps = new HashMap<String, Object>();
		paramsMaps.put("params",paramsMap);
		StringEntity request = null;
		try {
			request = new StringEntity(new Gson().toJson(paramsMaps),
					"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("hjqPost_UserSetTranslations","url is http://api.example/ws/handset/v3/shop/bespokeTime");
		Log.d("hjqPost_UserSetTranslations","params is objectId="+shopId+", deliveryMethodType="+deliveryMethodType);
		HttpServer.doAsyncPost2("/shop/bespokeTime",this, request, myHandler,	
				TIME_INDEX); 
	}

	// 取到配送时间段，预定明天，预定后天
	private String[][] getTimes() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		String today = businessBins.getFirstTimeBin();
		String tomorrow = businessBins.getSecondTimeBin();
		String afterday = businessBins.getThirdTimeBin();
		for (int i = 0; i < today.length(); i++) {
			if ('1' == today.charAt(i)) {
				list.add(i);
			}
		}
		todayTime = new String[list.size()];
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				todayTime[i] = Global.TIME_DIVITION[list.get(i)];
			}
			// Instant delivery heads the day list only when the shop is in business and the method
			// type is "1"; otherwise the list starts with today's booking.
			if (businessBins.getIsInBusiness() == 1&&deliveryMethodType.equals("1")) {
				dayTime="即时送餐";
				days = new String[] { "即时送餐", "预订今天", "预订明天", "预订后天" };
			}else{
				dayTime="预订今天";
				days = new String[] { "预订今天", "预订明天", "预订后天" };
			}
			
		} else {
			if (businessBins.getIsInBusiness() == 1&&deliveryMethodType.equals("1")) {
				dayTime="即时送餐";
				days = new String[] { "即时送餐", "预订今天", "预订明天", "预订后天" };
			}else{
				dayTime="预订今天";
				days = new String[] { "预订今天", "预订明天", "预订后天" };
			}
			todayTime =  yuYueEmpty;
		}
		// Tomorrow and the day after are read only when the tomorrow bin passes the check;
		// otherwise daytimes has a single row and setTimes falls back to the placeholder for later
		// days.
		if (Assert.stringAssert(tomorrow, null)) {
			list.clear();
			for (int i = 0; i < tomorrow.length(); i++) {
				if ('1' == tomorrow.charAt(i)) {
					list.add(i);
				}
			}
			tomorrowTime = new String[list.size()];
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					tomorrowTime[i] = Global.TIME_DIVITION[list.get(i)];
				}
			} else {
				tomorrowTime =  yuYueEmpty;
			}
			list.clear();
			for (int i = 0; i < afterday.length(); i++) {
				if ('1' == afterday.charAt(i)) {
					list.add(i);
				}
			}
			afterdayTime = new String[list.size()];
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					afterdayTime[i] = Global.TIME_DIVITION[list.get(i)];
				}
			} else {
				afterdayTime =  yuYueEmpty;
			}

			int maxTopic = todayTime.length > tomorrowTime.length ? todayTime.length
					: tomorrowTime.length;
			maxTopic = maxTopic > afterdayTime.length ? maxTopic
					: afterdayTime.length;
			// The rows assigned next replace the allocated ones, so each row keeps its own length
			// and the time wheel shows exactly that day's slots.
			daytimes = new String[3][maxTopic];
			daytimes[0] = todayTime;
			daytimes[1] = tomorrowTime;
			daytimes[2] = afterdayTime;
		} else {
			daytimes = new String[1][todayTime.length];
			daytimes[0] = todayTime;
		}
		return daytimes;
	}

	/**
	 * Picks the row of daytimes for the current dayTime; it needs getTimes to have run first.
	 * Method types other than 1 and 2 leave times unchanged.
	 */
	private void setTimes() {
		switch (Integer.parseInt(deliveryMethodType)) {
		case 1:
			if (dayTime.equals("预订今天"))
				times = daytimes[0];
			else if (dayTime.equals("预订明天"))
				times = daytimes.length > 1 ? daytimes[1] : yuYueEmpty;
			else if (dayTime.equals("预订后天"))
				times = daytimes.length > 2 ? daytimes[2] : yuYueEmpty;
			if(dayTime.equals("即时送餐")){
				// Only 3.0, 4.5 and 6.0 km map to an estimate (60, 75 and 90 minutes). Any other
				// distance gets the placeholder entry. 4500 / 1000 is exactly 4.5 as a float, so the
				// comparison with the double literal matches.
				if(distance==3.0f){
					times=new String[]{"预计60分钟送达"};
				}else if(distance==4.5){
					times=new String[]{"预计75分钟送达"};
				}else if(distance==6.0f){
					times=new String[]{"预计90分钟送达"};
				}else{
					times=yuYueEmpty;
				}
			}
			break;
		case 2:
			dayTime = "预订今天";
			// Type 2 always uses today's row, whatever dayTime held before.
			times = daytimes[0];// 店家配送默认今天
			break;
		}
	}

	/**
	 * Type 1 shows the day wheel and hides the time wheel until the reply; type 2 hides the day
	 * wheel and fixes dayTime to today. Any other type changes no views but still requests times.
	 */
	private void setWheelVisible(String deliveryMethodType) {

		switch (Integer.parseInt(deliveryMethodType)) {
		case 1:// 专送
			dayWheel.setVisibility(View.VISIBLE);
			timeWheel.setVisibility(View.GONE);
			setTimeTitle.setText("选择配送时间");

			break;
		case 2:// 店家配送
			dayTime = "预订今天";
			dayWheel.setVisibility(View.GONE);// 店家配送只用时间滑轮
			timeWheel.setVisibility(View.VISIBLE);
			setTimeTitle.setText("选择配送时间(今天)");
			break;
		}
		getBespokeTime();
	}

	/**
	 * The loading view and the time layer are shown alternately, so the pending state is readable
	 * from loadingView alone.
	 */
	private void showWheelLoading() {
		loadingView.setVisibility(View.VISIBLE);
		setTimeLayer.setVisibility(View.GONE);
	}

	private void hideWheelLoading() {
		loadingView.setVisibility(View.GONE);
		setTimeLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * Only what 200 is handled; an error code of 1 means success, and any other code goes to
	 * HttpStatusDealition. Exceptions are only printed, so a failed parse leaves the loading state
	 * as it was.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				JSONObject jo = (JSONObject) msg.obj;
				try {
					int errCode = HttpServer.getErrorCode(jo.toString());
					if (errCode == 1) {
						switch (msg.arg1) {
						case TRANSLATIONS_RESULT:
							contentList = HttpServer.getDeliveryMethods(jo
									.toString());
							setListContent();
							loadingView.setVisibility(View.GONE);
							break;
						case TIME_INDEX:
							businessBins = HttpServer.getBussBins(jo
									.toString());
							hideWheelLoading();
							// getTimes must come first because setTimes reads the daytimes and
							// dayTime that it produces.
							getTimes();
							setTimes();
							Log.e("hjqPost","dayTime "+dayTime+" times "+times);
							if(dayTime.equals("即时送餐")){
								Log.e("hjqPost","distance "+distance);
								if(distance==3.0f){
									times=new String[]{"预计60分钟送达"};
								}else if(distance==4.5){
									times=new String[]{"预计75分钟送达"};
								}else if(distance==6.0f){
									times=new String[]{"预计90分钟送达"};
								}
								timeWheel.setVisibleItems(5);
								timeWheel.setAdapter(new ArrayWheelAdapter<String>(
										times));
								timeWheel.setCurrentItem(0);
								timeWheel.setVisibility(View.VISIBLE);
								// The instant-delivery arrays built here and in setTimes have one
								// entry, so times.length/2 is index 0.
								hourTime = times[times.length/2];
								detailTime = dayTime + " " + hourTime;
							}else{
								timeWheel.setVisibleItems(5);
								timeWheel.setVisibility(View.VISIBLE);
								timeWheel.setAdapter(new ArrayWheelAdapter<String>(
										times));
								timeWheel.setCurrentItem(0);
								hourTime = times[0];
								detailTime = dayTime + " " + hourTime;
							}
							Log.e("hjqPost","deliveryMethodType "+deliveryMethodType);
							dayWheel.setVisibleItems(5);
							// Shop delivery (type "2") books today only, so it gets no day wheel.
							if (!deliveryMethodType.equals("2")) {
							Log.e("hjqPost","days "+days);
								dayWheel.setVisibleItems(5);
								dayWheel.setAdapter(new ArrayWheelAdapter<String>(
										days));
								dayWheel.setCurrentItem(0);
							} else {
								dayWheel.setVisibility(View.GONE);
							}
							dayWheel.addChangingListener(new OnWheelChangedListener() {
								public void onChanged(WheelView wheel,
										int oldValue, int newValue) {
									// The new wheel position indexes the days array from the last
									// getTimes, which is the one the day wheel shows.
									dayTime = days[newValue];
									if (SCROLL_LOCK) {
										if(dayTime.equals("即时送餐")){
											if(distance==3.0f){
												times=new String[]{"预计60分钟送达"};
											}else if(distance==4.5){
												times=new String[]{"预计75分钟送达"};
											}else if(distance==6.0f){
												times=new String[]{"预计90分钟送达"};
											}else{
												times=yuYueEmpty;
											}
												timeWheel.setVisibility(View.VISIBLE);
												timeWheel.setVisibleItems(5);
												timeWheel.setAdapter(new ArrayWheelAdapter<String>(
														times));
												timeWheel.setCurrentItem(0);
												hourTime = times[0];
												detailTime = dayTime + " " + hourTime;
										}else{
										// setTimes picks the row for the new day, and the time
										// wheel restarts at index 0 so hourTime matches what it
										// shows.
										setTimes();
										setTimes();
										timeWheel.setVisibleItems(5);
										timeWheel.setAdapter(new ArrayWheelAdapter<String>(
												times));
										timeWheel.setCurrentItem(0);
										hourTime = times[0];
										detailTime = dayTime + " " + hourTime;
									}}
								}
							});

							timeWheel
									.addChangingListener(new OnWheelChangedListener() {
										public void onChanged(WheelView wheel,
												int oldValue, int newValue) {
											// Reads the times array that the current time-wheel
											// adapter was built from, so both must be replaced
											// together.
											hourTime = times[newValue];
											detailTime = dayTime + " "
													+ hourTime;
										}
									});
							break;
						}
					} else {
						HttpStatusDealition.statusDealer(UserSetTranslations.this, errCode, jo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * One row per delivery method, showing the type's name, fee and starting amount; the first row
	 * selects itself once per adapter instance.
	 */
	class TranslateWayAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<DeliveryMethodBean> list;
		private boolean firstSeted = false;

		public TranslateWayAdapter(Context cx,
				ArrayList<DeliveryMethodBean> list) {
			context = cx;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final DeliveryMethodItemView dmiv;
			if (convertView == null) {
				dmiv = new DeliveryMethodItemView(context);
			} else {
				dmiv = (DeliveryMethodItemView) convertView;
			}
			// Types 1, 2 and 3 get fixed names; the adapter was built with contentList, so this
			// reads the same list as list.
			switch (contentList.get(position).getDeType()) {
			case 1:
				dmiv.setDeliveryName("零号线专送");
				break;
			case 2:
				dmiv.setDeliveryName("店家配送");
				break;
			case 3:
				dmiv.setDeliveryName("客户自提");
				break;
			}
			dmiv.setDeliveryFee(String.valueOf(list.get(position)
					.getDeliveryFee()));
			dmiv.setDeliveryBeginMon(String.valueOf(list.get(position)
					.getBeginMon()));
			// The automatic selection of row 0 sets the same state as a click and starts the time
			// request, so a time is requested without user action.
			if (position == 0 && !firstSeted) {
				firstSeted = true;
				keyPosition = 0;
				detailTime = null;
				deliveryMethodType = String.valueOf(contentList.get(
						position).getDeType());

				// The distance goes through its string form into a float in kilometres, for
				// example 4500 becomes 4.5.
				distance = Float.parseFloat(String.valueOf(contentList
						.get(position).getDistance())) / 1000;
				setWheelVisible(deliveryMethodType);
				dmiv.ChageImage();
				tempRb = dmiv;
			}

			// Toggles the image of the previously selected row, then of this one, so only one row
			// looks selected; distance is updated only for type 1, the only type that uses it.
			dmiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					if (tempRb != null)
						tempRb.ChageImage();
					detailTime = null;
					tempRb = dmiv;
					keyPosition = position;
					deliveryMethodType = String.valueOf(contentList.get(
							position).getDeType());
					if (deliveryMethodType.equals("1")) {
						distance = Float.parseFloat(String.valueOf(contentList
								.get(position).getDistance())) / 1000;
					}
					setWheelVisible(deliveryMethodType);
					dmiv.ChageImage();
					// Rebinding the rows does not select row 0 again, because firstSeted is
					// already true.
					TranslateWayAdapter.this.notifyDataSetChanged();
				}
			});
			return dmiv;
		}
	}

	/**
	 * Touches outside the wheels go to the day wheel on the left half of the screen and to the
	 * time wheel on the right half, for example x 400 on a 1080-pixel screen goes to dayWheel;
	 * every event is reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		if (event.getX() < screenWidth / 2)
			dayWheel.onTouchEvent(event);
		else
			timeWheel.onTouchEvent(event);
		return true;
	}

}
