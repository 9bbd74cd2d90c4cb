/*
 * Checks that each call through HttpServer.doAsyncPost2, whether it succeeds or fails, leaves a
 * statistics row, and that rows reach the backend's census in batches. The test resets the global
 * upload state, sends one call to an unknown path and twenty calls to /map/cityList, then polls
 * until all 21 replies have arrived, the census has grown by at least 20 and fewer than 21 rows
 * are left locally.
 */
package com.pelbevik.consumer.db.utils;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pelbevik.consumer.application.TestZlineAppllication;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.entity.TerminalInterfaceCensus;
import com.pelbevik.consumer.network.HttpServer;

import java.util.concurrent.Callable;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInterfaceResponseTest {

	/** 每次接口调用(成功或失败)记一条统计, 攒到 21 条时把前 20 条传给 /user/upLoadInter, 传完删掉 */
	@Test
	public void callStatisticsAreUploadedInBatchesOfTwenty() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final ZlineInterfaceSqlite table = new ZlineInterfaceSqlite(app);
		// The statistics table starts empty, so the 21 rows all come from the calls below.
		table.deleteUseInterfaceByDateList("useinterfacetable");
		// 程序刚启动时的初值(前面测试里的上传回调可能随那次的主线程队列一起丢掉)
		Global.isUpLoading = false;
		Global.interfaceDatasToLoad.clear();
		final JsonArray census = TestZlineAppllication.backend.census();
		final int before = census.size();
		// A one-element array lets the anonymous handler raise the count that the wait condition
		// reads.
		final int[] replies = { 0 };
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				replies[0]++;
			}
		};
		HttpServer.doAsyncPost2("/no/such/path", app, new StringEntity("{\"params\":{}}", "utf-8"), handler, 0);
		for (int i = 1; i <= 20; i++) {
			HttpServer.doAsyncPost2("/map/cityList", app, new StringEntity("{\"params\":{}}", "utf-8"), handler, i);
		}
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return replies[0] == 21 && census.size() >= before + 20 && table.getCount("useinterfacetable") < 21;
			}
		});
		// Which 20 rows get uploaded depends on timing, so the failing call must appear exactly
		// once in total: either in the census with error code 404 or still waiting in the local
		// table.
		int missing = 0;
		for (JsonElement e : census) {
			String name = e.getAsJsonObject().get("interfaceName").getAsString();
			missing += name.equals("/no/such/path") && e.getAsJsonObject().get("errorCode").getAsInt() == 404 ? 1 : 0;
		}
		for (TerminalInterfaceCensus left : table.queryUseInterfaceList("useinterfacetable")) {
			missing += left.getInterfaceName().equals("/no/such/path") ? 1 : 0;
		}
		assertEquals(1, missing);
		// The last uploaded record must carry the operating system name Android.
		assertEquals("Android", census.get(census.size() - 1).getAsJsonObject().get("operatingSystem").getAsString());
	}
}
