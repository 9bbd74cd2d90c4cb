/*
 * Records the outcome of each server API call as a TerminalInterfaceCensus row in the local
 * useinterfacetable table, then uploads the stored rows in batches of 20. getUseInterfaceInfoBean
 * saves a record and calls isNeedToUpload. Once more than 20 rows are stored and no upload is
 * running, isNeedToUpload fills the shared Global.interfaceDatasToLoad list and passes it to
 * doStuff, which serialises the batch to JSON and posts it through upLoadInterfaces. The
 * Global.isUpLoading flag stops a second batch from starting while one is in flight. The upload's
 * success and failure callbacks clear the flag through resetUpload, and after a confirmed success
 * isNeedToUpload runs again.
 */
package com.pelbevik.consumer.db.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.TerminalInterfaceCensus;
import com.pelbevik.consumer.network.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserInterfaceResponse {

    private final static int UPLOAD_INTERFACE = 1;
    /**
     * Assigned by doStuff to the context of the most recent upload.
     */
    private static Context context;
    /**
     * Holds the mobile number from the most recent record.
     */
    private static String phoneNum;

    /**
     * 调用对应接口后需处理的结果记录
     *
     * @param mobile      手机号
     * @param interName   接口名
     * @param requestTime 接口时间戳
     * @param networkType 网络类型
     * @param errorCode   错误码
     * @param errorMsg    接口错误信息
     * @param usedTime    请求接口耗费总时间
     * @param context
     */
    public static TerminalInterfaceCensus getUseInterfaceInfoBean(String mobile, String interName, String requestTime, String networkType, int usedTime, String errorMsg, int errorCode, Context context) {
        phoneNum = mobile;
        // Operating system, system version and device model come from the running device; the
        // other fields are copied from the arguments as given.
        TerminalInterfaceCensus terminal = new TerminalInterfaceCensus();
        terminal.setOperatingSystem("Android");
        terminal.setSystemVersions("" + Build.VERSION.RELEASE);
        terminal.setDeviceName("" + Build.MODEL);
        terminal.setInterfaceName(interName);
        terminal.setErrorCode(errorCode);
        terminal.setMobile(mobile);
        terminal.setErrorMsg(errorMsg);
        terminal.setRequestTime(requestTime);
        terminal.setUsedTime(usedTime);
        terminal.setNetworkType(networkType);
        // 保存接口数据
        new ZlineInterfaceSqlite(context).insertUseInterfaceInfo("useinterfacetable", terminal);

        // 查询本地数据库的数据若大于n条时，并且不在保存上传接口的过程中，则需要上传
        isNeedToUpload(context);
        return terminal;
    }

    /**
     * 判断是否需要上传数据
     *
     * @param context
     */
    public static synchronized void isNeedToUpload(Context context) {

        // Every stored record is loaded on each call, and the 20-row threshold below is checked
        // against this full list.
        List<TerminalInterfaceCensus> dataList = new ZlineInterfaceSqlite(context).queryUseInterfaceList("useinterfacetable");
        Log.e("UserInterfaceResponse", "========TerminalInterfaceCencus size " + dataList.size() + " Global.isUploading " + Global.isUpLoading);
        // More than 20 rows are needed, so exactly 20 stored rows do not start an upload. With 25
        // rows the loop collects the first 20 in query order, sends them and stops, leaving the
        // remaining 5 for a later call.
        if (dataList.size() > 20 && !Global.isUpLoading) {
            for (TerminalInterfaceCensus temp : dataList) {
                // 当集合为空时先初始化，加入一个数据
                if (Global.interfaceDatasToLoad == null) {
                    Global.interfaceDatasToLoad = new ArrayList<TerminalInterfaceCensus>();
                    Global.interfaceDatasToLoad.add(temp);
                    continue;
                }
                // 集合数据等于20条时调用接口
                Global.interfaceDatasToLoad.add(temp);
                if (Global.interfaceDatasToLoad.size() == 20) {
                    doStuff(Global.interfaceDatasToLoad, context);
                    Global.isUpLoading = true;
                    break;
                }
            }
        }
    }

    /**
     * Shares the class lock with isNeedToUpload, so clearing the batch and the flag cannot
     * interleave with a batch being built.
     */
    private static synchronized void resetUpload() {
        // The list object is kept and only emptied, so the next isNeedToUpload call refills it
        // from size 0 and skips the initialising branch.
        Global.interfaceDatasToLoad.clear();
        Global.isUpLoading = false;
    }

    /**
     * 上传接口信息
     *
     * @param list
     * @param context
     */
    private static void doStuff(List<TerminalInterfaceCensus> list, final Context context) {
        UserInterfaceResponse.context = context;
        // The request body has the form {"params":{"upList":[...]}}, with each record serialised
        // by Gson.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("upList", list);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("params", paramsMap);
        StringEntity entity = null;
        try {
            // If the entity cannot be built, the error is only printed and a null body is posted.
            entity = new StringEntity(new Gson().toJson(params), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("UserInterfaceResponse", "url = /user/upLoadInter");
        Log.d("UserInterfaceResponse", "params is " + new Gson().toJson(params));
        // Set before the request is even queued, so an isNeedToUpload call that arrives meanwhile
        // sees an upload in progress.
        Global.isUpLoading = true;
        // 统计也在网络线程里记录, 而 AsyncHttpClient 须在有 Looper 的线程上发请求: 那时交给主线程
        final HttpEntity body = entity;
        Runnable upload = new Runnable() {
            public void run() {
                upLoadInterfaces("/user/upLoadInter", context, body);
            }
        };
        if (Looper.myLooper() != null) {
            upload.run();
        } else {
            new Handler(Looper.getMainLooper()).post(upload);
        }
    }

    /**
     * method: server with http connection
     *
     * @param method
     * @param context
     * @param entity
     */
    public static void upLoadInterfaces(final String method, final Context context, final HttpEntity entity) {
        new ZlineEditor(context);
        AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.removeAllHeaders();
        // These headers are fixed for every upload; the version header takes Global.versionCode at
        // the time of the call.
        mAsyncHttpClient.addHeader("User-Agent", "Line0-android-V2.0.4");
        mAsyncHttpClient.addHeader("version", String.valueOf(Global.versionCode));
        mAsyncHttpClient.addHeader("platform", "4");
        mAsyncHttpClient.addHeader("charset", "UTF-8");
        // Requests time out after 30000 ms and are not retried, so after a failure the rows wait
        // for a later isNeedToUpload call.
        mAsyncHttpClient.setTimeout(30000);
        mAsyncHttpClient.setMaxRetriesAndTimeout(0, 30000);
        // HttpServer.getAbsoluteUrl turns the method path into the full address; the callbacks
        // compare the same path, so only the upload endpoint changes the batch state.
        mAsyncHttpClient.post(context, HttpServer.getAbsoluteUrl(method), entity, "application/json; charset=UTF-8",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Log.i("hjqPost", "---------AsyncClient-start-------------");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("hjqPost", "statusCode onsuccess " + statusCode);
                        Log.i("hjqPost_success", "---------AsyncClient-Success------------");
                        Log.d("hjqPost_async_success", "url =  " + method);
                        Log.d("hjqPost_async_success", "result: " + response.toString());
                        super.onSuccess(statusCode, headers, response);
                        if(method.equals("/user/upLoadInter")) {
                            try {
                                Log.d("UserInterfaceResponse", "response-----> " + response);
                                // The server reports success as response.errorCode equal to 1. Any
                                // other code, or a missing key that throws, resets the batch
                                // without the delete call, so the same rows are picked up in a
                                // later batch.
                                int isSuccess = response.getJSONObject("response").getInt("errorCode");
                                if(isSuccess == 1){
                                    // The flag is reset and the list cleared before the recursive
                                    // check, so isNeedToUpload can build and send the next batch
                                    // straight away.
                                    // 上传成功后删除数据库中的接口数据
                                    new ZlineInterfaceSqlite(context).deleteInterfaceInfos();
                                    Log.d("UserInterfaceResponse","upload success ");

                                    // 已上传的数据不再保留，以便下一批重新计数
                                    resetUpload();

                                    // 接口上传成功后再次检查是否需要上传接口信息
                                    isNeedToUpload(context);

                                }else {
                                    resetUpload();
                                    Log.d("UserInterfaceResponse","upload failed");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                resetUpload();
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwInfo1) {
                        super.onFailure(statusCode, headers, responseString, throwInfo1);
                        Log.e("hjqPost", "1-onFailure" + "--statusCode " + statusCode);
                        Log.e("hjqPost", "1-onFailure" + "--responseString " + responseString);
                        Log.e("hjqPost", "1-onFailure" + "--throwInfo1 " + throwInfo1.getMessage());
                        Log.e("hjqPost", "1-onFailure" + "--throwInfo2 " + throwInfo1.toString());
                        Log.i("hjqPost", "1-onFailure" + "---------AsyncClient-FAILED-------------");
                        // Failure callbacks only clear the batch; the stored rows stay in the
                        // table.
                        if(method.equals("/user/upLoadInter")){
                            Log.d("UserInterfaceResponse","upload failed");
                            resetUpload();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwInfo1, JSONObject errorResponse) {
                        // Called instead of the string variant when the error body parses as a
                        // JSON object; it resets the batch the same way.
                        super.onFailure(statusCode, headers, throwInfo1, errorResponse);
                        Log.e("hjqPost", "2-onFailure" + "--statusCode " + statusCode);
                        Log.e("hjqPost", "2-onFailure" + "--throwInfo1 " + throwInfo1.getMessage());
                        Log.e("hjqPost", "2-onFailure" + "--throwInfo2 " + throwInfo1.toString());
                        if(method.equals("/user/upLoadInter")){
                            Log.d("UserInterfaceResponse","upload failed");
                            resetUpload();
                        }
                    }

                    @Override
                    public void setRequestHeaders(Header[] requestHeaders) {
                        super.setRequestHeaders(requestHeaders);
                    }

                    @Override
                    public void onFinish() {
                        Log.i("hjqPost", "---------AsyncClient-finish-------------");
                        Log.d("hjqPost_async_finish", "url = " + method);
                        super.onFinish();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        Log.i("hjqPost", "---------AsyncClient-onCancel-------------");
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        Log.i("hjqPost", "---------AsyncClient-onProgress-------------");
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        super.onRetry(retryNo);
                        Log.i("hjqPost", "---------AsyncClient-onRetry-------------");
                    }
                }
        );
    }

}
