/*
 * Robolectric tests of the registration flow, in which one button moves through the steps. The
 * first test reaches the screen from the login header, opens the agreement page, then steps
 * through the phone number, the SMS code from the test backend, and the password pair. click()
 * checks a toast shown at once, and reply() idles for a toast that comes from the server. The test
 * ends by logging in with the new account. The second test shows that an already-registered number
 * leads, through an alert, to NoAccountActivity.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.application.TestZlineAppllication;
import com.pelbevik.consumer.dao.ZlineEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 注册: 手机号 → 短信验证码 → 设密码, 注册协议; 每一步先检查输入。 */
@RunWith(RobolectricTestRunner.class)
public class NowRegisterActivityTest {

	private NowRegisterActivity register;

	@Test
	public void registerWithAnSmsCodeThenLogIn() throws Exception {
		// The login controller is kept so that it can be resumed after registration and checked
		// for the prefilled phone.
		ActivityController<LogInActivity> login = Robolectric.buildActivity(LogInActivity.class).setup();
		login.get().findViewById(R.id.ll_common_header_right).performClick();
		register = Robolectric.buildActivity(NowRegisterActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup().get();
		register.findViewById(R.id.tv_agree2).performClick();
		RegisterprotocolActivity protocol = Robolectric.buildActivity(RegisterprotocolActivity.class,
				shadowOf(register).getNextStartedActivity()).setup().get();
		assertEquals("用户注册协议", ((TextView) protocol.findViewById(R.id.tv_common_header_title)).getText().toString());

		// 第1步: 手机号必填, 须同意协议(默认已勾选)
		click(R.id.tv_get_code, "请输入手机号");
		type(R.id.et_userphone, "13700000004");
		// Tapping the agree icon clears the checkbox, so the next request is refused; tapping it
		// again restores it.
		register.findViewById(R.id.iv_agree).performClick();
		click(R.id.tv_get_code, "您还未同意零号线的用户注册协议");
		register.findViewById(R.id.iv_agree).performClick();
		type(R.id.et_invite_code, "13800000001");
		reply(R.id.tv_get_code, "验证码已发送，请注意查收");
		// After the code is sent, the same button's label changes, and it now submits the code.
		assertEquals("提交验证码", ((TextView) register.findViewById(R.id.tv_get_code)).getText().toString());

		// 第2步: 验证码
		click(R.id.tv_get_code, "请输入验证码");
		type(R.id.et_invite_code, "000000");
		reply(R.id.tv_get_code, "验证码错误");
		// lastCode reads the code that the test backend issued for this phone.
		type(R.id.et_invite_code, TestZlineAppllication.backend.lastCode("13700000004"));
		reply(R.id.tv_get_code, "验证成功");
		// The third-step layout becomes visible only after the code is verified.
		assertEquals(View.VISIBLE, register.findViewById(R.id.rl_third_step).getVisibility());

		// 第3步: 密码两次, 不少于6位且一致
		click(R.id.tv_login, "请输入密码");
		type(R.id.et_password, "abc12");
		click(R.id.tv_login, "请再次输入密码");
		type(R.id.et_password_confirm, "abc12");
		// Both password fields hold the same 5-character value, so only the length rule fails.
		click(R.id.tv_login, "密码不足6位");
		type(R.id.et_password, "abc123");
		type(R.id.et_password_confirm, "abc124");
		click(R.id.tv_login, "两次密码输入不一致");
		type(R.id.et_password_confirm, "abc123");
		// Success is reported by the server, and the screen finishes on it.
		reply(R.id.tv_login, "注册成功");
		assertTrue(register.isFinishing());

		// 回到登录页, 手机号已填好
		login.pause().resume();
		assertEquals("13700000004", ((EditText) login.get().findViewById(R.id.et_userphone)).getText().toString());
		assertTrue(LogInActivityTest.login(new Intent(), "13700000004", "abc123").isFinishing());
		// After the login, the stored user_first_token must contain '@'.
		assertTrue(new ZlineEditor(register).getExtra("user_first_token", "").contains("@"));
	}

	@Test
	public void aRegisteredPhoneIsSentToSmsLogin() throws Exception {
		register = Robolectric.buildActivity(NowRegisterActivity.class).setup().get();
		type(R.id.et_userphone, "13800000001");
		register.findViewById(R.id.tv_get_code).performClick();
		// The alert appears only after the server answers that the number is registered.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the alert starts NoAccountActivity and finishes the registration screen.
		assertEquals(NoAccountActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
	}

	private void type(int id, String text) {
		((EditText) register.findViewById(id)).setText(text);
	}

	// 点击后立即给出的提示
	private void click(int id, String toast) {
		// The reset makes the assertion fail with null when the click shows no toast right away.
		ShadowToast.reset();
		register.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	// 点击后等服务器回复给出的提示
	private void reply(int id, String toast) throws Exception {
		ShadowToast.reset();
		register.findViewById(id).performClick();
		// Idles until any toast appears, so the first toast after the reset is the one checked.
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
