/*
 * Shows a paged list of orders for one order status and opens a pay dialog or an order's detail
 * screen. onResume empties the list and requests page one. Scrolling the MineScrollView to its
 * bottom requests the next page. Both requests post the same JSON body to /order/orderList, and
 * their replies reach myHandler, which tells them apart by msg.arg1 (ORDER_INDEX or ORDER_MORE).
 * pageNumber, pageAmount and GET_MORE_LOCK are shared between the scroll listener and the handler,
 * and together they decide whether another page may be requested.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.MyOrderDetailActivity;
import com.pelbevik.consumer.adapter.HandleOrderAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.view.DialogPopWidget.NormalPayMethodDialog;
import com.pelbevik.consumer.view.MineScrollView;
import com.pelbevik.consumer.view.ZlineLoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 处理中页面
 */
public class HandleFragment extends Fragment{
        
        private Context context;
        private View mView;
        private TextView tvBack;
        private ImageView ivBak;
        private ListView orderLv;
        private HandleOrderAdapter adapter;
        private ArrayList<OrderBean> myOrders;
        private ZlineEditor editor;

        /**
         * These are the request tags passed to HttpServer.doAsyncPost2. The handler reads them
         * back from msg.arg1 to tell a first-page reply from a load-more reply.
         */
        private final int ORDER_INDEX = 1;
        private final int ORDER_MORE = 2;
        /**
         * Next page to request. It starts at 1 and goes up by one after each successful reply, so
         * it is 2 once the first page has arrived.
         */
        private int pageNumber = 1;
        /**
         * Page count taken from the first-page reply. It is -1 until then, so pageNumber 1 > -1
         * and a bottom scroll before that reply only shows the no-more toast.
         */
        private int pageAmount = -1;
        /**
         * Sent as orderStatus in every list request.
         */
        private int type = 100;
        //用来表示当前是否正在加载更多数据的锁，在启动get更多订单时将该锁置为true，
        //在get更多订单的handler到达后再将该锁置为false。
        private boolean GET_MORE_LOCK = false;
        
        private ImageFetcher fetcher;
        private NormalPayMethodDialog dialogPay;
        private MineScrollView.MineScrollListener listener;
        private MineScrollView mineScroll;
        private String orderCode;
        /**
         * A what code handled by myHandler. Its msg.obj is a string holding the order code, the
         * fee and the amount paid, joined by ###.
         */
        public static final int ORDER_PAY = 101;
        private ZlineLoadingView loadingView;
        private TextView tvNotation;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                mView = inflater.inflate(R.layout.handle_fragment, null);
                // Only the context is captured here; view lookups wait for onViewCreated, which
                // runs after mView has been returned.
                context = getActivity();
                return mView;
        }
        
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                initView();
        }
        
        private void dataInit() {
                // The editor supplies user_first_token to both request methods. It is created from
                // onViewCreated, which comes before onResume's first getOrders call.
                editor = new ZlineEditor(context);
        }
        private void initView() {
                orderLv = (ListView)mView.findViewById(R.id.lv_order);
                loadingView = (ZlineLoadingView) mView.findViewById(R.id.loading_view);
                tvNotation = (TextView) mView.findViewById(R.id.tv_notation);
                adapter = new HandleOrderAdapter(getActivity());
                // The adapter is handed this fragment's handler so that it can send messages to
                // myHandler.
                adapter.setParentHandler(myHandler);
                fetcher = ImageFetcher.getInstance(getActivity());
                adapter.setFetcher(fetcher);
                orderLv.setAdapter(adapter);
                
                dialogPay = new NormalPayMethodDialog(context, null);
                // The dialog is marked as paying an existing order. The ORDER_PAY case fills in
                // the code, fee and paid amount before showing it.
                dialogPay.setIsExistedOrdercode(true);
                mineScroll = (MineScrollView) mView.findViewById(R.id.mine_scroll);
                // The listener is built here but attached only in onResume and detached in
                // onPause, so no load-more starts while the fragment is paused.
                listener = new MineScrollView.MineScrollListener() {
					@Override
					public void onScrollChanged(int scrollX, int scrollY, int oldScrollX,
							int oldScrollY, int height, int viewHeight) {
						// 滚动到底部时加载下一页
						if (isAdded() && scrollY > 0 && scrollY >= height - viewHeight) {
							// Worked case: pageAmount 3. After page one, pageNumber is 2, so pages
							// 2 and 3 load. After page 3's reply pageNumber is 4, 4 > 3, and only
							// the toast shows.
							if (pageNumber > pageAmount) {
								T.showShort(getActivity(), "没有更多的订单了");
							} else {
								// Scroll callbacks keep firing at the bottom. The lock keeps it to
								// one load-more request until the ORDER_MORE reply or a failure clears it.
								if (!GET_MORE_LOCK) {
									GET_MORE_LOCK = true;
									T.showShort(getActivity(), "正在加载更多订单...");
									getMoreOrders(type, pageNumber);
								}
							}
						}
					}
				};
                dataInit();
                listenerInit();
                
        }
        
        private void listenerInit() {
        		orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        			@Override
        			public void onItemClick(AdapterView<?> parent, View view, int position,
        					long id) {
        				OrderBean item = myOrders.get(position);
        				Intent intent = new Intent();
        				intent.setClass(context, MyOrderDetailActivity.class);
        				intent.putExtra("order", item);
        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				context.startActivity(intent);
        			}
        		});
        }
        
        @Override
        public void onResume() {
            super.onResume();
            // Every resume starts over: rows are cleared, the spinner shows, the empty notice
            // hides and paging resets. Returning from another screen therefore reloads page one
            // instead of keeping appended pages.
            adapter.setData(null);
			adapter.notifyDataSetChanged();
			loadingView.setVisibility(View.VISIBLE);
			tvNotation.setVisibility(View.GONE);
			mineScroll.invalidate();
			// Reattached here because onPause sets the listener to null.
			mineScroll.setScrollListener(listener);
                pageNumber = 1;
                pageAmount = -1;
                getOrders(type, pageNumber);
        }
        
        
        @Override
        public void onPause() {
        	super.onPause();
        	mineScroll.setScrollListener(null);
        }
        
        private void getOrders(int type, int pagenumber) {
            try {
                // The token defaults to a single space when none is saved, and the request is
                // still sent.
                String userFirstToken = editor.getExtra("user_first_token", " ");
                HashMap<String, String> paraMap = new HashMap<String, String>();
                paraMap.put("orderStatus", String.valueOf(type));
                paraMap.put("toPage", String.valueOf(pagenumber));
                paraMap.put("userToken",userFirstToken);
                // The body has the form
                // {"params":{"orderStatus":"100","toPage":"1","userToken":...,"pageRows":"10"}}.
                // Every value is a string because the map is String to String.
                paraMap.put("pageRows", String.valueOf(10));

                HashMap<String, HashMap<String, String>> parentMap = new HashMap<String, HashMap<String, String>>();
                parentMap.put("params", paraMap);
                
                Gson gson = new Gson();
                String params = gson.toJson(parentMap);
                
                StringEntity entity = new StringEntity(params, "utf-8");
                Log.d("hjqPost","url = /order/orderList");
                Log.d("hjqPost", "params is "+params);
                // The handler expects this tag back in msg.arg1.
                HttpServer.doAsyncPost2("/order/orderList",context, entity, myHandler, ORDER_INDEX);
            } catch (Exception e) {
                // If building the body throws, no message is sent, so the handler never runs for
                // this load and the loading view stays visible.
                e.printStackTrace();
            }
        }

        /**
         * Asks for the next page with 10 rows, as the first page. The reply comes to myHandler tagged ORDER_MORE.
         */
        private void getMoreOrders(int type, int pagenumber) {
            String userFirstToken = editor.getExtra("user_first_token", " ");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("orderStatus", String.valueOf(type));
            params.put("toPage", String.valueOf(pagenumber));
            params.put("userToken",userFirstToken);
            params.put("pageRows", String.valueOf(10));

            HashMap<String, HashMap<String, String>> parentParams = new HashMap<String, HashMap<String, String>>();
            parentParams.put("params", params);

            Gson gson = new Gson();
            String jsons = gson.toJson(parentParams);

            StringEntity entity = null;
            try {
                entity = new StringEntity(jsons, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("hjqPost", "url = /order/orderList");
            Log.d("hjqPost", "params is " + params);
            // GET_MORE_LOCK, set by the scroll listener, stays true until the handler gets a 200
            // or 400 message for this request.
            HttpServer.doAsyncPost2("/order/orderList",context, entity, myHandler, ORDER_MORE);
        }

        private Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is ORDER_PAY, 200 (a JSON reply in msg.obj) or 400 (shown as a network
                // timeout). Any other value is ignored.
                switch (msg.what) {
                    case ORDER_PAY:
                        String objStr = (String) msg.obj;
                        // Example: "N1###25.5###10" gives orderCode N1, orderFee 25.5 and
                        // accountPayed 10.0. A string with fewer than three parts throws
                        // ArrayIndexOutOfBoundsException, and a non-number throws
                        // NumberFormatException.
                        orderCode = objStr.split("###")[0];
                        float orderFee = Float.parseFloat(objStr.split("###")[1]);
                        float accountPayed = Float.parseFloat(objStr.split("###")[2]);
                        dialogPay.setOrderCode(orderCode);
                        dialogPay.setOrderFee(orderFee);
                        dialogPay.setAccountPayed(accountPayed);
                        dialogPay.show();
                        break;
                    case 200:
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // An error code of 1 means success for either tag. Any other code goes to
                        // HttpStatusDealition.errorCodeDealer.
                        int status = HttpServer.getErrorCode(jsonObject.toString());
                        if (status == 1) {
                            switch (msg.arg1) {
                                case ORDER_INDEX:
                                    Page page = HttpServer.getPage(jsonObject.toString());
                                    // Only first-page replies set pageAmount; load-more replies
                                    // leave it unchanged.
                                    pageAmount = page.pageAmount;
                                    myOrders = HttpServer.getOrders(jsonObject.toString());
                                    // This becomes 2, so the next bottom scroll asks for page two.
                                    pageNumber++;
                                    adapter.setData(myOrders);
                                    adapter.notifyDataSetChanged();
									loadingView.setVisibility(View.GONE);
									// The empty notice shows whenever Assert.listAssert returns
									// false for the parsed orders.
									if (!Assert.listAssert(myOrders)) {
										tvNotation.setVisibility(View.VISIBLE);
									} else {
										tvNotation.setVisibility(View.GONE);
									}
                                    break;
                                case ORDER_MORE:
                                	// The first visible row is saved before new rows are appended
                                	// and restored afterwards, so the list keeps its place.
                                	int position = orderLv.getFirstVisiblePosition();
                                	// The lock is cleared so the next bottom scroll may request
                                	// the following page.
                                	GET_MORE_LOCK = false;

									pageNumber++;
									
									adapter.addElements(HttpServer.getOrders(jsonObject.toString()));
									adapter.notifyDataSetChanged();
			                    	orderLv.setSelection(position);
			                    	mineScroll.invalidate();
			            			mineScroll.reset();
									break;
                            }

                        } else {
                            // A failed load-more only releases the lock and leaves the rows
                            // already shown. A failed first page hides the spinner and shows the
                            // empty notice.
                            if (msg.arg1 == ORDER_MORE) {
                                GET_MORE_LOCK = false;
                            } else {
                                loadingView.setVisibility(View.GONE);
                                tvNotation.setVisibility(View.VISIBLE);
                            }
                            HttpStatusDealition.errorCodeDealer(context, status,
                                    jsonObject);
                            }
                        break;
                    case 400:
                        // The lock is cleared for both tags; only a load-more ever sets it.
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
