/*
 * Shows a paged list of the user's orders with status 102, fetched from "/order/orderList". Every
 * onResume clears the list, resets paging and posts a first-page request tagged ORDER_INDEX.
 * myHandler receives the reply on the UI thread, replaces the adapter data, stores pageAmount and
 * advances pageNumber. Scrolling the MineScrollView to its bottom posts the next page tagged
 * ORDER_MORE, guarded by GET_MORE_LOCK, and that reply is appended instead. moreStale drops the
 * reply to a more-request that was still pending when the list was reset, and tapping a row opens
 * MyOrderDetailActivity.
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
import com.pelbevik.consumer.adapter.CanceledOrderAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.view.ExpandbleListView;
import com.pelbevik.consumer.view.MineScrollView;
import com.pelbevik.consumer.view.MineScrollView.MineScrollListener;
import com.pelbevik.consumer.view.ZlineLoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CanceledFragment extends Fragment {
	private MineScrollListener listener;
	private ZlineEditor editor;
	private Context context;
	private ExpandbleListView rlvOrders;
	private View mView;
	private MineScrollView mineScroll;
	/**
	 * Request tags passed to HttpServer.doAsyncPost2; myHandler reads them back from msg.arg1 to
	 * decide whether a reply replaces the list or is appended to it.
	 */
	private final int ORDER_INDEX = 1;
	private final int ORDER_MORE = 2;
	/**
	 * True while an ORDER_MORE request is outstanding; cleared by a more-reply or by
	 * onRequestFailed(ORDER_MORE).
	 */
	private boolean GET_MORE_LOCK = false;
	/**
	 * Set by onResume when a more-request is still outstanding, because its page belongs to the
	 * list that was just cleared; the ORDER_MORE branch then discards that reply and clears both
	 * flags.
	 */
	private boolean moreStale = false;
	/**
	 * Sent as "orderStatus" in every request from this fragment.
	 */
	private int type = 102;
	private ZlineLoadingView loadingView;
	private TextView tvNotation;
	private CanceledOrderAdapter canceledAdapter;
	/**
	 * Total pages from the last first-page reply; onResume sets it to -1 so that pageNumber (1)
	 * exceeds it and no scroll load starts before that reply.
	 */
	private int pageAmount;
	/**
	 * Next page to request, incremented only after a successful reply, so a failed page is asked
	 * for again with the same number.
	 */
	private int pageNumber = 1;
	private ArrayList<OrderBean> myOrders;
	private ImageFetcher fetcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = getActivity();
		// Inflated with a null parent; the returned view is kept in mView for initView's lookups.
		this.mView = inflater.inflate(R.layout.canceled_fragment, null);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		rlvOrders = (ExpandbleListView) mView
				.findViewById(R.id.lv_canceled_orders);
		loadingView = (ZlineLoadingView) mView.findViewById(R.id.loading_view);
		tvNotation = (TextView) mView.findViewById(R.id.tv_notation);
		canceledAdapter = new CanceledOrderAdapter(context);
		fetcher = ImageFetcher.getInstance(getActivity());
		canceledAdapter.setFetcher(fetcher);
		rlvOrders.setAdapter(canceledAdapter);
		mineScroll = (MineScrollView) mView.findViewById(R.id.mine_scroll);
		listener = new MineScrollListener() {
			@Override
			public void onScrollChanged(int scrollX, int scrollY, int oldX,
					int oldY, int scrollHeight, int viewHeight) {
				// isAdded() keeps getActivity() non-null for the toasts; scrollY > 0 stops content
				// shorter than the view (scrollHeight - viewHeight <= 0) from triggering at rest.
				// Example: scrollHeight 2000, viewHeight 800 fires once scrollY reaches 1200.
				if (CanceledFragment.this.isAdded() && scrollY > 0
						&& scrollY >= scrollHeight - viewHeight) {
					// With pageAmount 3, page 1 leaves pageNumber at 2, later loads take it to 3
					// then 4, and 4 > 3 ends loading; while pageAmount is still -1 this branch
					// also fires.
					if(pageNumber > pageAmount) {
						T.showShort(getActivity(), "没有更多的订单了");
					} else if(GET_MORE_LOCK == false){
						// Set before the request so further scroll events cannot start a second
						// one. myHandler clears it when the ORDER_MORE reply or its failure arrives.
						GET_MORE_LOCK = true;
						T.showShort(getActivity(), "正在加载更多订单...");
						getMoreOrders(type, pageNumber);
					}
				}
			}
		};
		rlvOrders.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes myOrders, the list set by the last ORDER_INDEX reply; putExtra with an
				// object requires OrderBean to be Serializable or Parcelable.
				OrderBean order = myOrders.get(position);
				Intent intent = new Intent();
				intent.setClass(context, MyOrderDetailActivity.class);
				intent.putExtra("order", order);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		mineScroll.setScrollListener(listener);
		// Starts with an empty adapter; onResume fills it with page 1.
		canceledAdapter.setData(null);
		canceledAdapter.notifyDataSetChanged();
		dataInit();
	}

	private void dataInit() {
		// Must exist before onResume calls getOrders, which reads the user token from it;
		// onViewCreated runs first in the fragment lifecycle.
		editor = new ZlineEditor(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume throws away the shown pages and reloads from page 1, showing the loading
		// view meanwhile.
		canceledAdapter.setData(null);
		canceledAdapter.notifyDataSetChanged();
		tvNotation.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		mineScroll.invalidate();
		// Re-attaches the listener that onPause detached, so no load starts while the fragment is
		// paused.
		mineScroll.setScrollListener(listener);
		if (GET_MORE_LOCK) moreStale = true;
		pageNumber = 1;
		pageAmount = -1;
		getOrders(type, pageNumber);
	}

	@Override
	public void onPause() {
		super.onPause();
		mineScroll.setScrollListener(null);
	}

	/**
	 * Posts the body {"params":{"orderStatus","toPage","userToken","pageRows":"10"}} with every
	 * value as a string, and " " as the token when none is stored. If building the body throws,
	 * the error is only printed and no request is sent.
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
	 * Builds the same body as getOrders for the given page but tags the request ORDER_MORE.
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
		// With ORDER_MORE the reply is appended rather than replacing the list.
		HttpServer.doAsyncPost2("/order/orderList", context, entity, myHandler, ORDER_MORE);
	}

	/**
	 * A failed more-request only releases the lock so a later scroll can retry; a failed first
	 * page hides the loading view and shows the notation text.
	 */
	private void onRequestFailed(int which) {
		if (which == ORDER_MORE) {
			GET_MORE_LOCK = false;
			moreStale = false;
		} else if (which == ORDER_INDEX) {
			loadingView.setVisibility(View.GONE);
			tvNotation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that builds the fragment and
	 * handleMessage runs there. what 200 carries a JSON reply in msg.obj, and what 400 is handled
	 * as a timeout.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 200:
				JSONObject obj = (JSONObject) msg.obj;
				int status = HttpServer.getErrorCode(obj.toString());
				// A status of 1 counts as success; any other code goes to HttpStatusDealition and
				// then onRequestFailed with the request tag.
				if (status == 1) {
					switch (msg.arg1) {
					case ORDER_INDEX:
						Page page = HttpServer.getPage(obj.toString());
						pageAmount = page.pageAmount;
						myOrders = HttpServer.getOrders(obj.toString());
						canceledAdapter.setData(myOrders);
						canceledAdapter.notifyDataSetChanged();
						loadingView.setVisibility(View.GONE);
						// After page 1 this makes pageNumber 2, the page the next scroll load asks
						// for.
						pageNumber++;
						if(myOrders == null || myOrders.size() == 0) {
							tvNotation.setVisibility(View.VISIBLE);
						}else{
							tvNotation.setVisibility(View.GONE);
						}
						break;
						
					case ORDER_MORE:
						// Reply to a request sent before the last onResume reset; dropped without
						// touching the list or pageNumber.
						if (moreStale) {
							moreStale = false;
							GET_MORE_LOCK = false;
							break;
						}

						// The first visible row is restored after appending, so the list does not
						// jump when rows are added.
						int position = rlvOrders.getFirstVisiblePosition();
						
						canceledAdapter.addElements(HttpServer.getOrders(obj
								.toString()));
						canceledAdapter.notifyDataSetChanged();
						rlvOrders.setSelection(position);
						mineScroll.reset();
						mineScroll.invalidate();
						GET_MORE_LOCK = false;
						pageNumber++;
						break;
					}
				} else {
					HttpStatusDealition.errorCodeDealer(context, status, obj);
					onRequestFailed(msg.arg1);
				}
				break;
			// Timeout: toast, then the same recovery as an error status.
			case 400:
				// 网络连接超时
				Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
				onRequestFailed(msg.arg1);
				break;

			}

		}

	};
}
