/*
 * Shows the picture details of the product held in ProductDetailActivity.productFlag as a
 * generated HTML page in a WebView. onViewCreated finds the views and calls getProductImgURLS,
 * which posts the product id to the picture endpoint with myHandler for the reply. mHandler turns
 * the returned image URLs into one img tag per URL inside a fixed HTML page and loads that page
 * into the WebView.
 */
package com.pelbevik.consumer.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ProductDetailActivity;
import com.pelbevik.consumer.adapter.ProductPicAdapter;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPicFragment extends BaseFragment {

    private static final String TAG = "ProductPicFragment";
    private TextView mTitleTv;
    private ListView productPicLv;
    private ProductPicAdapter adapter;
    private Context context;

    /**
     * Obtained only on the first onCreateView, with a 100 by 100 image size.
     */
    private ImageFetcher mImageFetcher;

    private mHandler myHandler = new mHandler();

    /**
     * Replaced by the URL list of each successful reply.
     */
    private ArrayList<String> picList = new ArrayList<String>();

    private String productId;

    private WebView webview;
    /**
     * Holds the generated img tags; it is reset before each rebuild.
     */
    private String htmlStr = "";

    public static ProductPicFragment newInstance() {
        return new ProductPicFragment();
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
        View view = inflater.inflate(R.layout.product_pic_fragment, container, false);
        // The application context is kept for the request; the toast uses the activity instead.
        context = this.getActivity().getApplicationContext();
        // productFlag must already be set by ProductDetailActivity when this view is built.
        Product product = ProductDetailActivity.productFlag;
        this.productId = product.getProductId() + "";

        if (mImageFetcher == null) {
            mImageFetcher = ImageFetcher.getInstance(this.getActivity());
            mImageFetcher.setImageSize(100, 100);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        getProductImgURLS();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void initViews(View view) {
        webview = (WebView) view.findViewById(R.id.wb_webview);
        adapter = new ProductPicAdapter(this.getActivity());
    }

    /**
     * Handles message 200, whose obj is the parsed JSON reply, and message 400, which is shown as
     * a timeout toast.
     */
    class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the user has left finds no activity and no page to show.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 200:
                    JSONObject response = (JSONObject) msg.obj;
                    Log.e("pic", "response-->:" + response);
                    JSONObject getResponse;
                    try {
                        getResponse = response.getJSONObject("response");
                        // Only errorCode 1 is used. Other codes, and an empty productImageUrl
                        // array, leave the WebView as it was.
                        if (getResponse.getInt("errorCode") == 1) {
                            HashMap<String, String> mapMob = new HashMap<String, String>();
                            mapMob.put("view", "图文详情");
                            MobclickAgent.onEvent(ProductPicFragment.this.getActivity(), "V2_ProductDetail_expose", mapMob);
                            JSONArray jsonArray = getResponse.getJSONArray("productImageUrl");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                picList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<String>>() {
                                }.getType());
                                Log.e("TAG  pic", picList + "");

                                // Cleared first so a second reply does not append its tags to
                                // those of the first.
                                htmlStr = "";
                                for (int i = 0; i < picList.size(); i++) {
                                    String imageUrl = picList.get(i).toString();
                                    // htmlEncode escapes quotes, ampersands and angle brackets in
                                    // the URL so it cannot end the src attribute early. Two URLs
                                    // give two consecutive img tags.
                                    htmlStr += "<img src=\"" + TextUtils.htmlEncode(imageUrl) + "\"/>";
                                }

                                // The transparent background lets the views behind the page show
                                // through. The 50px top margin and the 100% width with 10px
                                // margins place each image at full width down the page.
                                String str = "<html><head>"
                                        + "<style>*{background-color:transparent;}"
                                        + " body{margin-top:50px;}"
                                        + "img{width:100%;margin:10px auto;}</style>"
                                        + "<title>加载图片</title>"
                                        + "</head>"
                                        + "<body>"
                                        + htmlStr
                                        + "</body>"
                                        + "</html>";

                                Log.e("htmlStr", "str-->:" + str);

                                WebSettings webSettings = webview.getSettings();
                                // Overview mode with a wide viewport fits the page width to the
                                // WebView, and an initial scale of 100 starts at 100%.
                                webSettings.setLoadWithOverviewMode(true);
                                webSettings.setUseWideViewPort(true);
                                webview.setInitialScale(100);
                                // The page is loaded from the string as UTF-8 HTML, with an empty
                                // base URL and an empty history URL.
                                webview.loadDataWithBaseURL("", str, "text/html", "utf-8", "");
                            }

                        }


                    } catch (Exception e) {
                        // A missing key or a non-JSON reply stops here without changing the
                        // WebView.
                        e.printStackTrace();
                    }


                    break;
                case 400:
                    Toast.makeText(ProductPicFragment.this.getActivity(), "网络连接超时", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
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
     * The request body is {"params":{"productId":...}}, serialised by Gson and sent as UTF-8. An
     * exception while building it is only logged, so no request is sent and the WebView stays
     * empty.
     */
    public void getProductImgURLS() {
        try {
            HashMap<String, String> childParam = new HashMap<String, String>();
            HashMap<String, HashMap<String, String>> requestParam = new HashMap<String, HashMap<String, String>>();
            childParam.put("productId", productId);
            requestParam.put("params", childParam);
            Log.d("product pic", " post param is: " + new Gson().toJson(requestParam));
            StringEntity entity = new StringEntity(new Gson().toJson(requestParam), "utf-8");
            HttpServer.doAsyncPost2("/shop/productdetailpicture", context, entity, myHandler, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
