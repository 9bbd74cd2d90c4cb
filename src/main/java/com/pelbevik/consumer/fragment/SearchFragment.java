/*
 * Runs a search screen. Each non-empty edit of the input box posts the text to the shop search
 * endpoint and lists the returned shop names as suggestions, while an empty box shows hot-keyword
 * labels and the stored search history. onViewCreated finds the views, then loads the history and
 * the user's location and city, then attaches the listeners. onResume repeats the data load so
 * history and location stay current. Search replies arrive on myHandler, which fills keyShopDatas;
 * the suggestion click reads that list by position, so the two must stay in step. Picking a label,
 * a history row or the search button saves the keyword through ZlineSqlite and opens
 * SearchResultActivity with it under "keyWord".
 */
package com.pelbevik.consumer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.SearchResultActivity;
import com.pelbevik.consumer.activity.ShopProductListActivity;
import com.pelbevik.consumer.adapter.SearchAdapter;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.network.HttpStatusDealition;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.DensityUtil;
import com.pelbevik.consumer.utils.ViewUtils;
import com.pelbevik.consumer.view.ExpandbleListView;
import com.pelbevik.consumer.view.LinearAutoAddView;
import com.pelbevik.consumer.view.ZlineLabel;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements View.OnClickListener{
    private View mView;// 主View
    private Context context;
    private TextView tvSearch, tvClear;
    /**
     * Request tag passed to HttpServer.doAsyncPost2 and read back from msg.arg1, so myHandler can
     * tell search replies apart.
     */
    private final int SEARCH_INDEX = 1;// 搜索

    private EditText searchInputTv;

    private ZlineEditor editor;
    private String userX;
    private String userY;
    private String cityId;
    private ListView lvKeys;// 关键字联想
    private ExpandbleListView lvOldSearches;// 搜索历史
    private ScrollView svOldView;// 历史搜索
    private RelativeLayout rlNoHistory, rlHot;// 没有搜索纪录的默认提示和热门搜索

    private SearchAdapter keysAdapter, historyAdapter;

    private LinearAutoAddView autoAddView;
    /**
     * History keywords as read from the database; row positions in lvOldSearches index straight
     * into this list.
     */
    private ArrayList<String> myKeys;
    /**
     * Shops from the latest search reply; suggestion row n shows the name of element n, so tapping
     * row n opens that shop.
     */
    private ArrayList<Shop> keyShopDatas;
    private ZlineSqlite db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.search_fragment, null);

        // Held for later use by labels, toasts and intents built outside this method.
        context = getActivity();

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: componentInit must find the views before setMySearches (reached through
        // dataInit) changes their visibility, and listeners go on last.
        componentInit();
        dataInit();
        listenerInit();
    }

    private void componentInit() {
        searchInputTv = (EditText) mView.findViewById(R.id.edit_search);
        tvSearch = (TextView) mView.findViewById(R.id.tv_search);// 搜索
        rlHot = (RelativeLayout) mView.findViewById(R.id.rl_hot);// 热门标签
        // The hot labels start visible and are hidden only after a search returns shops.
        rlHot.setVisibility(View.VISIBLE);
        autoAddView = (LinearAutoAddView) mView.findViewById(R.id.auto_addview);// 热门标签容器

        addViewInit();

        lvOldSearches = (ExpandbleListView) mView
                .findViewById(R.id.rlv_myhistory);
        historyAdapter = new SearchAdapter(getActivity());
        lvOldSearches.setAdapter(historyAdapter);

        svOldView = (ScrollView) mView.findViewById(R.id.sv_olditems);
        tvClear = (TextView) mView.findViewById(R.id.tv_clear);

        lvKeys = (ListView) mView.findViewById(R.id.lv_keys);
        rlNoHistory = (RelativeLayout) mView.findViewById(R.id.rl_nohistory);
        keysAdapter = new SearchAdapter(getActivity());
        lvKeys.setAdapter(keysAdapter);
    }

    private void addViewInit() {
        ArrayList<String> keys = Global.getSearchKeys();

        // Clears earlier labels so that calling this again does not stack duplicates.
        autoAddView.removeAllViews();
        // 点击热门标签
        for (String temp : keys) {
            final ZlineLabel label = new ZlineLabel(context);
            label.setText(temp);
            label.setBackGroundResoure(R.drawable.label_bg_1);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            // Uses 10dp of padding on every side, converted to pixels for the screen density.
            label.setPadding(DensityUtil.dip2px(context, 10),
                    DensityUtil.dip2px(context, 10),
                    DensityUtil.dip2px(context, 10),
                    DensityUtil.dip2px(context, 10));

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 搜索页面_标签_用户行为统计
                    HashMap<String, String> map_ekv = new HashMap<String, String>();
                    map_ekv.put("type", "推荐标签");
                    MobclickAgent.onEvent(context, "V2_Tab2_click_search", map_ekv);
                    // The label text is saved before the results screen opens, so it is in the
                    // history list when onResume reloads it through dataInit.
                    db.insertSearchPoi(label.getText().toString());
                    Intent intent = new Intent(context,
                            SearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("keyWord", label.getText().toString());
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            autoAddView.addView(label);
        }
    }

    private void listenerInit() {
        tvSearch.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        
        lvKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 搜索页面_搜索结果_用户行为统计
                HashMap<String, String> map_ekv = new HashMap<String, String>();
                map_ekv.put("type", "关键字");
                MobclickAgent.onEvent(context, "V2_Tab2_click_search", map_ekv);
                
                // The typed text is stored in history, not the chosen shop name, and only when
                // Assert.stringAssert accepts it.
                if(searchInputTv.getText()!=null){
                    if (Assert.stringAssert(searchInputTv.getText().toString(),
                            null))
                        db.insertSearchPoi(searchInputTv.getText().toString());
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // The position maps straight onto keyShopDatas because setSearchedAdapter copies
                // the names in the same order.
                bundle.putSerializable("shop", keyShopDatas.get(position));

                intent.setClass(context, ShopProductListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        lvOldSearches.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // 搜索页面_历史记录_用户行为统计
                HashMap<String, String> map_ekv = new HashMap<String, String>();
                map_ekv.put("type", "历史记录");
                MobclickAgent.onEvent(context, "V2_Tab2_click_search", map_ekv);
                Intent intent = new Intent(context,
                        SearchResultActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes myKeys, the same list given to historyAdapter in
                // setMySearches.
                bundle.putString("keyWord", myKeys.get(position));
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        });

        searchInputTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Any edit that leaves text fires a new request; emptying the box returns to
                // history and hot labels without a request.
                if (str.length() > 0) {
                    doSearch(str);
                } else {
                    setSearchVisible(false);
                    rlHot.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchFragment"); // 统计页面
        // On return, stale suggestions are cleared and hidden, because onPause emptied the input
        // box.
        if (Assert.listAssert(keyShopDatas)) {
            keyShopDatas.clear();
            keysAdapter.notifyDataSetChanged();
            lvKeys.setVisibility(View.GONE);
        }
        rlHot.setVisibility(View.VISIBLE);

        // Recreates editor and db and reloads history, picking up keywords saved while another
        // screen was in front.
        dataInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchFragment");
        // Setting empty text fires afterTextChanged with an empty string, which switches the
        // screen back to the history view.
        if (Assert.stringAssert(searchInputTv.getText().toString(), null))
            searchInputTv.setText("");
    }

    private void dataInit() {
        editor = new ZlineEditor(getActivity());// 获取editor

        db = new ZlineSqlite(getActivity());

        setMySearches();

        // Location and city read here are sent with every doSearch request; each is "" when it was
        // never stored.
        userY = editor.getExtra("user_y", "");
        userX = editor.getExtra("user_x", "");
        cityId = editor.getExtra("city_id", "");
    }

    private void setMySearches() {
        myKeys = db.getSearchPois();

        if (!Assert.listAssert(myKeys)) {
            // set no history record page
            tvClear.setVisibility(View.GONE);
            rlNoHistory.setVisibility(View.VISIBLE);
            lvOldSearches.setVisibility(View.GONE);
        } else {
            // set old searched view
            svOldView.setVisibility(View.VISIBLE);
            tvClear.setVisibility(View.VISIBLE);
            rlNoHistory.setVisibility(View.GONE);
            lvOldSearches.setVisibility(View.VISIBLE);
            historyAdapter.setData(myKeys);
            historyAdapter.notifyDataSetChanged();

            // The height is recalculated after the data change, so the measurement uses the new
            // row count.
            ViewUtils.setListViewHeight(lvOldSearches);
        }
    }
    
    private void doSearch(String keyWord) {
        // HTTP PRE
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cityId", cityId);
        params.put("userX", userX);
        params.put("userY", userY);
        // Asks for page 1 with 7 rows per request.
        params.put("toPage", String.valueOf("1"));
        params.put("pageRows", String.valueOf(7));
        params.put("keyword", keyWord);

        // The fields are nested under a "params" key, so the body looks like
        // {"params":{"cityId":…,"keyword":…}}.
        HashMap<String, HashMap<String, String>> parentParams = new HashMap<String, HashMap<String, String>>();
        parentParams.put("params", params);

        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(parentParams), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("hjqPost","url is http://handset.example/ws/handset/v3/search/shop");
        Log.d("hjqPost","params is "+new Gson().toJson(parentParams));
        HttpServer.doAsyncPost2("/search/shop", context, entity,
                myHandler, SEARCH_INDEX);
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // what 200 carries the JSONObject reply and 400 gives a timeout toast; any other what
            // is ignored.
            case 200:
                JSONObject obj = (JSONObject) msg.obj;
                int serverCode = HttpServer.getErrorCode(obj.toString());
                // Only server code 1 is handled as success; any other code goes to
                // HttpStatusDealition.errorCodeDealer.
                if (serverCode == 1) {
                    switch (msg.arg1) {
                    case SEARCH_INDEX:
                        Page page = HttpServer.getPage(obj.toString());
                        // With pageAmount 0 the suggestions hide, history shows, and keyShopDatas
                        // keeps the shops from the previous reply.
                        if (page.pageAmount == 0) {
                            setSearchVisible(false);
                            Toast.makeText(context, "附近没有相匹配的店家信息",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        keyShopDatas = HttpServer.getShopData(obj
                                .toString());
                        setSearchedAdapter();
                        // The hot labels hide only when results arrive; an empty input box shows
                        // them again.
                        rlHot.setVisibility(View.GONE);
                        break;
                    }
                } else {
                   HttpStatusDealition.errorCodeDealer(context, serverCode, obj);
                }
                break;
            case 400:
                Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_search:
            // An empty box gives a prompt toast; otherwise the keyword is logged, saved and opened
            // in SearchResultActivity.
            if (!Assert.stringAssert(searchInputTv.getText().toString(), null)) {
                Toast.makeText(context, "请输入关键字", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // 搜索页面_搜索结果_用户行为统计
                HashMap<String, String> map_ekv = new HashMap<String, String>();
                map_ekv.put("type", "关键字");
                MobclickAgent.onEvent(context, "V2_Tab2_click_search", map_ekv);
                
                db.insertSearchPoi(searchInputTv
                        .getText().toString());
                Intent intent = new Intent(context,
                        SearchResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("keyWord", searchInputTv.getText()
                        .toString());
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
        case R.id.tv_clear:
            // Wipes the stored history and then rereads it, so setMySearches takes its no-history
            // branch.
            db.clearSearchPoi();

            setMySearches();

            break;
        }
    }

    /**
     * true shows the suggestions and hides the history scroll view; false does the reverse.
     */
    private void setSearchVisible(boolean visibility) {
        if (visibility) {
            lvKeys.setVisibility(View.VISIBLE);
            svOldView.setVisibility(View.GONE);
        } else {
            lvKeys.setVisibility(View.GONE);
            svOldView.setVisibility(View.VISIBLE);
        }
    }

    private void setSearchedAdapter() {
        // Names are copied in keyShopDatas order; when the list fails Assert.listAssert, the
        // adapter and visibility stay as they were.
        if (Assert.listAssert(keyShopDatas)) {
            ArrayList<String> keys = new ArrayList<String>();

            for (Shop temp : keyShopDatas) {
                keys.add(temp.getShopName());
            }

            keysAdapter.setData(keys);
            keysAdapter.notifyDataSetChanged();
            setSearchVisible(true);
        }
    }

    /**
     * Logs back-key presses.
     * @param keyCode
     * @param event
     * @return always true
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.d("GameFragmet事件", "OK");
        }
        // Returns true for every key code, the back key included. Being static, it is called
        // through the class, not through a fragment instance.
        return true;
    }
}
