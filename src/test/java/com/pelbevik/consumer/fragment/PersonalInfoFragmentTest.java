/*
 * Tests the Mine tab of MainActivity. The helper mineTab switches to the tab, and open, which
 * other tests also use, logs a user in, launches the app from the start screen, taps a row and
 * returns the intent that row started. The tests cover the logged-out redirects to LogInActivity,
 * the account data shown after logging in, a blank nickname that must not cause repeated detail
 * requests, and the customer-service and share rows while logged in.
 */
package com.pelbevik.consumer.fragment;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.TestSupport;
import com.pelbevik.consumer.activity.LogInActivity;
import com.pelbevik.consumer.activity.LogInActivityTest;
import com.pelbevik.consumer.activity.MainActivity;
import com.pelbevik.consumer.dao.ZlineEditor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** “我的”页: 未登录时提示并把各入口引向登录页; 登录后显示昵称、头像、地址和计数; 客服与分享。 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoFragmentTest {

	/** 主界面切到“我的”页 */
	public static MainActivity mineTab(MainActivity main) {
		// Idling after the click lets the tab's fragment build its views before callers look them
		// up.
		main.findViewById(R.id.rb_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** 以该用户登录, 从启动页进入主界面“我的”页, 点一行, 返回它打开的页面的 Intent */
	public static Intent open(String phone, int row) throws Exception {
		// Every login in this file uses the password 123456.
		LogInActivityTest.login(phone, "123456");
		MainActivity main = mineTab(TestSupport.launch().get());
		main.findViewById(row).performClick();
		// Returns null if the row started no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void loggedOutItAsksToLogInThenShowsTheAccount() throws Exception {
		final MainActivity main = mineTab(TestSupport.launch().get());
		final TextView name = (TextView) main.findViewById(R.id.tv_nick_name);
		assertEquals("亲,你还未登录!", name.getText().toString());
		// While logged out, the header background and each of these rows must lead to the login
		// screen; getNextStartedActivity also consumes the intent, so each check sees only its own
		// click.
		for (int row : new int[] { R.id.iv_person_info_bg, R.id.rl_my_order, R.id.rl_my_vouchers, R.id.rl_my_collection,
				R.id.rl_user_feedback }) {
			main.findViewById(row).performClick();
			assertEquals(LogInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		main.findViewById(R.id.iv_person_info_bg).performClick();
		// The header opens login for a result; the test completes the login on that intent and
		// then feeds a cancelled result back.
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertTrue(LogInActivityTest.login(login.intent, "13800000006", "123456").isFinishing());
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		final TextView vouchers = (TextView) main.findViewById(R.id.tv_my_vouchers);
		// Account data arrives asynchronously, so the test waits until the vouchers row is shown
		// and the nickname is the account's.
		idleUntil(() -> vouchers.isShown() && name.getText().toString().equals("老顾客"));
		assertEquals("11个进行中", ((TextView) main.findViewById(R.id.tv_my_order)).getText().toString());
		assertEquals("￥8.8", ((TextView) main.findViewById(R.id.tv_my_account)).getText().toString());
		assertEquals("1张可用", vouchers.getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.tv_address)).getText().toString().contains("中山路"));
		assertTrue(new ZlineEditor(main).getExtra("potrait_url", "").endsWith("/img/u6.png"));
		final ImageView portrait = (ImageView) main.findViewById(R.id.civ_portrait);
		// 头像由 Picasso 从后台取回, 替换默认图
		idleUntil(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.personal_photobg);
	}

	/** 昵称只有空格时只取一次详情, 不再反复请求 */
	@Test
	public void aBlankNicknameIsFetchedOnce() throws Exception {
		// The token returned here lets the test change the nickname on the backend directly.
		String token = TestSupport.login("13800000007", "123456");
		TestSupport.post("/user/changeDetail", new JSONObject().put("userToken", token).put("nickName", "  "));
		final MainActivity main = mineTab(TestSupport.launch().get());
		// The blank nickname cached in ZlineEditor shows that the details were fetched once.
		idleUntil(() -> "  ".equals(new ZlineEditor(main).getExtra("nick_name", "")));
		TestSupport.post("/user/changeDetail", new JSONObject().put("userToken", token).put("nickName", "小七"));
		// 一秒内若还在反复取详情, 就会取到新昵称
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			TestSupport.idle(100);
		}
		assertNotEquals("小七", ((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString());
	}

	@Test
	public void loggedInItOpensTheChatAndSharesThroughTheChooser() throws Exception {
		LogInActivityTest.login("13800000001", "123456");
		// MainActivity is built directly with Robolectric, without going through the start screen
		// used by TestSupport.launch.
		MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		main.findViewById(R.id.rl_user_feedback).performClick();
		// When logged in, customer service starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.rl_share_to_friends).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser carries the real share intent as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals("零号线最专业", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
