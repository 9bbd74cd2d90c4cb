/*
 * Shows the paged user comments for the product held in ProductDetailActivity.productFlag.
 * onViewCreated shows the loading view, resets to page 1 and calls initData, which posts the
 * product id, the user's location and the page to the appraisal endpoint with myHandler for the
 * reply. mHandler parses each successful reply, appends its comments to commentsListAll and hands
 * that list to the adapter. It then chooses between the list and the empty view by the total
 * count. Scrolling to the bottom while idle requests the next page until toPage reaches the page
 * count from the last reply.
 */
package com.pelbevik.consumer.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ProductDetailActivity;
import com.pelbevik.consumer.adapter.CommentsAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.Comments;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.view.ZlineLoadingView;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCommentFragment extends BaseFragment {

    private static final String TAG = "ProductCommentFragment";
    private Context context;
    private TextView mTitleTv;
    private ListView commentsLv;
    private CommentsAdapter adapter;
    private TextView commentsAmountTv;
    /**
     * Holds only the comments of the latest reply, and each parse replaces it.
     */
    private LinkedList<Comments> commentsList = new LinkedList<Comments>();
    /**
     * Every comment loaded so far, across pages and in page order; this is the list the adapter
     * shows.
     */
    private LinkedList<Comments> commentsListAll = new LinkedList<Comments>();
    private RelativeLayout emptyRl, numsRl;
    private ZlineLoadingView loadingView;
    private int num = 1;

    private ZlineSqlite db;
    private String userY;
    private String userX;
    /**
     * Total comment count from the last reply with errorCode 1; it decides whether the empty view
     * shows.
     */
    private int commentsAmount;
    /**
     * Page count from the last good reply. It stays 0 until one arrives, so scrolling to the
     * bottom before then only shows the no-more toast.
     */
    private int commentsPage;
    private View divider;
    /**
     * Next page to request, counting from 1.
     */
    private int toPage = 1;
    private ZlineEditor editor;

    private String productId;
    private mHandler myHandler = new mHandler();

    public static ProductCommentFragment newInstance() {
        return new ProductCommentFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_comment_fragment, container, false);
        // The application context is kept for the request; toasts and the adapter use the activity
        // instead.
        context = this.getActivity().getApplicationContext();
        editor = new ZlineEditor(this.getActivity());
        db = new ZlineSqlite(this.getActivity());
        userY = editor.getExtra("user_y", "");
        userX = editor.getExtra("user_x", "");

        // productFlag must be set by ProductDetailActivity before this view is built, or the
        // product id cannot be read.
        Product product = ProductDetailActivity.productFlag;
        this.productId = product.getProductId() + "";


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        loadingStart();
        // A view made again starts from the first page, with no comments kept from before.
        toPage = 1;
        commentsListAll.clear();
        initData();

        commentsLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling has stopped (state 0, idle) with the last row visible.
                // Example: with commentsPage 3 and toPage 2, toPage becomes 3 and a request goes
                // out; at toPage 3 the no-more toast shows instead.
                if (scrollState == 0) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {// 到达底部
                        if (toPage < commentsPage) {
                            toPage++;
                            initData();
                        } else {
                            Toast.makeText(ProductCommentFragment.this.getActivity(), "已经没有更多！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void initViews(View view) {
        commentsLv = (ListView) view.findViewById(R.id.lv_comments);
        commentsAmountTv = (TextView) view.findViewById(R.id.tv_comment_nums);
        adapter = new CommentsAdapter(this.getActivity());
        commentsLv.setAdapter(adapter);
        loadingView = (ZlineLoadingView) view.findViewById(R.id.zldv_loading);
        emptyRl = (RelativeLayout) view.findViewById(R.id.rl_empty);
        numsRl = (RelativeLayout) view.findViewById(R.id.rl_nums);
        divider = view.findViewById(R.id.divider);
    }

    /**
     * Handles message 200, whose obj is the parsed JSON reply, and message 400, which is shown as
     * a network timeout toast.
     */
    class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 200:
                    JSONObject response = (JSONObject) msg.obj;
                    Log.e("comment", "response-->:" + response);
                    JSONObject getResponse;
                    try {
                        getResponse = response.getJSONObject("response");
                        // Only errorCode 1 is used. Any other code leaves the counts and the list
                        // unchanged and falls through to the visibility step below.
                        if (getResponse.getInt("errorCode") == 1) {
                            HashMap<String, String> mapMob = new HashMap<String, String>();
                            mapMob.put("view", "用户评论");
                            MobclickAgent.onEvent(ProductCommentFragment.this.getActivity(), "V2_ProductDetail_expose", mapMob);
                            commentsAmount = getResponse.getInt("totalRows");
                            // The count is shown in brackets, so 12 comments become "(12)".
                            commentsAmountTv.setText("(" + commentsAmount + ")");
                            commentsPage = getResponse.getInt("pageAmount");
                            JSONArray jsonArray = getResponse.getJSONArray("comments");
                            Log.e("comment", jsonArray.length() + "");
                            // An empty page shows the empty view at once, but the count check
                            // below may override it when commentsAmount is not 0.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                commentsList.clear();
                                // Gson builds a new LinkedList, so the clear above only empties
                                // the list being replaced.
                                commentsList = gson.fromJson(jsonArray.toString(), new TypeToken<LinkedList<Comments>>() {
                                }.getType());
                                // Appending keeps earlier pages, so each new page shows below the
                                // last and the adapter always gets the whole accumulated list.
                                commentsListAll.addAll(commentsList);
                                Log.d("comment", "commentsList-->:" + commentsList);
                                Log.d("comment", "commentsListAll-->:" + commentsListAll.size());
                                adapter.setData(commentsListAll);
                                adapter.notifyDataSetChanged();
                            } else {
                                emptyRl.setVisibility(View.VISIBLE);
                                commentsLv.setVisibility(View.GONE);
                            }

                        }


                    } catch (Exception e) {
                        // A missing key or a non-JSON reply ends parsing here, and the loading
                        // view is still closed below.
                        e.printStackTrace();
                    }

                    // loadingEnd always shows the list, so the count check right after is needed
                    // to hide it again when there are no comments.
                    loadingEnd();
                    // A count of zero hides the list, the count row and the divider and shows the
                    // empty view; any other count shows them and hides the empty view.
                    if (commentsAmount == 0) {
                        emptyRl.setVisibility(View.VISIBLE);
                        commentsLv.setVisibility(View.GONE);
                        numsRl.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    } else {
                        emptyRl.setVisibility(View.GONE);
                        commentsLv.setVisibility(View.VISIBLE);
                        numsRl.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                    }
                    break;
                case 400:
                    // Skipped once the fragment is no longer added, because the toast needs the
                    // activity.
                    if (isAdded()) {
                        loadingEnd();
                        Toast.makeText(ProductCommentFragment.this.getActivity(), "网络连接超时", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Hides the list behind the loading view until a reply arrives.
     */
    private void loadingStart() {
        loadingView.setVisibility(View.VISIBLE);
        commentsLv.setVisibility(View.GONE);
    }


    private void loadingEnd() {
        loadingView.setVisibility(View.GONE);
        commentsLv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * The request body is {"params":{productId,userX,userY,pageNum,pageRow}}, serialised by Gson
     * and sent as UTF-8. pageRow is fixed at 20 and pageNum comes from toPage. An exception while
     * building the body is only logged, so no request is sent and the loading view stays.
     */
    public void initData() {
        try {
            HashMap<String, String> childParam = new HashMap<String, String>();
            HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
            childParam.put("productId", productId);
            childParam.put("userX", userX);
            childParam.put("userY", userY);
            childParam.put("pageNum", String.valueOf(toPage));
            childParam.put("pageRow", "20");// 每页20条
            requestParam.put("params", childParam);
            Log.d("product comment", " post param is: " + new Gson().toJson(requestParam));
            StringEntity entity = new StringEntity(new Gson().toJson(requestParam), "utf-8");
            HttpServer.doAsyncPost2("/shop/productappraises", context, entity, myHandler, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
