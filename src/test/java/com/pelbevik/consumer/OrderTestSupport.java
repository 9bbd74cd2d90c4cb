package com.pelbevik.consumer;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevik.consumer.activity.MainActivity;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.DES3Utils;

import java.util.concurrent.Callable;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 购物车、下单、支付测试公用: 真实登录取令牌, 清空购物车, 按文字找控件。 */
public class OrderTestSupport {

	/** 从启动页到主界面(TestSupport.launch); 启动页偶尔把主界面打开两次, 多出的那次丢掉 */
	public static ActivityController<MainActivity> home() throws Exception {
		ActivityController<MainActivity> main = TestSupport.launch();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** 经 /user/login 登录, 把后台给的令牌存为 user_first_token */
	public static String login(String mobile, String password) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final JSONObject[] reply = new JSONObject[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reply[0] = (JSONObject) msg.obj;
			}
		};
		JSONObject params = new JSONObject().put("mobile", mobile).put("password", DES3Utils.encrypt(password)).put("source", "4");
		String body = new JSONObject().put("params", params).toString();
		HttpServer.doAsyncPost2("/user/login", app, new StringEntity(body, "utf-8"), handler, 0);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		String token = reply[0].getJSONObject("response").getString("userToken");
		new ZlineEditor(app).putExtra("user_first_token", token);
		return token;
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
		while (row.findViewById(id) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(id);
	}

	/** 让主线程跑一会儿(动画、延时加载) */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
}
