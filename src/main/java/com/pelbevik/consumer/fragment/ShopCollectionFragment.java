/*
 * Shows the user's favourite shops in a pull-to-refresh list, fetched page by page from
 * "/favourite/selectList". getCollectionList posts the page held in pageNum. A reply for page 1
 * replaces contents and later pages append to it, and showUi then switches between the list and
 * EmptyLayout. Pulling down resets pageNum to 1 and pulling up increments it; a failed load-more,
 * or a page past pageAmount, steps it back. Other code can force a reload by sending
 * NEED_UPDATE_DATA to the handler registered under TAG with HandlerManager.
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
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ShopProductListActivity;
import com.pelbevik.consumer.adapter.ShopCollectionAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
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
import com.pelbevik.consumer.view.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopCollectionFragment extends Fragment {
    public static final String TAG = ShopCollectionFragment.class.getSimpleName();
    
    private Context context;

    /**
     * 1-based page index sent as toPage; refresh, load-more and the handler reset all share it.
     */
    private int pageNum = 1;
    private int pageRows = 20;

    private PullToRefreshListView ptr_lv;
    private ZlineEditor editor;
    private String userToken;
    /**
     * The list is handed to the adapter once, then cleared and refilled in place, so
     * notifyDataSetChanged is enough to show updates.
     */
    private ArrayList<Shop> contents = new ArrayList<Shop>();
    private ShopCollectionAdapter adapter;
    private EmptyLayout empty_layout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        
        // Registering here lets NEED_UPDATE_DATA messages sent through HandlerManager under TAG
        // reach this fragment.
        HandlerManager.registerHandler(TAG, handler);
        
        View view = inflater.inflate(R.layout.fragment_shop_collection, null);
        ptr_lv = ViewFindUtils.find(view,R.id.ptr_lv);
        ptr_lv.setShowIndicator(false);
        // BOTH allows a pull from the start (refresh) and from the end (next page), which
        // setOnRefreshL handles.
        ptr_lv.setMode(PullToRefreshBase.Mode.BOTH);
        
        empty_layout = ViewFindUtils.find(view,R.id.empty_layout);
        empty_layout.setEmptyTipView(R.drawable.ic_empty_shop);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        editor = new ZlineEditor(context);
        // Every request carries this token, or "" when none is stored.
        userToken = editor.getExtra("user_first_token", "");
        // First load: false selects the full-screen loading state in onPre.
        getCollectionList(false);
    }
    
    private void getCollectionList(final boolean isPullToRefresh){
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userToken", userToken);
        paramMap.put("userX", editor.getExtra("user_x", ""));
        paramMap.put("userY", editor.getExtra("user_y", ""));
        paramMap.put("type", "0");
        paramMap.put("toPage", String.valueOf(pageNum));
        paramMap.put("pageRows", String.valueOf(pageRows));
        
        ZlineNetRequestUtils.postJson(context, HttpServer.baseUrl + "/favourite/selectList", paramMap, new ZlineNetRequestUtils.onResponseListener() {
            
            @Override
            public void onSuccess(ZlineNetRequestUtils.ResultInfo resultInfo) {
                L.d(TAG,"getCollectionList--->"+resultInfo.result);
                ShopCollectionJson json = ParserUtils.parse(resultInfo.result, ShopCollectionJson.class);
                if (json != null && json.response != null && json.response.handsetShopList != null) {
                    // Clearing comes before the overshoot check, so a pull-down refresh replaces
                    // the list instead of appending to it.
                    if(pageNum==1){
                        contents.clear();
                    }
                    Page page = json.response.page;
                    // Example: with pageAmount 3, pulling up on page 3 makes pageNum 4 > 3, so
                    // pageNum goes back to 3, nothing is added and a toast says the list is
                    // complete.
                    if (isPullToRefresh && pageNum > page.pageAmount) { // 上啦加载且页面大于返回的总页数
                        pageNum = page.pageAmount;
                        T.showShort(context, "以上是全部店铺收藏~");
                    } else{
                        contents.addAll(json.response.handsetShopList);
                    }
                }
                // Runs even when the reply fails to parse, so each success callback redraws and
                // stops the refresh indicator.
                showUi();
                ptr_lv.onRefreshComplete();
            }
            
            @Override
            public void onPre(ZlineNetRequestUtils.ResultInfo resultInfo) {
                // Only a non-pull load shows the full-screen loader and hides the list; pulls keep
                // the list on screen.
                if(!isPullToRefresh){
                    empty_layout.show();
                    empty_layout.showLoading();
                    ptr_lv.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onFailure(ZlineNetRequestUtils.ResultInfo resultInfo) {
                if(!isPullToRefresh){
                    empty_layout.hideLoading();
                    empty_layout.showEmptyTip("网络不给力,请检查网络状况~");
                } else {
                    T.showShort(context, "网络不给力,请检查网络状况~");
                    // A failed load-more steps pageNum back so that the next pull asks for the
                    // same page again; page 1 is never decremented.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    ptr_lv.onRefreshComplete();
                }
            }
        });
    }
    
    private void showUi(){
        if(contents.size()==0){
            empty_layout.show();
            empty_layout.hideLoading();
            empty_layout.showEmptyTip("您还未收藏过店铺");
        } else {
            empty_layout.hide();
        }
        
        // The list is visible only with at least one shop; the adapter is built once and reused
        // for later refreshes.
        ptr_lv.setVisibility(contents.size()>0?View.VISIBLE:View.GONE);
        if(adapter==null){
            adapter = new ShopCollectionAdapter(context, contents);
            ptr_lv.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        
        // Both listeners are set again on every showUi call, each replacing the previous one.
        setOnRefreshL();
        setOnItemClickL();
    }
    
    private void setOnItemClickL(){
        ptr_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position-1 because the pull-to-refresh list counts its header as row 0.
                Shop shop = contents.get(position-1);
                // An isOutOfSize of 0 gives a toast and nothing opens; any other value opens
                // ShopProductListActivity with the shop.
                if(shop.isOutOfSize == 0){
                    T.showShort(context, "该店铺不在服务区内");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("shop", shop);
                    intent.setClass(context, ShopProductListActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
    }
    
    private void setOnRefreshL(){
        ptr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-from-start reloads page 1 and pull-from-end asks for the next page; any
                // other mode does nothing.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    pageNum = 1;
                    getCollectionList(true);
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    pageNum++;
                    getCollectionList(true);
                }
            }
        });
    }
    
    /**
     * Message code for a forced reload: the handler resets to page 1 and reloads with the
     * full-screen loader.
     */
    public static final int NEED_UPDATE_DATA = 0x00;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NEED_UPDATE_DATA:
                pageNum = 1;
                getCollectionList(false);
                break;
            }
        };
    };
}
