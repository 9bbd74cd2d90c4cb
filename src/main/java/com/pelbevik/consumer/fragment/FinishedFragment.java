/*
 * Shows a paged list of the user's orders with status 101, fetched from "/order/orderList". Each
 * onResume clears the list, resets paging and posts a first-page request tagged ORDER_INDEX.
 * myHandler puts that reply into the adapter, stores pageAmount and advances pageNumber. Reaching
 * the bottom of the MineScrollView posts the next page tagged ORDER_MORE under GET_MORE_LOCK, and
 * that reply is appended. Every failed reply releases the lock.
 */
package com.pelbevik.consumer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.MyOrderDetailActivity;
import com.pelbevik.consumer.adapter.FinishedOrderAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.view.ExpandbleListView;
import com.pelbevik.consumer.view.MineScrollView;
import com.pelbevik.consumer.view.MineScrollView.MineScrollListener;
import com.pelbevik.consumer.view.ZlineLoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FinishedFragment extends Fragment {
	private MineScrollListener listener;
	private ZlineEditor editor;
	private Context context;
	private ExpandbleListView lvOrders;
	private View mView;
	private MineScrollView mineScroll;
	/**
	 * Request tags echoed back in msg.arg1, telling a first-page reply from an appended page.
	 */
	private final int ORDER_INDEX = 1;
	private final int ORDER_MORE = 2;
	/**
	 * Held from a scroll-triggered request until myHandler gets any reply or failure.
	 */
	private boolean GET_MORE_LOCK = false;
	private ZlineLoadingView loadingView;
	private TextView tvNotation;
	private FinishedOrderAdapter adapter;
	private int pageNumber = 1;
	/**
	 * -1 until a first-page reply arrives; pageNumber 1 exceeds it, so scroll loads wait for that
	 * reply.
	 */
	private int pageAmount = -1;
	/**
	 * Sent as "orderStatus" in each request.
	 */
	private int type = 101;
	private FinishedOrderAdapter finishedAdapter;
	private ArrayList<OrderBean> myOrders;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = getActivity();
		this.mView = inflater.inflate(R.layout.finished_fragment, null);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		lvOrders = (ExpandbleListView) mView
				.findViewById(R.id.lv_finished_orders);
		loadingView = (ZlineLoadingView) mView.findViewById(R.id.loading_view);
		tvNotation = (TextView) mView.findViewById(R.id.tv_notation);
		adapter = new FinishedOrderAdapter(context);
		lvOrders.setAdapter(adapter);
		mineScroll = (MineScrollView) mView.findViewById(R.id.mine_scroll);
		listener = new MineScrollListener() {
			@Override
			public void onScrollChanged(int scrollX, int scrollY, int oldX,
					int oldY, int scrollHeight, int viewHeight) {
				// Fires once scrollY reaches scrollHeight - viewHeight, e.g. 1200 for 2000 and
				// 800; scrollY > 0 keeps short content from triggering at rest.
				if (FinishedFragment.this.isAdded() && scrollY > 0
						&& scrollY >= scrollHeight - viewHeight) {
					// Example: pageAmount 2 stops loading once pageNumber reaches 3.
					if(pageNumber > pageAmount) {
						T.showShort(getActivity(), "没有更多的订单了");
					} else if(GET_MORE_LOCK == false){
						// Blocks further requests until myHandler clears it, on the ORDER_MORE reply
						// or a failed request.
						GET_MORE_LOCK = true;
						T.showShort(getActivity(), "正在加载更多订单...");
						getMoreOrders(type, pageNumber);
					}
				}
			}
		};
		lvOrders.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes myOrders, set by the last ORDER_INDEX reply.
				OrderBean order = myOrders.get(position);
				Intent intent = new Intent();
				intent.setClass(context, MyOrderDetailActivity.class);
				intent.putExtra("order", order);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		});
		
		// Starts the list empty; the data comes from onResume's request.
		mineScroll.setScrollListener(listener);
		adapter.setData(null);
		adapter.notifyDataSetChanged();
		dataInit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume discards loaded pages and restarts from page 1.
		adapter.setData(null);
		adapter.notifyDataSetChanged();
		tvNotation.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		mineScroll.invalidate();
		// Restores the listener removed in onPause.
		mineScroll.setScrollListener(listener);
		pageNumber = 1;
		pageAmount = -1;
		getOrders(type, pageNumber);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detached so that scrolling while paused starts no request.
		mineScroll.setScrollListener(null);
	}

	/**
	 * The editor must exist before onResume's getOrders reads the token from it.
	 */
	private void dataInit() {
		editor = new ZlineEditor(context);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts {"params":{"orderStatus","toPage","userToken","pageRows":"10"}} with string values and
	 * " " as the default token; if building it throws, nothing is sent and the loading view stays
	 * visible.
	 */
	private void getOrders(int type, int pagenumber) {
		try {
			String userFirstToken = editor.getExtra("user_first_token", " ");
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("orderStatus", String.valueOf(type));
			paraMap.put("toPage", String.valueOf(pagenumber));
			paraMap.put("userToken", userFirstToken);
			paraMap.put("pageRows", String.valueOf(10));

			HashMap<String, HashMap<String, String>> parentMap = new HashMap<String, HashMap<String, String>>();
			parentMap.put("params", paraMap);

			String params = new Gson().toJson(parentMap);

			StringEntity entity = new StringEntity(params, "utf-8");

			Log.d("hjqPost", "url = /order/orderList");

			tvNotation.setVisibility(View.GONE);
			HttpServer.doAsyncPost2("/order/orderList", context, entity,
					myHandler, ORDER_INDEX);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same body as getOrders for the given page, tagged ORDER_MORE.
	 */
	private void getMoreOrders(int type, int pagenumber) {
		String userFirstToken = editor.getExtra("user_first_token", " ");
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("orderStatus", String.valueOf(type));
		paraMap.put("toPage", String.valueOf(pagenumber));
		paraMap.put("userToken", userFirstToken);
		paraMap.put("pageRows", String.valueOf(10));
		
		HashMap<String, HashMap<String, String>> parentParams = new HashMap<String, HashMap<String, String>>();
		parentParams.put("params", paraMap);
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(parentParams),
					"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("hjqPost", "url = /order/orderList");
		// With ORDER_MORE the reply is appended.
		HttpServer.doAsyncPost2("/order/orderList", context, entity, myHandler, ORDER_MORE);
	}
	
	
	/**
	 * Bound to the creating thread's Looper; what 200 brings a JSON reply whose status 1 means
	 * success, and what 400 is treated as a timeout.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 200:
				JSONObject obj = (JSONObject) msg.obj;
				int status = HttpServer.getErrorCode(obj.toString());
				if (status == 1) {
					switch (msg.arg1) {
					case ORDER_INDEX:
						Page page = HttpServer.getPage(obj.toString());
						pageAmount = page.pageAmount;
						myOrders = HttpServer.getOrders(obj.toString());
						// Page 1 leaves pageNumber at 2 for the first scroll load.
						pageNumber ++;
						adapter.setData(myOrders);
						adapter.notifyDataSetChanged();
						loadingView.setVisibility(View.GONE);
						if(myOrders == null || myOrders.size() == 0) {
							tvNotation.setVisibility(View.VISIBLE);
						}else{
							tvNotation.setVisibility(View.GONE);
						}
						break;
						
					case ORDER_MORE:

						// Saved and restored around the append so the visible rows stay in place.
						int position = lvOrders.getFirstVisiblePosition();
						
						adapter.addElements(HttpServer.getOrders(obj
								.toString()));
						adapter.notifyDataSetChanged();
						lvOrders.setSelection(position);
						mineScroll.reset();
						mineScroll.invalidate();
						GET_MORE_LOCK = false;
						// Advanced only on success, so a failed page is requested again next time.
						pageNumber++;
						break;
					}
				} else {
					// Cleared for either tag; the loading view and notation change only when the
					// first page failed.
					GET_MORE_LOCK = false;
					if (msg.arg1 == ORDER_INDEX) {
						loadingView.setVisibility(View.GONE);
						tvNotation.setVisibility(View.VISIBLE);
					}
					HttpStatusDealition.errorCodeDealer(context, status, obj);
				}
				break;
			case 400:
				// Timeout handling matches the error-status branch, followed by a toast.
				GET_MORE_LOCK = false;
				if (msg.arg1 == ORDER_INDEX) {
					loadingView.setVisibility(View.GONE);
					tvNotation.setVisibility(View.VISIBLE);
				}
				Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
				break;

			}

		}

	};

}
