/*
 * Robolectric tests of the profile-editing screen. The first test edits nickname, gender, email
 * and birthday through dialogs and uploads a cropped avatar, and after each step checks the label
 * or the value stored through ZlineEditor. The second test changes the password, logs in again and
 * then logs out. Both tests share the info field and a set of dialog helpers. views() walks a view
 * tree, and confirm, press and pick use it to find edits, buttons and lists inside the newest
 * dialog; it is also reused by MyVouchersActivityTest.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.TestSupport;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.fragment.PersonalInfoFragmentTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 个人信息: 昵称、性别、邮箱、生日、头像上传; 改密码后重新登录, 退出登录。 */
@RunWith(RobolectricTestRunner.class)
public class MyInfoChangeActivityTest {

	/**
	 * Set at the start of each test; every helper that reads or clicks views reads from this
	 * field.
	 */
	private MyInfoChangeActivity info;

	@Test
	public void editTheProfileAndUploadAnAvatar() throws Exception {
		Intent intent = PersonalInfoFragmentTest.open("13800000008", R.id.iv_person_info_bg);
		info = Robolectric.buildActivity(MyInfoChangeActivity.class, intent).setup().get();
		// The fields fill in from the server's reply, so the test idles until the phone number
		// appears.
		waitFor(R.id.tv_mobile, "13800000008");
		// 没有昵称时“我的”页用手机号
		assertEquals("13800000008", new ZlineEditor(info).getExtra("nick_name", null));
		assertEquals("男", text(R.id.tv_gender));
		assertEquals("未设置", text(R.id.tv_email));

		// 昵称不能为空, 最长15字
		Dialog nick = open(R.id.rl_nickname);
		// Each validation toast is read right after the click, with no looper idle, so these
		// checks must toast synchronously.
		assertEquals("请输入昵称", confirm(nick, ""));
		assertEquals("昵称最大长度15位", confirm(nick, "一二三四五六七八九十一二三四五六"));
		confirm(nick, "阿八");
		waitFor(R.id.tv_nickname, "阿八");
		assertEquals("阿八", new ZlineEditor(info).getExtra("nick_name", null));

		// Position 1 of the gender list is expected to set the label to 女.
		pick(R.id.rl_gender, 1);
		waitFor(R.id.tv_gender, "女");

		Dialog email = open(R.id.rl_email);
		assertEquals("请输入有效的邮箱", confirm(email, "a8@example"));
		confirm(email, "a8@example.com");
		waitFor(R.id.tv_email, "a8@example.com");

		info.findViewById(R.id.rl_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May and the label reads 1992-05-06.
		date.updateDate(1992, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(R.id.tv_birthday, "1992-05-06");

		// 头像: 相册选图 → 系统裁剪(150×150) → 上传
		pick(R.id.rl_portrait, 0);
		// Picking the first item of the portrait dialog must have started a gallery pick for a
		// result.
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// receiveResult hands the content URI back as if the gallery returned it, which leads the
		// screen to start the crop request.
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result carries a 150×150 bitmap under the extra key "data".
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// Clearing toasts here means the wait below can only be satisfied by the toast from this
		// upload.
		ShadowToast.reset();
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		idleUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The key is "potrait_url", spelled exactly as it is stored.
		assertTrue(new ZlineEditor(info).getExtra("potrait_url", "").contains("/upload/8_"));
	}

	@Test
	public void changeThePasswordLogInAgainThenLogOut() throws Exception {
		LogInActivityTest.login("13800000010", "123456");
		MainActivity main = PersonalInfoFragmentTest.mineTab(TestSupport.launch().get());
		main.findViewById(R.id.iv_person_info_bg).performClick();
		// The profile screen is opened for a result from the main screen, and that same request
		// intent is answered at the end with RESULT_CANCELED.
		IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
		info = Robolectric.buildActivity(MyInfoChangeActivity.class, profile.intent).setup().get();
		waitFor(R.id.tv_mobile, "13800000010");

		// 依次检查: 旧、新、确认密码非空, 新与确认一致, 6-20位, 与旧密码不同
		Dialog password = open(R.id.rl_password);
		assertEquals("请输入旧密码", confirm(password, "", "", ""));
		assertEquals("请输入新密码", confirm(password, "123456", "", ""));
		assertEquals("请输入确认密码", confirm(password, "123456", "abcdef", ""));
		assertEquals("新密码与确认密码不一致", confirm(password, "123456", "abcdef", "abcdeg"));
		// Here the new password and its confirmation match and are 5 characters long, which fails
		// the 6-to-20 length rule.
		assertEquals("密码最少6位,最多20位", confirm(password, "123456", "abcde", "abcde"));
		assertEquals("新密码与旧密码一致,无需修改", confirm(password, "123456", "123456", "123456"));
		// A wrong old password passes local checks, so no toast appears at once; the server's
		// reply toast is awaited instead.
		confirm(password, "654321", "abcdef", "abcdef");
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("密码修改失败,原密码错误", ShadowToast.getTextOfLatestToast());
		// The second attempt fetches the password dialog again with open before confirming the
		// correct old password.
		confirm(open(R.id.rl_password), "123456", "abcdef", "abcdef");
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
		// The login screen started by the info screen is driven with the new password; it
		// finishing means that login succeeded.
		assertTrue(LogInActivityTest.login(shadowOf(info).getNextStartedActivity(), "13800000010", "abcdef").isFinishing());

		ShadowToast.reset();
		info.findViewById(R.id.tv_log_out).performClick();
		idleUntil(info::isFinishing);
		assertEquals("退出登录成功!", ShadowToast.getTextOfLatestToast());
		// After logout, the stored user_first_token must be empty.
		assertEquals("", new ZlineEditor(info).getExtra("user_first_token", ""));
		// Returning RESULT_CANCELED to the main screen for the profile request makes it refresh
		// the header, which must show the logged-out text.
		shadowOf(main).receiveResult(profile.intent, Activity.RESULT_CANCELED, null);
		assertEquals("亲,你还未登录!", ((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString());
	}

	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	private void waitFor(int id, String text) throws Exception {
		idleUntil(() -> text(id).equals(text));
	}

	private Dialog open(int row) {
		info.findViewById(row).performClick();
		// getLatestDialog gives the most recently created dialog, so the click must create one for
		// this to be the right dialog.
		return ShadowDialog.getLatestDialog();
	}

	// 在对话框的输入框里依次填入, 点“确认”, 返回即时的提示
	private static String confirm(Dialog dialog, String... values) {
		// The values map to EditTexts in depth-first layout order; passing more values than there
		// are fields throws IndexOutOfBoundsException.
		List<EditText> edits = views(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
		for (int i = 0; i < values.length; i++) {
			edits.get(i).setText(values[i]);
		}
		// The reset makes the result null when the click shows no toast right away.
		ShadowToast.reset();
		press(dialog, "确认");
		return ShadowToast.getTextOfLatestToast();
	}

	/** 点对话框里文字为 text 的按钮 */
	public static void press(Dialog dialog, String text) {
		// Buttons are TextViews, so this matches any text view whose text is exactly equal to
		// text. The first match is clicked and the search stops.
		for (TextView button : views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
			if (button.getText().toString().equals(text)) {
				button.performClick();
				return;
			}
		}
		fail(text);
	}

	// 选择对话框的第 position 项
	private void pick(int row, int position) {
		ListView items = views(open(row).getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
		// The row view is built fresh from the adapter with a null convertView. The position is
		// passed as both position and id.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	/**
	 * Walks the tree in pre-order, with the root itself included. Matches are appended to out,
	 * which is returned so callers can take a new list in one expression.
	 */
	public static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), type, out);
		}
		return out;
	}
}
