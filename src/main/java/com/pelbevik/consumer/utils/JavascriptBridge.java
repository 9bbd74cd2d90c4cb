/*
 * Lets page script call registered Java functions by name. call looks up the function, runs it on
 * the parsed JSON, and then posts a javascript: URL that calls the page function of the same name
 * with the result. Unknown names are ignored. A JSON parse error or an exception from the function
 * is printed, and no callback is made.
 */
package com.pelbevik.consumer.utils;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 网页调用本地方法: 页面执行 JavascriptBridge.call("方法名", "{json参数}"),
 * 本地方法执行后, 以其返回值调用页面中同名的js函数
 */
public class JavascriptBridge {
	private WebView webView;
	private HashMap<String, Function> functions = new HashMap<String, Function>();

	public interface Function {
		Object execute(JSONObject params);
	}

	@SuppressLint("AddJavascriptInterface")
	public JavascriptBridge(WebView webView) {
		this.webView = webView;
		webView.addJavascriptInterface(this, "JavascriptBridge");
	}

	public void addJavaMethod(String name, Function function) {
		// Registering a name a second time replaces the earlier function.
		functions.put(name, function);
	}

	@JavascriptInterface
	public void call(final String name, String params) {
		Function function = functions.get(name);
		if (function == null) {
			return;
		}
		try {
			final Object result = function.execute(new JSONObject(params));
			// call does not run on the WebView's UI thread, so loadUrl is posted to that thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					// The result is joined in through its toString, so a JSONObject arrives as an
					// object literal and a null arrives as null.
					webView.loadUrl("javascript:" + name + "(" + result + ")");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
