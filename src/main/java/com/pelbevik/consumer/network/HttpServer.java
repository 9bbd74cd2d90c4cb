/*
 * Sends HTTP POST requests to the shopping backend and turns its JSON replies into entity objects
 * and lists. The blocking calls doPost and doPayPost return the response body as text, while
 * doAsyncPost and doAsyncPost2 return at once and later post a Message to the caller's Handler:
 * what=200 with the JSONObject in obj, or what=400 with no obj, and arg1 always echoing the
 * caller's index. doAsyncPost2 also records each call's timing, network status and error through
 * UserInterfaceResponse, except for "/user/upLoadInter", whose reply only updates the upload flags
 * and queue in Global. The parse helpers mostly read one field under the top-level "response"
 * object and map it with Gson; they catch their own exceptions and fall back to null, an empty
 * list or a fixed default.
 */
package com.pelbevik.consumer.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.utils.UserInterfaceResponse;
import com.pelbevik.consumer.db.utils.ZlineInterfaceSqlite;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductMenuItem;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.ShopType;
import com.pelbevik.consumer.entity.TerminalUserAddressEntity;
import com.pelbevik.consumer.entity.UserUsedAddressEntity;
import com.pelbevik.consumer.jsonbean.BannerBean;
import com.pelbevik.consumer.jsonbean.BusinessBinsBean;
import com.pelbevik.consumer.jsonbean.DeliveryMethodBean;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.jsonbean.ShopCarBean;
import com.pelbevik.consumer.jsonbean.VoucherBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpServer {

	/**
	 * Read once when the class loads, from the "zline.baseUrl" system property or the default
	 * shown. doPost, doAsyncPost and doAsyncPost2 append relative paths to it, so
	 * "/user/upLoadInter" becomes baseUrl + "/user/upLoadInter".
	 */
	public static final String baseUrl = System.getProperty("zline.baseUrl", "http://api.shopping.example/ws/handset/v3");
	// 支付网关（handsetPay.do / payResultQuery.do）
	public static final String payUrl = System.getProperty("zline.payUrl", "https://pay.shop.example/pay");
	// 版本代码错误
	public static final int ERROR = -1;
	// 未初始化用户名和密码
	public static final int NULL_USERNAME_PASSWORD = -2;
	//用户名或手机号已被使用
	public static final int USED_USERNAME_MOBILE = -3;
	// 参数为空
	public static final int NULL_PARAM = -4;
	// 用户已存在（注册时用）;传入的试验码无效（激活时用）
	public static final int USER_EXISTS = -5;
	// 头部信息为空
	public static final int NOT_LOCATE = -6;
	// 头部客户端标志值无效
	public static final int CLIENT_FLAG = -7;
	// 版本号过低
	public static final int VERSION_LOW = -8;
	// 无数据
	public static final int DATA_NULL = -9;
	//未缓存用户
	public static final int NO_CACHE_USER = -10;

	
	//未携带门店id	
	public static final int NULL_SHOP_ID =-20;
	//未携带门店商品类型id	
	public static final int NULL_SHOP_PROD_TYPE_ID =-21;
	//未携带操作代码
	public static final int NULL_OP_CODE =-22;
	//购物车为空,无法呈送订单
	public static final int NULL_CART_ITEM =-23;
	//定单修改时旧密码错误
	public static final int ERROR_OLD_PASSWORD =-24;
	//不在门店开始营业时间内
	public static final int BEFORE_BEGIN_TIME =-25;
	//超出门店营业时间
	public static final int AFTER_END_TIME =-26;
	//超出墙裂时间,无法购买
	public static final int BEYOND_TIMES_LIMIT =-27;
	
	// 返回成功
	public static final int LSucceed = 1;
	// 返回不成功
	public static final int LFailed = 0;
	//设备型号
	public static String DEVICE_TYPE = Build.MODEL;
	
	/**
	 * Replaced on every doAsyncPost2 call and read later inside that call's callbacks to fetch the
	 * stored "user_first_token". Because it is static, a callback uses whichever editor the most
	 * recent call created.
	 */
	private static com.pelbevik.consumer.dao.ZlineEditor editor;
	
	private static SimpleDateFormat format = new SimpleDateFormat(
			"yy-MM-dd hh:mm:ss");
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Blocks the calling thread for up to the two 30-second timeouts. The body is returned only on
	 * HTTP 200; any other status gives null. Each call builds its own client and shuts it down in
	 * the finally block, so no connection outlives the call.
	 */
	public static String doPost(LinkedList<BasicNameValuePair> params,
			String url) throws Exception {

		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost;
		try {
			 httpPost = new HttpPost(baseUrl + url);
			 httpPost.addHeader("User-Agent", "Line0-android-V2.0.4");
			Log.v("njjhttp", "http://api.shopping.example/ws/handset/v3"+url);
			if (params != null) {
				Log.i("njjhttp", "param="+params);
				HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httpPost.setEntity(entity);
			}
			// The connect timeout and the socket read timeout are both 30000 ms, so a silent
			// server fails the call after 30 s instead of waiting without limit.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 30000);
			HttpResponse httpResp = httpClient.execute(httpPost);

			// A non-200 status leaves result null, the same value a network failure gives, so
			// callers see no difference between the two.
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
			}
			// The body has already been copied into the string, so aborting only releases the
			// request's connection.
			httpPost.abort();
		} catch (Exception e) {
			// a failed request yields whatever result was read so far
			return result;
		} finally {
			// Runs on success, on a non-200 status and on an exception, closing the connection
			// manager each time.
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	// ----------------------AYSN POST REQUEST--------------------------
	public static void doAsyncPost(final String url, RequestParams params,
			final Handler responseHandler, final int index) {
		// Sends params as a form body and returns at once. The outcome reaches responseHandler as
		// a Message, with what=200 and the JSONObject in obj, or what=400 with no obj. arg1
		// carries index so one handler can tell several requests apart.
		AsyncHttpClient client = new AsyncHttpClient();	
		// The client is cleared first, so the only headers sent are the three added here: the user
		// agent, the app version from Global.versionCode and platform "4".
		client.removeAllHeaders();
		client.addHeader("User-Agent", "Line0-android-V2.0.4");
		client.addHeader("version", String.valueOf(Global.versionCode));
		client.addHeader("platform","4");
		client.setTimeout(30000);
		// Zero retries means each failed request reaches a failure callback once, and the handler
		// gets exactly one message per outcome.
		client.setMaxRetriesAndTimeout(0, 30000);
		client.post(getAbsoluteUrl(url), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.i("hjqPost_async_start",
								"---------AsyncClient-start-------------");
						Log.d("hjqPost_async_start", "url =  " + url);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						
						Log.d("hjqPost_async_success", "url =  " + url);
						Log.d("hjqPost_async_success","params: " + params.toString());
						Log.d("hjqPost_async_success","result: " + response.toString());

						// The superclass is called before the message is built. The handler
						// receives the parsed JSONObject itself, not its text.
						super.onSuccess(statusCode, headers, response);
						Message msg = new Message();
						msg.what = 200;
						msg.arg1 = index;
						msg.obj = response;
						responseHandler.sendMessage(msg);
					}

					// Both failure overloads send the same 400 message, so callers get one failure
					// code whichever overload the library chooses for the error.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.d("hjqPost_async_fail", "url = " + url);
						Message msg = new Message();
						msg.what = 400;
						msg.arg1 = index;
						responseHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i("hjqPost_async_fail",
								"---------AsyncClient-FAILED-------------");
						Log.d("hjqPost_async_fail", "url = " + url);
						Log.d("hjqPost_async_fail", "params: "
								+ params.toString());
						throwable.printStackTrace();
						
						Message msg = new Message();
						msg.what = 400;
						msg.arg1 = index;
						responseHandler.sendMessage(msg);

					}

					@Override
					public void setRequestHeaders(Header[] requestHeaders) {
						super.setRequestHeaders(requestHeaders);
					}

					@Override
					public void onFinish() {
						Log.i("hjqPost_async_finish",
								"---------AsyncClient-finish-------------");
						Log.d("hjqPost_async_finish", "url = " + url);
						Log.d("hjqPost_async_finish",
								"params  =  " + params.toString());
						super.onFinish();
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
					}

					@Override
					public void onRetry(int retryNo) {
						super.onRetry(retryNo);
					}

				});

	}

	/**
	 * Posts entity as the request body with a JSON content type and reports through
	 * responseHandler in the same way as doAsyncPost. Every outcome except the upload endpoint is
	 * also stored as an interface record: the user token, path, start time, network status,
	 * elapsed ms, message and error code.
	 */
	public static void doAsyncPost2(final String url,final Context context, HttpEntity entity,
			final Handler responseHandler, final int index) {
		
		// Captured before the request is queued, so the elapsed time covers waiting as well as the
		// network. For example, a start at 1000 ms and a callback at 1350 ms give a usedTime of
		// "350".
		final long requestBeforeTime = System.currentTimeMillis();
		// Must be set before the request goes out, because every callback reads the token through
		// this static field.
		editor = new com.pelbevik.consumer.dao.ZlineEditor(context);

		AsyncHttpClient client = new AsyncHttpClient();
		client.removeAllHeaders();
		client.addHeader("User-Agent", "Line0-android-V2.0.4");
		client.addHeader("version", String.valueOf(Global.versionCode));
		client.addHeader("platform","4");
		client.addHeader("charset","UTF-8");
		client.setTimeout(30000);
		client.setMaxRetriesAndTimeout(0, 30000);

		// The content type is given here because the entity carries no type of its own. The body
		// is therefore declared as UTF-8 JSON.
		client.post(context, getAbsoluteUrl(url), entity,
				"application/json; charset=UTF-8", new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.i("hjqPost",
								"---------AsyncClient-start-------------");
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("hjqPost", "statusCode onsuccess "+statusCode);
						Log.i("hjqPost_success",
								"---------AsyncClient-Success------------");
						Log.d("hjqPost_async_success", "url =  " + url);
						Log.d("hjqPost_async_success",
								 "result: " + response.toString());

						super.onSuccess(statusCode, headers, response);
						
						// The interface-record upload is handled apart from other calls. Both
						// outcomes reset Global.isUpLoading, and no Message is ever sent, so a
						// handler passed with this path hears nothing back.
						if (url.equals("/user/upLoadInter")) {
							try {
						        Log.d("UserInterfaceResponse", "response-----> "+response);
						        JSONObject js= response.getJSONObject("response");
								int errorCode = js.getInt("errorCode");

								// An errorCode of 1 means success, matching LSucceed. Any other
								// code counts as a failed upload.
								if (errorCode == 1) {

									Global.isUpLoading = false;
									
									// Stored records are deleted only after the server confirms it
									// received them. On failure only the in-memory queue
									// Global.interfaceDatasToLoad is cleared, and the stored rows
									// stay.
									new ZlineInterfaceSqlite(context).deleteInterfaceInfos();

									Log.d("UserInterfaceResponse",
											"upload success ");

								} else {

									Global.isUpLoading = false;

									Global.interfaceDatasToLoad.clear();
									
									Log.d("UserInterfaceResponse", "upload failed");
									
								    }

							} catch (Exception e1) {
								e1.printStackTrace();
							     }						
							   }
						
						else{

						// These re-parse the response text. When "response.msg" or
						// "response.errorCode" is missing, they return null and -1.
						String errorMessage = getErrorMsg(response.toString());
						int errorCode = getErrorCode(response.toString());

						// Falls back to "" when no token has been saved, so the record is still
						// written.
						String mobile = editor.getExtra(
								"user_first_token", "");

						long requestAfterTime = System.currentTimeMillis();
						String usedTime = String.valueOf(requestAfterTime
								- requestBeforeTime);

						// A new formatter is built per callback because SimpleDateFormat is not
						// thread-safe. The pattern is 24-hour, for example "2020-01-02 15:04:05".
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");

						String requestTime = formatter.format(new Date(
								requestBeforeTime));

						// The network status is sampled when the callback runs, not when the
						// request was sent.
						NetWork netWork = new NetWork(context);

						// Exactly one record is written per non-upload success, and it is written
						// before the caller is notified.
						UserInterfaceResponse.getUseInterfaceInfoBean(mobile,
								url, requestTime, netWork.getNetStatus(),
								Integer.valueOf(usedTime), errorMessage,
								errorCode,context);

						
						Message msg = new Message();
						msg.what = 200;
						msg.arg1 = index;
						msg.obj = response;
						responseHandler.sendMessage(msg);

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Log.e("hjqPost", "1-onFailure--statusCode "+statusCode);
						Log.e("hjqPost", "1-onFailure--responseString "+responseString);
						Log.e("hjqPost", "1-onFailure--throwInfo1 "+throwable.getMessage());
						Log.e("hjqPost", "1-onFailure--throwInfo2 "+throwable.toString());
						Log.i("hjqPost",
								"1-onFailure---------AsyncClient-FAILED-------------");
						
						
						
						// A failed upload clears only the in-memory queue and resets the flag. No
						// record is written for the upload call itself, and no message is sent.
						if (url.equals("/user/upLoadInter")) {
							
							Log.d("UserInterfaceResponse", "upload failed");

							Global.isUpLoading = false;

							Global.interfaceDatasToLoad.clear();
							
						} else{
						
						// The exception text is used as the message and cut to at most 80
						// characters. A 120-character message keeps its first 80.
						String errorMessage = throwable.toString();
						
						if (errorMessage.length()>80){
							
							errorMessage = errorMessage.substring(0, 80);
						}
					
						// The raw HTTP status becomes the stored error code, for example 404 is
						// stored as 404.
						int errorCode = statusCode;

						String mobile = editor.getExtra(
								"user_first_token", "");

						long requestAfterTime = System.currentTimeMillis();

						String usedTime = String.valueOf(requestAfterTime
								- requestBeforeTime);

						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");

						String requestTime = formatter.format(new Date(
								requestBeforeTime));
						
						NetWork netWork = new NetWork(context);
			
						UserInterfaceResponse.getUseInterfaceInfoBean(mobile,
								url, requestTime, netWork.getNetStatus(),
								Integer.valueOf(usedTime), errorMessage,
								errorCode,context);
						
						throwable.printStackTrace();

						Message msg = new Message();
						msg.what = 400;
						msg.arg1 = index;
						Log.e("hjqPost", "1-onFailure 400 "+index+url);
						responseHandler.sendMessage(msg);
						
						
					}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e("hjqPost", "2-onFailure--statusCode "+statusCode);
						Log.e("hjqPost", "2-onFailure--throwInfo1 "+throwable.getMessage());
						Log.e("hjqPost", "2-onFailure--throwInfo2 "+throwable.toString());
						
						// Handled the same way as the upload branch of the other failure overload.
						if (url.equals("/user/upLoadInter")) {
							
							Log.d("UserInterfaceResponse", "upload failed");

							Global.isUpLoading = false;

							Global.interfaceDatasToLoad.clear();
							
							
						} else{
						
						// The exception text is cut to at most 80 characters, as in the other
						// overload.
						String errorMessage = throwable.toString();
						
						if (errorMessage.length()>80){
							
							errorMessage = errorMessage.substring(0, 80);
						}
					
						// The HTTP status becomes the stored error code, for example 500 is stored
						// as 500. Zero is remapped in the next step.
						int errorCode = statusCode;
						
						// no HTTP status (e.g. connection failure) is recorded as 700
						if (errorCode ==0){
							
							errorCode=700;
						}
						
						String mobile = editor.getExtra(
								"user_first_token", "");

						long requestAfterTime = System.currentTimeMillis();

						String usedTime = String.valueOf(requestAfterTime
								- requestBeforeTime);

						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");

						String requestTime = formatter.format(new Date(
								requestBeforeTime));
						
						NetWork netWork = new NetWork(context);
			
						// This is the same record as on success, but the message is the exception
						// text and the code is the status or 700.
						UserInterfaceResponse.getUseInterfaceInfoBean(mobile,
								url, requestTime, netWork.getNetStatus(),
								Integer.valueOf(usedTime), errorMessage,
								errorCode,context);
						
						throwable.printStackTrace();

						// As in doAsyncPost, a 400 message carries no obj, so handlers must not
						// read msg.obj when what is 400.
						Message msg = new Message();
						msg.what = 400;
						msg.arg1 = index;
						Log.e("hjqPost", "2-onFailure400 "+index+url);
						responseHandler.sendMessage(msg);
						
						
					}

					}

					@Override
					public void setRequestHeaders(Header[] requestHeaders) {
						super.setRequestHeaders(requestHeaders);
					}

					@Override
					public void onFinish() {
						Log.i("hjqPost",
								"---------AsyncClient-finish-------------");
						Log.d("hjqPost_async_finish", "url = " + url);
						super.onFinish();
					}

					// The cancel, progress and retry callbacks only log. With retries set to 0, no
					// retry is expected.
					@Override
					public void onCancel() {
						super.onCancel();
						Log.i("hjqPost",
								"---------AsyncClient-onCancel-------------");
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						Log.i("hjqPost",
								"---------AsyncClient-onProgress-------------");
					}

					@Override
					public void onRetry(int retryNo) {
						super.onRetry(retryNo);
						Log.i("hjqPost",
								"---------AsyncClient-onRetry-------------");
					}

				});

	}
	
	
	/**
	 * url is used exactly as given, with no baseUrl prefix. Both timeouts are 100000 ms. Unlike
	 * doPost, this method has no catch, so request failures reach the caller after the client is
	 * shut down. A non-200 status is logged and returns null.
	 */
	public static String doPayPost(LinkedList<BasicNameValuePair> params,
			String url) throws Exception {

		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost;
		 httpPost = new HttpPost(url);
		if (params != null) {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
		}
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 100000);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 100000);
		try {
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
			} else {
				Log.i("HttpPost", "HttpPost方式请求失败");
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	

	/**
	 * Plain concatenation with no separator added, so relative paths need their own leading "/".
	 * For example, "user" would give "...v3user".
	 */
	public static String getAbsoluteUrl(String relativeUrl) {
		return baseUrl + relativeUrl;
	}

	// ---------获取门店列表-------------
	public static ArrayList<Shop> getShopData(String jsondata) {

		// Stays null when the body, "response" or "shopList" fails to parse, so callers must check
		// for null before iterating.
		ArrayList<Shop> shopList = null;
		try {
			JSONObject json = new JSONObject(jsondata);
			JSONObject jsonobj = json.getJSONObject("response");
			JSONArray jsonArray = jsonobj.getJSONArray("shopList");
			shopList = new Gson().fromJson(jsonArray.toString(),
					new TypeToken<ArrayList<Shop>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shopList;

	}

	// --------获取门店信息--------------
	public static Shop getShop(String jsondata) {

		// Returns null when "response.shop" is missing or unparsable.
		Shop shop = null;
		try {
			JSONObject json = new JSONObject(jsondata);
			JSONObject jsonobj = json.getJSONObject("response");
			JSONObject jsonArray = jsonobj.getJSONObject("shop");
			shop = new Gson().fromJson(jsonArray.toString(),
					new TypeToken<Shop>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shop;
	}

	// 获取门店类型列表
	public static ArrayList<ShopType> getShopTypes(String jsondata) {
		// Starts as an empty list, so a parse failure still returns a usable empty list.
		ArrayList<ShopType> shopTypes = new ArrayList<ShopType>();

		try {
			JSONObject json = new JSONObject(jsondata);
			JSONObject jsonobj = json.getJSONObject("response");
			String shopTypeList = jsonobj.getString("shopTypeList");
			shopTypes = new Gson().fromJson(shopTypeList,
					new TypeToken<ArrayList<ShopType>>() {
					}.getType());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return shopTypes;
	}

	// --- 获得门店特价或推荐列表 ------
	public static ArrayList<Product> getRecomendProductData(String result) {

		Gson gson = new Gson();
		ArrayList<Product> products = new ArrayList<Product>();
		try {
			JSONObject json = new JSONObject(result);
			JSONObject response = json.getJSONObject("response");
			// Reads the array under "tuijianProdList". Any failure leaves the empty list.
			JSONArray prodLists = response.getJSONArray("tuijianProdList");
			products = gson.fromJson(prodLists.toString(),
					new TypeToken<ArrayList<Product>>() {
					}.getType());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return products;

	}

	// ---------获得某特定类型的商品列表-------
	public static ArrayList<Product> getMenuTypedProductData(String result,
			String menuId) {
		// "productMap" is an object keyed by menu id. For example, menuId "12" reads
		// productMap["12"]. A missing key throws JSONException and leaves the empty list.
		Gson gson = new Gson();
		ArrayList<Product> products = new ArrayList<Product>();
		try {
			JSONObject json = new JSONObject(result);
			JSONObject response = json.getJSONObject("response");
			JSONObject prodObj = response.getJSONObject("productMap");
			products = gson.fromJson(prodObj.getString(menuId),
					new TypeToken<ArrayList<Product>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return products;
	}

	// ---------获取商品类型列表------------
	public static ArrayList<ProductMenuItem> getProductMenus(String json) {
		// Only JSONException and JsonSyntaxException are caught here. Any other runtime exception
		// reaches the caller.
		Gson gson = new Gson();
		ArrayList<ProductMenuItem> menus = new ArrayList<ProductMenuItem>();
		try {
			JSONObject jobj = new JSONObject(json);
			jobj = jobj.getJSONObject("response");
			String shopProdTypeList = jobj.getString("shopProdTypeList");
			menus = gson.fromJson(shopProdTypeList,
					new TypeToken<ArrayList<ProductMenuItem>>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return menus;
	}

	/**
	 * Converts each UserUsedAddressEntity into a TerminalUserAddressEntity by copying eight
	 * fields: city, city id, detail and prefix address, latitude, longitude, receiver mobile and
	 * receiver name. If an entry fails partway through, the ones already converted stay in the
	 * returned list.
	 */
	public static ArrayList<TerminalUserAddressEntity> getUsedAddress(
			String json) {
		ArrayList<UserUsedAddressEntity> mUserUsedAddressEntities = new ArrayList<UserUsedAddressEntity>();
		ArrayList<TerminalUserAddressEntity> list = new ArrayList<TerminalUserAddressEntity>();

		try {
			mUserUsedAddressEntities = new ArrayList<UserUsedAddressEntity>();
			JSONObject jsonObject = new JSONObject(json);

			String response = jsonObject.getString("response");
			String addressList = new JSONObject(response)
					.getString("addressList");

			mUserUsedAddressEntities = new Gson().fromJson(addressList,
					new TypeToken<ArrayList<UserUsedAddressEntity>>() {
					}.getType());

			for (UserUsedAddressEntity temp : mUserUsedAddressEntities) {
				TerminalUserAddressEntity address = new TerminalUserAddressEntity();
				address.setCity(temp.getCity());

				address.setCityId(temp.getCityId());
				address.setDetailAddr(temp.getDetailAddr());
				address.setPreAddr(temp.getPreAddr());

				address.setLatPoint(temp.getLatPoint());
				address.setLonPoint(temp.getLonPoint());
				address.setReceiverMobile(temp.getReceiverMobile());
				address.setReceiverName(temp.getReceiverName());
				list.add(address);

			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads "areaList" from the top level, not from "response". Each element adds one map, which
	 * stays empty when the element has no "lastURL". For example, [{"lastURL":"a","id":3},{}]
	 * gives [{lastURL=a, id=3}, {}]. A null res returns an empty list.
	 */
	public static List<Map<String, Object>> getAreaList(String res) {
		JSONTokener jsonParser = null;
		JSONObject person = null;
		List<Map<String, Object>> cityList = new ArrayList<Map<String, Object>>();

		try {
			if (res != null) {
				jsonParser = new JSONTokener(res);
				// The cast assumes the top-level value is an object. Only JSONException is caught,
				// so a ClassCastException from any other JSON value reaches the caller.
				person = (JSONObject) jsonParser.nextValue();
				if (person.has("areaList")) {
					JSONArray array = person.getJSONArray("areaList");
					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> cityMap = new HashMap<String, Object>();
						JSONObject cityObject = array.getJSONObject(i);
						if (cityObject.has("lastURL")) {
							cityMap.put("lastURL",
									cityObject.getString("lastURL"));
							cityMap.put("id", cityObject.getInt("id"));

						}
						cityList.add(cityMap);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cityList;
	}

	/**
	 * Reads a top-level "msg". Returns "" when the key is absent or the text is not a JSON object.
	 */
	public static String getFailedMsg(String data) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("msg")) {
				result = jsonObject.getString("msg");
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Returns 2 when the text is not JSON or has no "status". The value is turned into a string
	 * and then parsed, so 1 and "1" both give 1. A non-numeric status throws
	 * NumberFormatException, which is not caught.
	 */
	public static int getStatus(String result) {

		int json = 2;
		try {
			json = Integer
					.valueOf(String.valueOf(new JSONObject(result).get("status")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	
	/**
	 * The default of -1 equals ERROR, so a body that cannot be parsed looks the same as a server
	 * reply of -1.
	 */
	public static int getErrorCode(String result) {

		int error_code=-1;
		try {
			
			error_code = new JSONObject(result).getJSONObject("response").getInt("errorCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return error_code;
	}

	
	/**
	 * Returns null when "response.msg" is missing. doAsyncPost2 passes this value on into its
	 * interface records.
	 */
	public static String getErrorMsg(String result) {
		String msg = null;
		try {			
			msg = new JSONObject(result).getJSONObject("response").getString("msg");
			Log.e("hjqPost", "msg: "+msg);

		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return msg;
	}
	
	
	
	/**
	 * Returns null when "response.validateCode" is absent.
	 */
	public static String getValidateCode(String result) {
		String msg = null;
		try {			
			msg = new JSONObject(result).getJSONObject("response").getString("validateCode");

		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Only JSONException is caught, so a malformed "page" value that Gson rejects reaches the
	 * caller.
	 */
	public static Page getPage(String jsondata) {

		Page page = null;
		try {
			JSONObject json = new JSONObject(jsondata);
			JSONObject jsonobj = json.getJSONObject("response");
			String object = jsonobj.getString("page");
			page = new Gson().fromJson(object, new TypeToken<Page>() {
			}.getType());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return page;
	}

	/**
	 * Reads "response.userToken". Returns null on any JSON failure.
	 */
	public static String getFirstToken(String response) {
		String token = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject object = jsonObject.getJSONObject("response");
			token = object.getString("userToken");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return token;
	}

	// -------- 获取图片---------------------
	public static ArrayList<String> getImageURLs(String json) {
		// Reads "productImageUrl" from the top level, not from "response". Returns null on
		// failure.
		Gson gson = new Gson();
		ArrayList<String> results = null;

		try {
			JSONObject jobject = new JSONObject(json);
			results = gson.fromJson(jobject.getString("productImageUrl"),
					new TypeToken<ArrayList<String>>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}

	// 获取配送方式列表
	public static ArrayList<DeliveryMethodBean> getDeliveryMethods(String json) {

		// Reads "response.methods". Any failure leaves the empty list.
		Gson gson = new Gson();
		ArrayList<DeliveryMethodBean> temps = new ArrayList<DeliveryMethodBean>();
		try {

			JSONObject jobject = new JSONObject(json);
			JSONObject response = jobject.getJSONObject("response");

			temps = gson.fromJson(response.getString("methods"),
					new TypeToken<ArrayList<DeliveryMethodBean>>() {
					}.getType());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return temps;
	}

	// 获取移动端优惠券
	public static VoucherBean getVoucher(String json) {
		// Reads the single object "response.handsetVoucher". Returns null on failure.
		Gson gson = new Gson();
		VoucherBean voucher = null;
		try {
			JSONObject jobject = new JSONObject(json);
			JSONObject response = jobject.getJSONObject("response");

			voucher = gson.fromJson(response.getString("handsetVoucher"),
					new TypeToken<VoucherBean>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return voucher;
	}

	// 获取优惠券列表
	public static ArrayList<VoucherBean> getVouchers(String json) {
		// Reads "response.voucherList". Returns null, not an empty list, on failure.
		Gson gson = new Gson();
		ArrayList<VoucherBean> vouchers = null;
		try {
			JSONObject jobject = new JSONObject(json);
			JSONObject response = jobject.getJSONObject("response");

			vouchers = gson.fromJson(response.getString("voucherList"),
					new TypeToken<ArrayList<VoucherBean>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vouchers;
	}

	// 获取订单列表
	public static ArrayList<OrderBean> getOrders(String json) {
		// Reads "response.orderList". Any failure leaves the empty list.
		Gson gson = new Gson();
		ArrayList<OrderBean> orders = new ArrayList<OrderBean>();
		try {
			JSONObject jobject = new JSONObject(json);
			JSONObject response = jobject.getJSONObject("response");
			orders = gson.fromJson(response.getString("orderList"),
					new TypeToken<ArrayList<OrderBean>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return orders;
	}

	// 获取广告banner
	public static ArrayList<BannerBean> getBanners(String json) {

		// Reads "response.bannerList". Returns null on failure.
		Gson gson = new Gson();
		ArrayList<BannerBean> banners = null;
		try {
			JSONObject jobject = new JSONObject(json);
			JSONObject response = jobject.getJSONObject("response");

			banners = gson.fromJson(response.getString("bannerList"),
					new TypeToken<ArrayList<BannerBean>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return banners;
	}

	// 线下优惠信息
	public static BusinessBinsBean getBussBins(String jsondata) {
		// Maps the whole "response" object onto the bean rather than one field of it. Only
		// JSONException is caught.
		BusinessBinsBean binsBean = null;
		try {
			JSONObject json = new JSONObject(jsondata);
			String object = json.getString("response");

			binsBean = new Gson().fromJson(object,
					new TypeToken<BusinessBinsBean>() {
					}.getType());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return binsBean;
	}
	public static ArrayList<ShopCarBean> getShopCarBeans(String json) {
		// Reads "response.shopcar". Returns null on any failure.
		ArrayList<ShopCarBean> shopCarBeans = null;
		try {
			shopCarBeans = new Gson().fromJson(
					new JSONObject(json).getJSONObject("response").getString(
							"shopcar"), new TypeToken<ArrayList<ShopCarBean>>() {
					}.getType());
		} catch (Exception e) {

			e.printStackTrace();

		}

		return shopCarBeans;

	}
	private static String getCurrentTime() {

		java.util.Date date = new java.util.Date();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String timeString = formatter.format(date);

		return timeString;
	}
	
}
