/*
 * Runs HTTP POST requests on background executors and reports each request's progress through one
 * static Handler to an optional onResponseListener. Every request method queues REQUEST_PRE before
 * sending, then REQUEST_SUCCESS with the status code and body text, or REQUEST_FAILURE with the
 * caught exception. ResultInfo carries the url and listener from the worker thread to
 * handleMessage. postJson and postJsonWithSingleThread send the parameters as JSON and record
 * timing and outcome through ZlineStatUtils. post sends a URL-encoded form, and uploadImage sends
 * a multipart body on its own short-lived client. getBytes drains every response stream into
 * memory.
 */
package com.pelbevik.consumer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelbevik.consumer.constants.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ZlineNetRequestUtils {

	private static final String TAG = ZlineNetRequestUtils.class
			.getSimpleName();

	private static final int REQUEST_PRE = 0;

	private static final int REQUEST_SUCCESS = 1;

	private static final int REQUEST_FAILURE = 2;

	/**
	 * Shared by postJson, post and uploadImage, so at most ten of their requests run at once and
	 * later ones wait in the executor's queue.
	 */
	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(10);

	/**
	 * Used only by postJsonWithSingleThread, so those requests run one at a time in submission
	 * order, apart from threadPool.
	 */
	private static ExecutorService ste = Executors.newSingleThreadExecutor();

	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that first
	 * initializes this class, and every listener callback runs on that thread. Each request posts
	 * its messages in order from one worker, so onPre arrives before that request's onSuccess or
	 * onFailure.
	 */
	private static Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			ResultInfo info = (ResultInfo) msg.obj;
			onResponseListener listener = info.listener;

			// A null listener is allowed; its messages are still sent but are dropped here.
			if (listener != null) {
				switch (msg.what) {
				case REQUEST_PRE:
					listener.onPre(info);
					break;
				case REQUEST_SUCCESS:
					listener.onSuccess(info);
					break;
				case REQUEST_FAILURE:
					listener.onFailure(info);
					break;

				default:
					break;
				}
			}
		};
	};

	/**
	 * Message payload: url and listener are set on every message, statusCode and result only on
	 * success, and e only on failure.
	 */
	public static class ResultInfo {
		public String url;
		public int statusCode;
		public String result;
		public Exception e;
		public onResponseListener listener;
	}

	public interface onResponseListener {

		public void onPre(ResultInfo info);

		public void onSuccess(ResultInfo info);

		public void onFailure(ResultInfo info);

	}

	public static void postJson(final Context context, final String url,
			final HashMap<String, String> paramMap,
			final onResponseListener listener) {
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				long starttime = System.currentTimeMillis();

				try {
					// Every entry is nested under one key, e.g. {a=1} is sent as
					// {"params":{"a":"1"}}. A null paramMap throws in this loop before
					// REQUEST_PRE, so the listener gets only onFailure.
					JSONObject finalJson = new JSONObject();
					JSONObject paramObject = new JSONObject();
					for (Map.Entry<String, String> e : paramMap.entrySet()) {
						paramObject.put(e.getKey(), e.getValue());
					}
					finalJson.put("params", paramObject);
					String jsonParams = finalJson.toString();
					L.d(TAG, "url--->" + url);
					L.d(TAG, "jsonParams--->" + jsonParams);

					ResultInfo resultInfo = new ResultInfo();
					resultInfo.url = url;
					resultInfo.listener = listener;
					handler.obtainMessage(REQUEST_PRE, resultInfo)
							.sendToTarget();

					// The client comes from ZlineHttpClientHelper and is not shut down here,
					// unlike the per-call client in uploadImage.
					HttpClient client = ZlineHttpClientHelper.getHttpClient();
					HttpPost httpPost = new HttpPost(url);
					httpPost.addHeader("User-Agent", "Line0-android-V2.0.4");
					httpPost.addHeader("Content-Type",
							"application/json; charset=UTF-8");
					httpPost.addHeader("version",
							String.valueOf(Global.versionCode));
					httpPost.addHeader("platform", "4");
					StringEntity entity = new StringEntity(
							finalJson.toString(), "utf-8");
					httpPost.setEntity(entity);

					HttpResponse response = client.execute(httpPost);
					long endtime = System.currentTimeMillis();
					L.d(TAG, "post请求耗时:" + (endtime - starttime));

					// Any status, including 4xx or 5xx, goes on to be reported as success, so the
					// listener must check statusCode itself.
					int statusCode = response.getStatusLine().getStatusCode();
					L.d(TAG, "statusCode:" + statusCode);

					InputStream is = response.getEntity().getContent();
					byte[] bytes = getBytes(is);
					// Decoded with the platform default charset, not the UTF-8 used for the
					// request body.
					String result = new String(bytes);

					L.d(TAG, url + "--->" + result);

					ResultInfo resultInfo1 = new ResultInfo();
					resultInfo1.url = url;
					resultInfo1.listener = listener;
					resultInfo1.statusCode = statusCode;
					resultInfo1.result = result;
					handler.obtainMessage(REQUEST_SUCCESS, resultInfo1)
							.sendToTarget();

					// Runs after the success message is queued, so recording stats does not hold
					// back the listener.
					ZlineStatUtils.addWhenSuccess(context, url, statusCode,
							result, starttime, endtime);

				} catch (Exception e) {
					// endtime marks when the exception was caught, so the elapsed time covers only
					// the steps that ran.
					long endtime = System.currentTimeMillis();
					L.d(TAG, "post请求耗时:" + (endtime - starttime));
					ResultInfo resultInfo = new ResultInfo();
					resultInfo.url = url;
					resultInfo.listener = listener;
					resultInfo.e = e;
					handler.obtainMessage(REQUEST_FAILURE, resultInfo)
							.sendToTarget();
					L.d(TAG, e.getClass().getSimpleName());
					e.printStackTrace();
					ZlineStatUtils.addWhenException(context, url, e, starttime,
							endtime);
				}
			}
		});
	}

	/**
	 * Same body, headers, callbacks and stats as postJson, but queued on the single-thread
	 * executor.
	 */
	public static void postJsonWithSingleThread(final Context context,
			final String url, final HashMap<String, String> paramMap,
			final onResponseListener listener) {
		ste.execute(new Runnable() {

			@Override
			public void run() {
				long starttime = System.currentTimeMillis();

				try {
					JSONObject finalJson = new JSONObject();
					JSONObject paramObject = new JSONObject();
					for (Map.Entry<String, String> e : paramMap.entrySet()) {
						paramObject.put(e.getKey(), e.getValue());
					}
					finalJson.put("params", paramObject);
					String jsonParams = finalJson.toString();
					L.d(TAG, "url--->" + url);
					L.d(TAG, "jsonParams--->" + jsonParams);

					ResultInfo resultInfo = new ResultInfo();
					resultInfo.url = url;
					resultInfo.listener = listener;
					handler.obtainMessage(REQUEST_PRE, resultInfo)
							.sendToTarget();

					HttpClient client = ZlineHttpClientHelper.getHttpClient();
					HttpPost httpPost = new HttpPost(url);
					httpPost.addHeader("User-Agent", "Line0-android-V2.0.4");
					httpPost.addHeader("Content-Type",
							"application/json; charset=UTF-8");
					httpPost.addHeader("version",
							String.valueOf(Global.versionCode));
					httpPost.addHeader("platform", "4");
					StringEntity entity = new StringEntity(
							finalJson.toString(), "utf-8");
					httpPost.setEntity(entity);

					HttpResponse response = client.execute(httpPost);
					long endtime = System.currentTimeMillis();
					L.d(TAG, "post请求耗时:" + (endtime - starttime));

					int statusCode = response.getStatusLine().getStatusCode();
					L.d(TAG, "statusCode:" + statusCode);

					InputStream is = response.getEntity().getContent();
					byte[] bytes = getBytes(is);
					String result = new String(bytes);

					L.d(TAG, url + "--->" + result);

					ResultInfo resultInfo1 = new ResultInfo();
					resultInfo1.url = url;
					resultInfo1.listener = listener;
					resultInfo1.statusCode = statusCode;
					resultInfo1.result = result;
					handler.obtainMessage(REQUEST_SUCCESS, resultInfo1)
							.sendToTarget();

					ZlineStatUtils.addWhenSuccess(context, url, statusCode,
							result, starttime, endtime);

				} catch (Exception e) {
					long endtime = System.currentTimeMillis();
					L.d(TAG, "post请求耗时:" + (endtime - starttime));
					ResultInfo resultInfo = new ResultInfo();
					resultInfo.url = url;
					resultInfo.listener = listener;
					resultInfo.e = e;
					handler.obtainMessage(REQUEST_FAILURE, resultInfo)
							.sendToTarget();
					L.d(TAG, e.getClass().getSimpleName());
					e.printStackTrace();
					ZlineStatUtils.addWhenException(context, url, e, starttime,
							endtime);
				}
			}
		});
	}

	/**
	 * Sends map as a UTF-8 application/x-www-form-urlencoded body, and a null map sends a POST
	 * with no body. Unlike postJson, it records no stats and sets no Content-Type header itself.
	 */
	public static void post(final String url,
			final HashMap<String, String> map, final onResponseListener listener) {
		threadPool.execute(new Runnable() {

			public void run() {
				try {
					ResultInfo resultInfo = new ResultInfo();
					resultInfo.url = url;
					resultInfo.listener = listener;
					handler.obtainMessage(REQUEST_PRE, resultInfo)
							.sendToTarget();

					// Timing starts after onPre is queued and is only logged.
					long starttime = System.currentTimeMillis();
					HttpClient client = ZlineHttpClientHelper.getHttpClient();
					HttpPost httpPost = new HttpPost(url);

					httpPost.addHeader("User-Agent", "Line0-android-V2.0.4");
					httpPost.addHeader("version",
							String.valueOf(Global.versionCode));
					httpPost.addHeader("platform", "4");

					if (map != null) {
						List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
						for (Map.Entry<String, String> e : map.entrySet()) {
							parameters.add(new BasicNameValuePair(e.getKey(), e
									.getValue()));
						}
						HttpEntity entity = new UrlEncodedFormEntity(
								parameters, "utf-8");
						httpPost.setEntity(entity);
					}
					HttpResponse response = client.execute(httpPost);

					long endtime = System.currentTimeMillis();
					L.d(TAG, "post请求耗时:" + (endtime - starttime));

					int statusCode = response.getStatusLine().getStatusCode();
					InputStream is = response.getEntity().getContent();
					byte[] bytes = getBytes(is);
					String result = new String(bytes);
					L.d(TAG, url + "--->" + result);

					ResultInfo resultInfo1 = new ResultInfo();
					resultInfo1.url = url;
					resultInfo1.listener = listener;
					resultInfo1.statusCode = statusCode;
					resultInfo1.result = result;
					handler.obtainMessage(REQUEST_SUCCESS, resultInfo1)
							.sendToTarget();

				} catch (Exception e) {
					ResultInfo resultInfo = new ResultInfo();
					resultInfo.url = url;
					resultInfo.listener = listener;
					resultInfo.e = e;
					handler.obtainMessage(REQUEST_FAILURE, resultInfo)
							.sendToTarget();
					L.d(TAG, e.getClass().getSimpleName());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the file at imagePath as the part named "image", plus each map entry as a UTF-8 text
	 * part.
	 */
	public static void uploadImage(final String imagePath, final String url,
			final HashMap<String, String> map,
			final onResponseListener listener) {

		threadPool.execute(new Runnable() {

			public void run() {

				HttpClient httpclient = null;
				try {
					ResultInfo resultInfo = new ResultInfo();
					resultInfo.url = url;
					resultInfo.listener = listener;
					handler.obtainMessage(REQUEST_PRE, resultInfo)
							.sendToTarget();

					long starttime = System.currentTimeMillis();
					// A new client for each upload, set to HTTP/1.1. The finally block shuts down
					// its connection manager after both success and failure.
					httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(
							"http.protocol.version", HttpVersion.HTTP_1_1);
					HttpPost post = new HttpPost(url);
					MultipartEntity multipartEntity = new MultipartEntity();

					File imageFile = new File(imagePath);
					ContentBody contentBody = new FileBody(imageFile);
					multipartEntity.addPart("image", contentBody);

					// A null map throws here after onPre, and the request ends in onFailure.
					for (Map.Entry<String, String> entry : map.entrySet()) {
						StringBody value = new StringBody(entry.getValue(),
								Charset.forName("UTF-8"));
						multipartEntity.addPart(entry.getKey(), value);
					}

					post.setEntity(multipartEntity);
					Log.d(TAG, "executing request " + post.getRequestLine());
					HttpResponse response = httpclient.execute(post);
					Log.d(TAG, "response.getStatusLine()--->"
							+ response.getStatusLine());

					long endtime = System.currentTimeMillis();
					L.d(TAG, "post请求耗时:" + (endtime - starttime));

					int statusCode = response.getStatusLine().getStatusCode();
					InputStream is = response.getEntity().getContent();
					byte[] bytes = getBytes(is);
					String result = new String(bytes);

					ResultInfo resultInfo1 = new ResultInfo();
					resultInfo1.url = url;
					resultInfo1.listener = listener;
					resultInfo1.statusCode = statusCode;
					resultInfo1.result = result;
					handler.obtainMessage(REQUEST_SUCCESS, resultInfo1)
							.sendToTarget();

				} catch (Exception e) {
					ResultInfo resultInfo = new ResultInfo();
					resultInfo.url = url;
					resultInfo.listener = listener;
					resultInfo.e = e;
					handler.obtainMessage(REQUEST_FAILURE, resultInfo)
							.sendToTarget();
					L.d(TAG, e.getClass().getSimpleName());
					e.printStackTrace();
				} finally {
					if (httpclient != null) {
						httpclient.getConnectionManager().shutdown();
					}
				}

			}
		});

	}

	/**
	 * Reads the stream in 1024-byte chunks until read returns -1, then closes it. For example, a
	 * 2500-byte body takes at least three reads, such as 1024, 1024 and 452, and an empty body
	 * yields an empty array.
	 */
	private static byte[] getBytes(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		baos.flush();
		return baos.toByteArray();
	}

}
