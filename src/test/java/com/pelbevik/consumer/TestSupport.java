/*
 * Shared helpers for Robolectric tests of the app: launching through the splash screen, opening
 * the next started activity, simulating pull gestures, finding and clicking views by text, and
 * calling the backend directly. Network replies arrive from other threads and are posted to the
 * main looper, so idleUntil keeps running main-looper tasks until a condition holds or 20 seconds
 * pass. Call launch before next, since next reads the intent that the previous screen started.
 */
package com.pelbevik.consumer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.activity.MainActivity;
import com.pelbevik.consumer.application.FirstActivity;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.DES3Utils;
import com.pelbevik.consumer.utils.InsideAreaUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** 测试公用: 运行主线程消息直到条件成立, 从启动页进主界面, 登录, 清空购物车, 按文字找控件。 */
public class TestSupport {

	/** 运行主线程消息, 直到条件成立(网络回调来自其它线程)。 */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// The 20 s deadline is measured in wall time, because the replies come from real threads.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Advances the looper clock by 100 ms, running due and delayed messages, then sleeps
			// briefly so the background threads can progress.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** 像桌面图标那样启动: 启动页定位、取城市列表后打开主界面(首页)。 */
	public static ActivityController<MainActivity> launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 新的进程: 前一个测试的应用留在静态字段里的配置对象不再有效
		ReflectionHelpers.setStaticField(InsideAreaUtils.class, "editor", null);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
		// The splash screen is finished before its started intent is read.
		idleUntil(first::isFinishing);
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup();
	}

	/** 打开上一屏发出的下一个界面(显式或经 intent-filter 解析的隐式 Intent)。 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Resolving through the package manager also handles implicit intents matched by an
		// intent-filter.
		String name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
		return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup();
	}

	/** 手指在下拉刷新列表上下拉(up=false)或上拉(up=true)后松开。 */
	public static void pull(PullToRefreshListView list, boolean up) {
		// Before a pull-up, the list jumps to near its end so the gesture starts at the bottom; a
		// pull-down jumps to the top.
		list.getRefreshableView().setSelection(up ? list.getRefreshableView().getCount() - 2 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		// The gesture starts 10 px inside the top edge for a pull-down, or inside the bottom edge
		// for a pull-up.
		float x = list.getWidth() / 2f, y = up ? list.getHeight() - 10 : 10;
		// Small steps come first to pass the touch slop, then 80% of the height, repeated for the
		// UP; e.g. a height of 1000 moves 800 px.
		float[] moves = { 0, 30, 60, list.getHeight() * 0.8f, list.getHeight() * 0.8f };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < moves.length; i++) {
			// The first event is DOWN and the last is UP, with MOVE in between, each 50 ms apart.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y + (up ? -moves[i] : moves[i]), 0));
		}
		// Runs the work queued by the release.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点屏幕上显示该文字的控件(如对话框的按钮)。 */
	public static boolean clickText(View v, String text) {
		// Needs an exact text match on a shown TextView, and the first match in depth-first order
		// is clicked.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		// Views that are not ViewGroups skip the loop because of the instanceof check in its
		// condition.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** 可见的文字, 以 " | " 分隔。 */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Empty texts and hidden views are skipped; every entry starts with " | ", so the result
		// does too.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			sb.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** 经 /user/login 登录, 把后台给的令牌存为 user_first_token */
	public static String login(String mobile, String password) throws Exception {
		// The password goes through DES3Utils.encrypt before it is sent.
		JSONObject params = new JSONObject().put("mobile", mobile).put("password", DES3Utils.encrypt(password)).put("source", "4");
		// getJSONObject and getString throw if the reply has no response.userToken.
		String token = post("/user/login", params).getJSONObject("response").getString("userToken");
		new ZlineEditor(RuntimeEnvironment.getApplication()).putExtra("user_first_token", token);
		return token;
	}

	/** 像应用那样向后台发 {"params": params}, 等回答 */
	public static JSONObject post(String path, JSONObject params) throws Exception {
		// A one-element array lets the anonymous handler hand the reply back.
		final JSONObject[] reply = new JSONObject[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Any message on this handler is taken as the reply, whatever its what value.
				reply[0] = (JSONObject) msg.obj;
			}
		};
		String body = new JSONObject().put("params", params).toString();
		HttpServer.doAsyncPost2(path, RuntimeEnvironment.getApplication(), new StringEntity(body, "utf-8"), handler, 0);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	/** 购物车三张表清空(Dao 按库名缓存, 同一 JVM 的测试共用) */
	public static void clearCart(Context context) {
		Dao dao = Dao.create(context);
		dao.delete(Shop.class, null, null);
		dao.delete(Product.class, null, null);
		dao.delete(ProductAttr.class, null, null);
	}

	/** root 下看得见的、文字以 text 开头的控件(带图标的商品名后面有占位字符) */
	public static TextView find(View root, String text) {
		// Matches on a prefix, unlike clickText's exact match, and returns the first hit in
		// depth-first order.
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** 文字以 text 开头的控件所在那一行里 id 为 id 的控件(向上找到含该 id 的最近祖先) */
	public static View near(View root, String text, int id) {
		View row = find(root, text);
		assertNotNull("没有: " + text, row);
		// Walks up from the found text view until an ancestor contains a view with id, so some
		// ancestor must contain one.
		while (row.findViewById(id) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(id);
	}

	/** 让主线程跑一会儿(动画、延时加载) */
	public static void idle(long millis) {
		// Advances the main looper clock by millis and runs whatever became due, without waiting
		// in real time.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}
}
