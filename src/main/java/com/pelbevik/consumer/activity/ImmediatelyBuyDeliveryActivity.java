/*
 * Lets the user pick a delivery method and a delivery day and time for an order, then returns them
 * to the caller as an activity result. onCreate posts a delivery-method request, and myHandler
 * routes each async reply by the request code in msg.arg1, filling the list first. Rendering or
 * tapping a row sets tempItem and posts a bespoke-time request. That reply becomes businessBins
 * and drives getTimes, setTimes and setWheelAdapter in that order. The wheels and their listeners
 * keep dayTime, hourTime, times and detailTime in step, and confirm sends detailTime and tempItem
 * back with the positions the caller passed in.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.pelbevik.consumer.jsonbean.BusinessBinsBean;
import com.pelbevik.consumer.jsonbean.DeliveryMethodBean;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.view.DeliveryMethodItemView;
import com.pelbevik.consumer.view.ZlineLoadingView;
import com.pelbevik.consumer.view.wheel.ArrayWheelAdapter;
import com.pelbevik.consumer.view.wheel.OnWheelChangedListener;
import com.pelbevik.consumer.view.wheel.WheelView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 马上去购-订单界面-配送方式选择界面
 */
public class ImmediatelyBuyDeliveryActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = ImmediatelyBuyDeliveryActivity.class
			.getSimpleName();

	private Context context;
	private RelativeLayout rlBack /* 返回按钮 */, rlSetTime; /* 时间设置组件 */
	private ZlineLoadingView zlvLoad; /* 加载等待圈 */
	private WheelView wheelDays, wheelTimes; /* 滚轮 日 ， 时 */
	private TextView tvSetTimeTitle; /* 时间设置区域头部文本 */
	private TextView tvConfirm; /* 订单确认按钮 */
	private ListView lvDeliverys; /* ListView */
	private DeliverysAdapter adapterDeliverys; /* ListView对应的Adapter */
	/**
	 * Delivery methods parsed from the first reply; null until then, which the adapter's getCount
	 * treats as zero rows.
	 */
	private ArrayList<DeliveryMethodBean> deliveryMethods;
	private ZlineEditor editor;
	/**
	 * Parsed bespoke-time reply; each of its three bin strings marks an open slot with '1' at that
	 * slot's index into Global.TIME_DIVITION.
	 */
	private BusinessBinsBean businessBins;
	/**
	 * The method currently selected in the list; its type decides which wheels show and its
	 * delivery time fills the instant option. Only the adapter sets it.
	 */
	private DeliveryMethodBean tempItem;

	/**
	 * Single-entry placeholder used when a day has no open slots or no row, so the time wheel never gets an
	 * empty array and times[0] stays valid.
	 */
	private final String[] yuYueEmpty = { "无有效的预定时间段!" };

	/**
	 * dayTime : 配送日期
	 * detailTime：配送日期加派送时间 hourTime：派送时间
	 */
	private int shopId;
	/**
	 * detailTime is dayTime and hourTime joined by a space, and it is the value confirm returns.
	 */
	private String dayTime, detailTime, hourTime;
	/**
	 * Day-wheel labels; getTimes replaces this with four labels starting with the instant option
	 * or three without it, and setTimes matches rows by these labels rather than by wheel index.
	 */
	private String[] days = { "即时送餐", "预订今天", "预订明天", "预订后天" };
	/**
	 * times is always the array behind the time wheel, so the listener's index lines up with the
	 * wheel's items.
	 */
	private String[] todayTime, tomorrowTime, afterdayTime, times;

	/**
	 * Row 0 is today, 1 tomorrow, 2 the day after; only row 0 exists when the tomorrow bin is
	 * rejected.
	 */
	private String[][] daytimes;

	/**
	 * Request codes passed to doAsyncPost2 and read back from msg.arg1 to tell the two replies
	 * apart.
	 */
	private static final int TRANSLATIONS_INDEX = 1, TIME_INDEX = 2;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_translate);
		context = this;
		intent = getIntent();
		// Defaults to 0 when the caller passes no shop id.
		shopId = intent.getIntExtra("shopId", 0);
		editor = new ZlineEditor(context);

		componentInit();
		getDeliverys();

	}

	/**
	 * 初始化组件
	 */
	private void componentInit() {
		rlBack = (RelativeLayout) findViewById(R.id.rl_back_to_comfirm);
		zlvLoad = (ZlineLoadingView) findViewById(R.id.loading_view);
		rlSetTime = (RelativeLayout) findViewById(R.id.rl_set_time);
		wheelDays = (WheelView) findViewById(R.id.day_wheel);
		wheelTimes = (WheelView) findViewById(R.id.time_wheel);
		tvConfirm = (TextView) findViewById(R.id.tv_order_confirm);
		lvDeliverys = (ListView) findViewById(R.id.ways_list);
		tvSetTimeTitle = (TextView) findViewById(R.id.settime_title);
		clickActionInit();
	}

	/**
	 * 组件点击事件
	 */
	private void clickActionInit() {
		rlBack.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}

	/**
	 * 异步获取配送方式
	 */
	private void getDeliverys() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		String userX = editor.getExtra("user_x", "");
		String userY = editor.getExtra("user_y", "");
		params.put("shopId", shopId);
		params.put("userX", userX);
		params.put("userY", userY);
		// The body nests the fields under one "params" key, giving
		// {"params":{"shopId":5,"userX":...,"userY":...}} for shop 5.
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("params", params);
		StringEntity entity = null;
		try {
			// If encoding fails the exception is only printed and a null entity is passed on to
			// the post.
			entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "url is http://api.example/ws/handset/v3/shop/delivery");
		Log.d(TAG, "params is " + new Gson().toJson(parentParams));
		// myHandler hides the loading view again on a 200 reply.
		zlvLoad.setVisibility(View.VISIBLE);
		// The request code comes back as msg.arg1 and routes the reply to the delivery-list
		// branch of myHandler.
		HttpServer.doAsyncPost2("/shop/delivery", this, entity,
				myHandler, TRANSLATIONS_INDEX);
	}

	/**
	 * 异步获取预订时间
	 */
	private void getBespokeTime() {
		String userToken = editor.getExtra("user_first_token", "");
		String userX = editor.getExtra("user_x", "");
		String userY = editor.getExtra("user_y", "");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userToken", userToken);
		params.put("objectId", String.valueOf(shopId));
		// Needs tempItem to be set; the adapter sets it before every call of this method.
		params.put("deliveryMethodType", tempItem.getDeType());
		params.put("userX", userX);
		params.put("userY", userY);
		HashMap<String, Object> parentParams = new HashMap<String, Object>();
		parentParams.put("params", params);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "url is http://api.example/ws/handset/v3/shop/bespokeTime");
		zlvLoad.setVisibility(View.VISIBLE);
		// Hides the time panel until the reply rebuilds it; clearing detailTime keeps the time
		// chosen for the previous method from being returned with the newly selected one.
		rlSetTime.setVisibility(View.GONE);
		detailTime = null;

		// The request code routes the reply to the branch that builds the wheels.
		HttpServer.doAsyncPost2("/shop/bespokeTime", this, entity, myHandler,
				TIME_INDEX);
	}

	/**
	 * Turns the bin strings into slot-label arrays and also picks the default dayTime and the day
	 * labels. A bin like "0110" yields TIME_DIVITION[1] and TIME_DIVITION[2], and a bin with no
	 * '1' yields yuYueEmpty. The tomorrow and day-after rows are built only when
	 * Assert.stringAssert accepts the tomorrow bin. The result is also stored in daytimes.
	 */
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
			for (int j = 0; j < list.size(); j++) {
				todayTime[j] = Global.TIME_DIVITION[list.get(j)];
			}

			// The instant option is offered only when the shop is in business and the method is
			// type 1; it then becomes the default day, otherwise today's booking does.
			if (businessBins.getIsInBusiness() == 1
					&& tempItem.getDeType() == 1) {
				dayTime = "即时送餐";
				days = new String[] { "即时送餐", "预订今天", "预订明天", "预订后天" };
			} else {
				dayTime = "预订今天";
				days = new String[] { "预订今天", "预订明天", "预订后天" };
			}

		} else {
			if (businessBins.getIsInBusiness() == 1
					&& tempItem.getDeType() == 1) {
				dayTime = "即时送餐";
				days = new String[] { "即时送餐", "预订今天", "预订明天", "预订后天" };
			} else {
				dayTime = "预订今天";
				days = new String[] { "预订今天", "预订明天", "预订后天" };
			}
			todayTime = yuYueEmpty;

		}

		if (Assert.stringAssert(tomorrow, null)) {
			list.clear();
			for (int i = 0; i < tomorrow.length(); i++) {
				if ('1' == tomorrow.charAt(i)) {
					list.add(i);
				}
			}
			tomorrowTime = new String[list.size()];
			if (list.size() > 0) {
				for (int j = 0; j < list.size(); j++) {
					tomorrowTime[j] = Global.TIME_DIVITION[list.get(j)];
				}
			} else {
				tomorrowTime = yuYueEmpty;
			}
			list.clear();
			for (int i = 0; i < afterday.length(); i++) {
				if ('1' == afterday.charAt(i)) {
					list.add(i);
				}
			}
			afterdayTime = new String[list.size()];
			if (list.size() > 0) {
				for (int j = 0; j < list.size(); j++) {
					afterdayTime[j] = Global.TIME_DIVITION[list.get(j)];
				}
			} else {
				afterdayTime = yuYueEmpty;
			}

			// Array.newInstance allocates rows of the longest length, but the assignments below
			// replace each row with its own array: with 3, 1 and 2 slots, daytimes[1].length ends
			// up 1, not 3.
			int max1 = (todayTime.length > tomorrowTime.length ? todayTime.length
					: tomorrowTime.length);
			int max2 = (max1 > afterdayTime.length ? max1 : afterdayTime.length);
			int[] dims = { 3, max2 };
			daytimes = (String[][]) Array.newInstance(String.class, dims);
			daytimes[0] = todayTime;
			daytimes[1] = tomorrowTime;
			daytimes[2] = afterdayTime;
			return daytimes;
		} else {
			// Without a tomorrow bin only today's row exists; setTimes then falls back to
			// yuYueEmpty for the later days.
			int[] dims = { 1, todayTime.length };
			daytimes = (String[][]) Array.newInstance(String.class, dims);
			daytimes[0] = todayTime;
			return daytimes;
		}

	}

	/**
	 * Points times at the row for dayTime. Type 2 is always today. Self-pickup (type 3) picks the
	 * day like type 1.
	 */
	private void setTimes() {
		switch (tempItem.getDeType()) {
		case 3:
		case 1:
			if (dayTime.equals("预订今天")) {
				times = daytimes[0];
			} else if (dayTime.equals("预订明天")) {
				// The length checks cover the single-row result from getTimes.
				times = daytimes.length > 1 ? daytimes[1] : yuYueEmpty;
			} else if (dayTime.equals("预订后天")) {
				times = daytimes.length > 2 ? daytimes[2] : yuYueEmpty;
			}

			if (dayTime.equals("即时送餐")) {
				// The minutes are cut at the first dot, so a text form of 30.0 becomes "30" and
				// the label reads 预计30分钟送达.
				String deliveryTime = "" + tempItem.getDeliveryTime();
				if (deliveryTime.contains(".")) {
					int index = deliveryTime.indexOf(".");
					deliveryTime = deliveryTime.substring(0, index);
				}
				times = new String[] { "预计" + deliveryTime + "分钟送达" };
			}

			break;

		case 2:
			// Type 2 has no day wheel, so dayTime is forced to today whatever getTimes chose.
			dayTime = "预订今天";
			times = daytimes[0];
			break;

		default:
			// Other types leave times as it was.
			break;
		}

	}

	/**
	 * 判断是否营业来设置相应的Wheel
	 */
	private void setWheelAdapter() {
		// Order matters: getTimes sets dayTime and daytimes, which setTimes reads to fill times.
		getTimes();
		setTimes();
		Log.e(TAG, "dayTime " + dayTime);
		/** PART1 ： 初始化派送时间数据 --- BEGIN ... */

		if (tempItem.getDeType() == 1) {
			wheelDays.setVisibility(View.VISIBLE);
			wheelTimes.setVisibility(View.VISIBLE);
			rlSetTime.setVisibility(View.VISIBLE);
			tvSetTimeTitle.setText("设置配送时间");
		} else {
			wheelTimes.setVisibility(View.VISIBLE);
			wheelDays.setVisibility(View.GONE);
			rlSetTime.setVisibility(View.VISIBLE);
			tvSetTimeTitle.setText("设置配送时间(今天)");
		}

		wheelDays.setVisibleItems(5);
		// This block sets the day wheel's final visibility: only type 2 hides it, so type 3 shows
		// it even though the else branch above hid it.
		if (tempItem.getDeType() != 2) {
			wheelDays.setVisibleItems(5);
			wheelDays.setAdapter(new ArrayWheelAdapter<String>(days));
			wheelDays.setCurrentItem(0);
			wheelDays.setVisibility(View.VISIBLE);
		}else {
			wheelDays.setVisibility(View.GONE);
		}
		/**
		 * 营业时默认即时送餐，派送时间为预计送达的分钟数；
		 * 否则默认预订今天的第一个时间段
		 */
		if (dayTime.equals("即时送餐")) {
			String deliveryTime = "" + tempItem.getDeliveryTime();
			if (deliveryTime.contains(".")) {
				int index = deliveryTime.indexOf(".");
				deliveryTime = deliveryTime.substring(0, index);
			}
			times = new String[] { "预计" + deliveryTime + "分钟送达" };
			wheelTimes.setVisibleItems(5);
			wheelTimes.setAdapter(new ArrayWheelAdapter<String>(times));
			wheelTimes.setCurrentItem(0);
			wheelTimes.setVisibility(View.VISIBLE);
			// times has one entry here, so times.length / 2 is index 0.
			hourTime = times[times.length / 2];
			detailTime = dayTime + " " + hourTime;

		} else {
			wheelTimes.setVisibleItems(5);
			wheelTimes.setVisibility(View.VISIBLE);
			wheelTimes.setAdapter(new ArrayWheelAdapter<String>(times));
			wheelTimes.setCurrentItem(0);
			// Matches setCurrentItem(0), so detailTime reflects the item shown before any scroll.
			hourTime = times[0];
			detailTime = dayTime + " " + hourTime;

		}

		/** PART1 ： 初始化派送时间数据 --- END ... */

		/** PART2 ： 添加Wheel选择改变后的处理事件 --- BEGIN ... */
		wheelTimes.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue indexes times, which always holds the array currently behind the time
				// wheel.
				hourTime = times[newValue];
				detailTime = dayTime + " " + hourTime;

			}
		});
		wheelDays.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Labels, not indexes, select the row: when days starts with 即时送餐, index 1 is
				// today, and without it index 0 is today; setTimes matches the label either way.
				dayTime = days[newValue];
				if (dayTime.equals("即时送餐")) {
					String deliveryTime = "" + tempItem.getDeliveryTime();
					if (deliveryTime.contains(".")) {
						int index = deliveryTime.indexOf(".");
						deliveryTime = deliveryTime.substring(0, index);
					}
					times = new String[] { "预计" + deliveryTime + "分钟送达" };
					wheelTimes.setVisibility(View.VISIBLE);
					wheelTimes.setVisibleItems(5);
					wheelTimes.setAdapter(new ArrayWheelAdapter<String>(times));
					wheelTimes.setCurrentItem(0);
					hourTime = times[0];
					detailTime = dayTime + " " + hourTime;
				} else {
					// setTimes refills times for the new day, and the time wheel resets to its
					// first slot so hourTime matches the item shown.
					setTimes();
					wheelTimes.setVisibleItems(5);
					wheelTimes.setAdapter(new ArrayWheelAdapter<String>(times));
					wheelTimes.setCurrentItem(0);
					hourTime = times[0];
					detailTime = dayTime + " " + hourTime;
				}

			}
		});
		/** PART2 ： 添加Wheel选择改变后的处理事件 --- END ... */

	}

	/**
	 * 设置配送方式的Adapter
	 */
	private void setDeliveryAdapter() {
		// A fresh adapter on each reply starts with temp null, so position 0 is selected
		// automatically again.
		adapterDeliverys = new DeliverysAdapter(context, deliveryMethods);
		lvDeliverys.setAdapter(adapterDeliverys);
		lvDeliverys.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理异步请求返回的数据
	 */
	private Handler myHandler = new Handler() {
		// msg.what carries the outcome: 400 shows a timeout toast and 200 is parsed. Only
		// errorCode 1 is routed by msg.arg1; other codes go to HttpStatusDealition. Any exception
		// during parsing or wheel setup is caught and printed, leaving the screen as it was.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 400:
				Toast.makeText(context, "网络连接超时...", Toast.LENGTH_SHORT).show();
				break;

			case 200:
				try {
					zlvLoad.setVisibility(View.GONE);
					JSONObject response = (JSONObject) msg.obj;
					int errorCode = HttpServer.getErrorCode(response
							.toString());
					if (errorCode == 1) {
						switch (msg.arg1) {
						case TRANSLATIONS_INDEX:
							deliveryMethods = HttpServer
									.getDeliveryMethods(response.toString());
							Log.e(TAG,
									"deliveryMethods size "
											+ deliveryMethods.size());
							setDeliveryAdapter();
							break;

						case TIME_INDEX:
							// setWheelAdapter also sets this panel visible, so it shows whichever
							// method type is selected.
							rlSetTime.setVisibility(View.VISIBLE);
							businessBins = HttpServer.getBussBins(response.toString());
							setWheelAdapter();
							break;
						default:
							break;
						}
					} else {
						HttpStatusDealition.errorCodeDealer(context, errorCode,
								response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * 配送方式的ListView的Adapter
	 */
	class DeliverysAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<DeliveryMethodBean> list;
		/**
		 * Row view currently showing the selected image; null until position 0 is first rendered.
		 */
		private DeliveryMethodItemView temp;

		public DeliverysAdapter(Context context,
				ArrayList<DeliveryMethodBean> list) {
			super();
			this.context = context;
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeliveryMethodItemView radioButton;
			if (convertView == null) {
				radioButton = new DeliveryMethodItemView(context);
			} else {
				radioButton = (DeliveryMethodItemView) convertView;
			}

			final DeliveryMethodBean delivery = list.get(position);
			// Types 1, 2 and 3 get a display name; for any other type the view keeps whatever name
			// it already had.
			switch (delivery.getDeType()) {
			case 1:
				radioButton.setDeliveryName("零号线专送");
				break;
			case 2:
				radioButton.setDeliveryName("店家配送");
				break;
			case 3:
				radioButton.setDeliveryName("客户自提");
				break;
			default:
				break;
			}
			radioButton.setDeliveryFee("" + delivery.getDeliveryFee());
			radioButton.setDeliveryBeginMon("" + delivery.getBeginMon());

			// The first time position 0 is rendered it becomes the default selection and triggers
			// the time request, so the wheels fill without a tap.
			if (temp == null) {
				if (position == 0) {
					radioButton.ChageImage();
					tempItem = delivery;
					temp = radioButton;
					/* 发送异步请求派送时间 */
					getBespokeTime();
				}
			}

			final DeliveryMethodItemView view = radioButton;
			radioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The old selection's image is flipped before the new one; tapping the row
					// already selected flips the same view twice.
					temp.ChageImage();
					temp = view;
					view.ChageImage();
					// Each tap posts a fresh bespoke-time request for the tapped method.
					tempItem = delivery;
					/* 发送异步请求派送时间 */
					getBespokeTime();
				}
			});
			return radioButton;
		}
	}

	@Override
	public void onClick(View v) {
		int groupPosition;
		int childPosition;
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_back_to_comfirm:
			finish();
			break;
		case R.id.tv_order_confirm:
			// The result is sent only when Assert.stringAssert accepts detailTime; otherwise a
			// toast asks for a time. groupPosition and childPosition from the launching intent,
			// default -1, are echoed back unchanged.
			if (Assert.stringAssert(detailTime, "")) {
				// this.intent is the launching intent; the local intent declared above shadows the
				// field.
				groupPosition = this.intent.getIntExtra("groupPosition", -1);
				childPosition = this.intent.getIntExtra("childPosition", -1);
				// setResult does not start the named component; it only hands these extras to
				// whoever launched this screen.
				intent = new Intent(context, ImmediatelyBuyOrderActivity.class);
				intent.putExtra("detailTime", detailTime);
				Log.e(TAG, detailTime);
				intent.putExtra("delivery", tempItem);
				intent.putExtra("groupPosition", groupPosition);
				intent.putExtra("childPosition", childPosition);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(context, "请设置配送时间...", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
