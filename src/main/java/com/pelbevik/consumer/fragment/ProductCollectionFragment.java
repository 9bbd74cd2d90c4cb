/*
 * Shows the user's product favourites in a pull-to-refresh list, loaded page by page from the
 * favourite list endpoint with type 1. The first load and any NEED_UPDATE_DATA message reload from
 * page 1 behind a full-screen loading state. A pull-down resets to page 1 and a pull-up asks for
 * the next page. Each successful reply merges into contents, and showUi then chooses between the
 * empty tip and the list, binds the adapter and installs the refresh and item-click listeners.
 * pageNum and contents are shared by the request callbacks, the listeners and the handler.
 */
package com.pelbevik.consumer.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ProductDetailActivity;
import com.pelbevik.consumer.adapter.ProductCollectionAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.jsonbean.ShopCollectionJson;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.HandlerManager;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.ParserUtils;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils.ResultInfo;
import com.pelbevik.consumer.view.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductCollectionFragment extends Fragment {
    public static final String TAG = ProductCollectionFragment.class.getSimpleName();

    private Context context;
    private PullToRefreshListView ptr_lv;
    private ProductCollectionAdapter adapter;
    private EmptyLayout empty_layout;

    private ZlineEditor editor;
    /**
     * Page to request next, counting from 1; pull gestures move it, and a failed pull-up or one
     * past the last page moves it back.
     */
    private int pageNum = 1;
    private int pageRows = 20;
    /**
     * The adapter is built on this same list instance, so it is only cleared and refilled, never
     * replaced.
     */
    private ArrayList<Product> contents = new ArrayList<Product>();
    private String userToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Registered under TAG with HandlerManager, so a NEED_UPDATE_DATA message reaching this
        // handler can trigger a full reload.
        HandlerManager.registerHandler(TAG, handler);
        View view = inflater.inflate(R.layout.fragment_shop_collection, null);
        ptr_lv = ViewFindUtils.find(view, R.id.ptr_lv);
        ptr_lv.setShowIndicator(false);
        // BOTH lets the list be pulled from the start for a refresh and from the end for the next
        // page.
        ptr_lv.setMode(Mode.BOTH);
        empty_layout = ViewFindUtils.find(view, R.id.empty_layout);
        empty_layout.setEmptyTipView(R.drawable.ic_empty_shop);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on context set in onCreateView, which runs before this. editor must exist before
        // getCollectionList reads the location values from it.
        editor = new ZlineEditor(context);
        userToken = editor.getExtra("user_first_token", "");
        getCollectionList(false);
    }

    /**
     * isPullToRefresh chooses the feedback: false uses the full-screen loading and empty-tip
     * states, while true leaves them alone and reports through the list's refresh indicator and
     * toasts.
     */
    private void getCollectionList(final boolean isPullToRefresh) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userToken", userToken);
        paramMap.put("userX", editor.getExtra("user_x", ""));
        paramMap.put("userY", editor.getExtra("user_y", ""));
        paramMap.put("type", "1");// 1商品收藏
        paramMap.put("toPage", String.valueOf(pageNum));
        paramMap.put("pageRows", String.valueOf(pageRows));

        ZlineNetRequestUtils.postJson(context, HttpServer.baseUrl + "/favourite/selectList", paramMap, new ZlineNetRequestUtils.onResponseListener() {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                L.d(TAG, "getCollectionList--->" + resultInfo.result);
                ShopCollectionJson json = ParserUtils.parse(resultInfo.result, ShopCollectionJson.class);
                if (json != null && json.response != null) {
                    if (json.response.handsetProductList != null) {
                        // The first page replaces whatever was shown, so a pull-down or a reload
                        // does not duplicate items.
                        if (pageNum == 1) {
                            contents.clear();
                        }
                        // 判断是否还有更多商品
                        Page page = json.response.page;
                        // Loads that are not pulls always take the page, but a pull past the last
                        // page adds nothing. Example: with pageAmount 3 and pageNum 3, a pull-up
                        // makes pageNum 4; since 4 > 3, pageNum returns to 3 and the all-loaded
                        // toast shows.
                        if (!isPullToRefresh || pageNum <= page.pageAmount) {
                            contents.addAll(json.response.handsetProductList);
                        } else {
                            // 假如已经加载完了,则继续使用之前的页数
                            pageNum = page.pageAmount;
                            T.showShort(context, "以上是全部商品收藏~");
                        }
                    }
                }
                // Runs for any successful reply, even one that failed to parse, so the loading
                // state ends and the pull indicator is released.
                showUi();
                ptr_lv.onRefreshComplete();
            }

            @Override
            public void onPre(ResultInfo resultInfo) {
                // Only full-screen loads swap the list for the loading view; a pull keeps the list
                // visible under its own indicator.
                if (!isPullToRefresh) {
                    empty_layout.show();
                    empty_layout.showLoading();
                    ptr_lv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(ResultInfo resultInfo) {
                if (!isPullToRefresh) {
                    empty_layout.hideLoading();
                    empty_layout.showEmptyTip("网络不给力,请检查网络状况~");
                } else {
                    ptr_lv.onRefreshComplete();
                    // Undoes the pull-up increment so the next pull-up asks for the same page
                    // again. For example, pageNum 2 falls back to 1, and page 1 is never lowered.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    T.showShort(context, "网络不给力,请检查网络状况~");
                }
            }
        });
    }

    private void showUi() {
        // An empty contents shows the "no favourites" tip and hides the list; otherwise the list
        // is shown.
        if (contents.size() == 0) {
            empty_layout.show();
            empty_layout.hideLoading();
            empty_layout.showEmptyTip("您还未收藏过商品~");
        } else {
            empty_layout.hide();
        }

        ptr_lv.setVisibility(contents.size() > 0 ? View.VISIBLE : View.GONE);
        // The adapter is built once on contents and afterwards only notified of changes.
        if (adapter == null) {
            adapter = new ProductCollectionAdapter(context, contents);
            ptr_lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The listeners are attached here, so they exist only after a successful reply has reached
        // showUi. Each call installs fresh ones over the previous ones.
        setOnRefreshL();
        setOnItemClickL();
    }

    private void setOnItemClickL() {
        ptr_lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of contents indexes, so position 1 is contents[0].
                Product product = contents.get(position - 1);
                Shop shop = product.shop;
                // A product whose shop has isOutOfSize 0 does not open; a toast says the shop is
                // outside the service area instead.
                if (shop.isOutOfSize == 0) {
                    T.showShort(context, "该商品所在的店铺不在服务区内");
                    return;
                }

                Intent intent = new Intent(context, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                // Passes the whole product to ProductDetailActivity under the key "product", so
                // Product must stay Serializable.
                bundle.putSerializable("product", product);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    private void setOnRefreshL() {
        ptr_lv.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only the two pull directions act: a pull-down restarts at page 1, and a pull-up
                // asks for pageNum + 1.
                if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
                    pageNum = 1;
                    getCollectionList(true);
                } else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
                    pageNum++;
                    getCollectionList(true);
                }
            }
        });
    }

    public static final int NEED_UPDATE_DATA = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEED_UPDATE_DATA:
                    // Starts again from page 1, so the reply clears contents before refilling it.
                    pageNum = 1;
                    getCollectionList(false);
                    break;
                default:
                    break;
            }
        };
    };

}
