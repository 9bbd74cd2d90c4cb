/*
 * Uploads one file plus text fields to a URL as a multipart HTTP/1.1 POST. It returns the response
 * body decoded as UTF-8 only when the status is exactly 200, otherwise null. Each call builds its
 * own client and shuts it down in a finally block, so connections are released even when execute
 * throws. Exceptions from execute reach the caller.
 */
package com.pelbevik.consumer.utils;

import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * 移动端图片上传服务器工具类
 */
public class ClientUploadUtils {
	private static final String TAG = ClientUploadUtils.class.getSimpleName();

	/**
	 * @功能描述 : 上传文件
	 * @param imagePath 文件路径
	 * @param requestURL 文件提交路径
	 * @param map 传递的参数
	 * @return 请求成功时返回服务器响应内容，否则返回null
	 */
	public static String uploadImage(String imagePath,
			String requestURL, HashMap<String, String> map) throws Exception {
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httpost = new HttpPost(requestURL);
		MultipartEntity entity = new MultipartEntity();
		File file = new File(imagePath);
		ContentBody cbFile = new FileBody(file);
		// The file always goes under the part name "image", ahead of the map's fields.
		entity.addPart("image", cbFile);
	
		// 封装其他上传的数据格式
		for (Map.Entry<String, String> entry : map.entrySet()) {
			StringBody strd = new StringBody(entry.getValue(),
					Charset.forName("UTF-8"));
			entity.addPart(entry.getKey(), strd);
		}
		httpost.setEntity(entity);
		Log.d(TAG, "executing request " + httpost.getRequestLine());
		try {
			HttpResponse response = httpclient.execute(httpost);
			Log.d(TAG, "response.getStatusLine()--->" + response.getStatusLine());
			// Any other status, including other 2xx codes, is only logged and leaves result null.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				result = EntityUtils.toString(resEntity, "utf-8");
				Log.d(TAG, "result--->" + result);
			} else {
				Log.d(TAG, "else--->" + response.getStatusLine().getStatusCode());
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

}
