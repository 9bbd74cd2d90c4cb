/*
 * Shows a web page or an HTML fragment passed in the intent, and exposes two Java callbacks to the
 * page's JavaScript through JavascriptBridge. onCreate sets up the WebView and then calls load();
 * onNewIntent replaces the stored intent and calls load() again. onPageStarted records the host of
 * the page being loaded, and the user-info callback reads it to decide whether to add the user
 * token.
 */
package com.pelbevik.consumer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.JavascriptBridge;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.PackAgeInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {

	private WebView webView = null;
	private Intent intent;
	private String url;
	private String htmlData;
	/**
	 * Written as each page starts loading and read inside a bridge callback; being volatile, each
	 * read sees the latest written host.
	 */
	private volatile String pageHost;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_webview);		
		webView = (WebView) findViewById(R.id.activity_html_webview);
		WebSettings webSettings = webView.getSettings();
		webView.setWebChromeClient(new WebChromeClient());
        webSettings.setJavaScriptEnabled(true);
		intent = getIntent();
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("hjqPost", "webVView__"+url);
				// Only plain http links stay in this WebView. Every other scheme, https included,
				// is handed to an activity for the "zline.url.dealter" action, and returning true
				// marks the link as handled here.
				if(Uri.parse(url).getScheme().equals("http")) {
					view.loadUrl(url);
				} else {
					Intent intentT = new Intent();
					intentT.setAction("zline.url.dealter");
					intentT.setData(Uri.parse(url));
					startActivity(intentT);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageHost = Uri.parse(url).getHost();
			}
		});
		
		load();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		L.d("WebViewActivity", "onNewIntent");
		super.onNewIntent(intent);
		// 重用过后 intent值会发生变化 所以重置intent
		this.intent = intent;
		load();
	}
	
	private void load() {
		
		
		// An empty bundle stands in for missing extras, so the lookups then return null. The "url"
		// extra wins over the intent's data URI.
		Bundle bundles = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		url = bundles.getString("url", intent.getDataString());
		htmlData = bundles.getString("htmlData");
		JavascriptBridge jsb = new JavascriptBridge(webView);
		jsb.addJavaMethod("requestDeviceInforCallback", new JavascriptBridge.Function() {
			
			@Override
			public Object execute(JSONObject params) {
				try {
					// Adds device fields to the JSON the page sent and returns that JSON as a
					// string.
					params.put("source", 4);
					params.put("versionCode", PackAgeInfoUtils.getVersionCode(WebViewActivity.this));
					params.put("system", Build.VERSION.RELEASE);  
					params.put("platform", Build.MODEL);  
					params.put("wanLanType", PackAgeInfoUtils.checkNetworkInfo(WebViewActivity.this));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return params.toString();
			}
		});
		jsb.addJavaMethod("requestUserInforCallback",new JavascriptBridge.Function() {
			
			@Override
			public Object execute(JSONObject params) {
				ZlineEditor editor = new ZlineEditor(WebViewActivity.this);
				try {
					// 令牌只交给后台自己的网页
					if (Uri.parse(HttpServer.baseUrl).getHost().equals(pageHost)) {
						params.put("userToKen", editor.getExtra("user_first_token", ""));
					}
					params.put("userX", editor.getExtra("user_x", ""));
					params.put("userY", editor.getExtra("user_y", ""));
					params.put("city", editor.getExtra("city", ""));
					params.put("cityId", editor.getExtra("city_id", ""));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return params.toString();
			}
		});

		// A URL takes priority. htmlData is wrapped in an html element and loaded with an empty
		// base URL.
		if(url != null) {
			webView.loadUrl(url);
		} else if (htmlData != null) {
			webView.loadDataWithBaseURL("", "<html>" + htmlData + "</html>", "text/html", "utf-8", "");		
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning false keeps the options menu from being shown.
		return false;
	}
}
