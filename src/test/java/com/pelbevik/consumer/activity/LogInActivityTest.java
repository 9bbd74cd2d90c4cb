/*
 * Tests the login screen and provides two login helpers used by other screen tests. The
 * three-argument login builds the screen from the given intent, types the credentials, clears old
 * toasts and waits for the reply toast, so callers can inspect both the screen and the toast. The
 * two-argument form requires the login to finish the screen and returns the token read back
 * through ZlineEditor. The tests cover a refused and an accepted password, and the SMS-code path
 * through NoAccountActivity, which also closes the login screen when it resumes.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.application.TestZlineAppllication;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 登录: 手机号加密码(错误密码由服务器拒绝), 短信验证码登录。 */
@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

	/** 打开登录页(intent 为前一页发出的), 输入手机号和密码点登录, 等到回复的提示。 */
	public static LogInActivity login(Intent intent, String phone, String password) throws Exception {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_userphone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		// Without the reset, a toast left over from an earlier step would end the wait at once.
		ShadowToast.reset();
		login.findViewById(R.id.tv_login).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		return login;
	}

	/** 以该用户登录, 返回存下的令牌(各页面测试用) */
	public static String login(String phone, String password) throws Exception {
		// A finished screen is the success signal, because a refused password leaves it open and
		// fails this assertion.
		assertTrue(login(new Intent(RuntimeEnvironment.getApplication(), LogInActivity.class), phone, password).isFinishing());
		return new ZlineEditor(RuntimeEnvironment.getApplication()).getExtra("user_first_token", null);
	}

	@Test
	public void passwordLoginStoresTheTokenAndAWrongPasswordIsRefused() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogInActivity.class);
		// The same intent is used for both attempts, and each call builds a new login screen from
		// it.
		assertFalse(login(intent, "13800000001", "654321").isFinishing());
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

		assertTrue(login(intent, "13800000001", "123456").isFinishing());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		ZlineEditor editor = new ZlineEditor(RuntimeEnvironment.getApplication());
		assertTrue(editor.getExtra("user_first_token", "").startsWith("1@"));
		assertEquals("13800000001", editor.getExtra("user_phone", null));
	}

	@Test
	public void smsCodeLoginClosesTheLoginScreenToo() throws Exception {
		ActivityController<LogInActivity> controller = Robolectric.buildActivity(LogInActivity.class).setup();
		LogInActivity login = controller.get();
		login.findViewById(R.id.tv_sms_login).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		final NoAccountActivity sms = Robolectric.buildActivity(NoAccountActivity.class, next).setup().get();
		// An empty phone and an empty code are caught on the device, so these toasts are read with
		// no wait.
		sms.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) sms.findViewById(R.id.et_userphone)).setText("13800000002");
		sms.findViewById(R.id.tv_login).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		sms.findViewById(R.id.tv_send).performClick();
		// It waits both for the backend to hold a code and for the send toast, so the code typed
		// next exists.
		idleUntil(() -> TestZlineAppllication.backend.lastCode("13800000002") != null && ShadowToast.getLatestToast() != null);
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());

		((EditText) sms.findViewById(R.id.et_code)).setText(TestZlineAppllication.backend.lastCode("13800000002"));
		sms.findViewById(R.id.tv_login).performClick();
		idleUntil(sms::isFinishing);
		ZlineEditor editor = new ZlineEditor(sms);
		assertTrue(editor.getExtra("user_first_token", "").startsWith("2@"));
		assertEquals("13800000002", editor.getExtra("user_phone", null));
		assertEquals("0", editor.getExtra("login_type", null));
		// BACK_FLAG is static, so its value is still set when the login screen resumes below.
		assertEquals(1, Global.BACK_FLAG);
		// 回到登录页时它也关闭
		controller.pause().resume();
		assertTrue(login.isFinishing());
	}
}
