/*
 * Walks password recovery from the login screen. The SMS step is checked in order: network, empty
 * phone, phone format, the server's replies, then the code. The code last sent by the backend
 * finishes the screen and passes the phone to ResetPwdActivity, which checks each password rule
 * before it accepts a valid one. The login screen then logs in with the new password. The field
 * screen is whichever activity the helpers act on, and a second test calls isNO directly.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.application.TestZlineAppllication;
import com.pelbevik.consumer.dao.ZlineEditor;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** 找回密码: 短信验证手机号 → 设新密码 → 回登录页用新密码登录; 各步的输入检查。 */
@RunWith(RobolectricTestRunner.class)
public class GetPasswordBackActivityTest {

	private Activity screen;

	@Test
	public void verifyThePhoneBySmsThenSetANewPassword() throws Exception {
		// The controller is kept so the same login screen can be paused and resumed at the end.
		ActivityController<LogInActivity> login = Robolectric.buildActivity(LogInActivity.class).setup();
		login.get().findViewById(R.id.tv_forget_password).performClick();
		screen = Robolectric.buildActivity(GetPasswordBackActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup().get();

		// 先查网络, 再查手机号: 空, 11位数字
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored after the disconnected case.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		click(R.id.bt_get_validatecode, "请连接网络");
		shadowOf(cm).setActiveNetworkInfo(network);
		click(R.id.bt_get_validatecode, "请输入手机号!");
		type(R.id.ed_getpwdback_phonenum, "1380000000");
		click(R.id.bt_get_validatecode, "您输入的手机号格式有误，请重新输入!");
		type(R.id.ed_getpwdback_phonenum, "13700000009");
		// An unregistered number is rejected by the server, so this waits for the toast instead of
		// reading it at once.
		reply(R.id.bt_get_validatecode, "该手机号尚未注册");
		// 出错后按钮在下一秒恢复可点
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(screen.findViewById(R.id.bt_get_validatecode).isEnabled());
		type(R.id.ed_getpwdback_phonenum, "13800000009");
		reply(R.id.bt_get_validatecode, "验证码已发出，请查看手机");
		click(R.id.bt_validatecode_check, "请输入验证码!");
		type(R.id.ed_validatecode, "000000");
		reply(R.id.bt_validatecode_check, "验证码错误");
		// The correct code is read from the test backend, which records the last code sent to each
		// number.
		type(R.id.ed_validatecode, TestZlineAppllication.backend.lastCode("13800000009"));
		screen.findViewById(R.id.bt_validatecode_check).performClick();
		idleUntil(screen::isFinishing);
		Intent reset = shadowOf(screen).getNextStartedActivity();
		assertEquals("13800000009", reset.getStringExtra("mobile"));

		// 新密码: 非空, 6-16位, 确认非空且一致, 不含空格
		screen = Robolectric.buildActivity(ResetPwdActivity.class, reset).setup().get();
		click(R.id.bt_submit, "请输入密码!");
		type(R.id.ed_reset_pwd, "new12");
		// "new12" has five characters, one below the minimum.
		click(R.id.bt_submit, "请确认密码为6-16位，请重新输入!");
		type(R.id.ed_reset_pwd, "new 123");
		// "new 123" has seven characters, so it passes the length check and the missing
		// confirmation is reported next. The space is reported only after both fields match.
		click(R.id.bt_submit, "请输入确认密码!");
		type(R.id.ed_reset_cfmpwd, "new 124");
		click(R.id.bt_submit, "您两次输入的密码不一致，请重新输入!");
		type(R.id.ed_reset_cfmpwd, "new 123");
		click(R.id.bt_submit, "密码中不能含有空格，请重新输入");
		type(R.id.ed_reset_pwd, "new123");
		type(R.id.ed_reset_cfmpwd, "new123");
		reply(R.id.bt_submit, "重置密码成功");
		assertTrue(screen.isFinishing());

		// 登录页带出手机号和新密码
		login.pause().resume();
		ShadowToast.reset();
		login.get().findViewById(R.id.tv_login).performClick();
		idleUntil(login.get()::isFinishing);
		assertTrue(new ZlineEditor(screen).getExtra("user_first_token", "").startsWith("9@"));
		// The old password 123456 must now be refused, so this login screen stays open.
		assertFalse(LogInActivityTest.login(new Intent(), "13800000009", "123456").isFinishing());
	}

	@Test
	public void aPhoneIsExactlyElevenDigits() {
		GetPasswordBackActivity screen = Robolectric.buildActivity(GetPasswordBackActivity.class).get();
		// Only exactly eleven digits pass. Twelve digits, a letter, spaces and the empty string
		// all fail.
		assertTrue(screen.isNO("13800000009"));
		assertFalse(screen.isNO("138000000091"));
		assertFalse(screen.isNO("1380000000a"));
		assertFalse(screen.isNO("138 0000 009"));
		assertFalse(screen.isNO(""));
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Used for checks answered without the server. Resetting first stops a stale toast from
	 * passing, and the toast is read with no wait.
	 */
	private void click(int id, String toast) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Used for checks that reach the server. It resets, clicks, then waits through idleUntil until
	 * any toast appears before comparing.
	 */
	private void reply(int id, String toast) throws Exception {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
