/*
 * Drives the settings screen from the Mine tab of a launched main screen and checks that each row
 * either shows a toast or starts its own page. Settings is built from the intent the Mine tab's
 * settings row started. For each row, open clicks it, takes the next started intent, checks the
 * target class, builds that activity and checks the start of its title bar. The about page is then
 * used to check its dial intent and its website intent.
 */
package com.pelbevik.consumer.activity;

import static org.junit.Assert.assertEquals;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.TestSupport;
import com.pelbevik.consumer.fragment.PersonalInfoFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 设置(不需登录): 检查更新、软件介绍、关于我们(拨号、官网)、服务细则、商务合作、知识产权声明、用户协议。 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void everySettingsRowOpensItsPage() throws Exception {
		MainActivity main = PersonalInfoFragmentTest.mineTab(TestSupport.launch().get());
		main.findViewById(R.id.rl_setting).performClick();
		// Building from the intent the click started gives the settings activity whatever extras
		// the Mine tab put in.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		setting.findViewById(R.id.rl_check_version).performClick();
		// The version check answers with a toast posted to the main looper, so the looper is
		// drained before the latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前已是最新版", ShadowToast.getTextOfLatestToast());

		open(setting, R.id.rl_software_introduction, SoftwareIntroductionActivity.class, "软件介绍");
		open(setting, R.id.rl_service_detail, ServiceDetailActivity.class, "服务细则");
		open(setting, R.id.rl_business_cooperation, CooperationActivity.class, "商务合作");
		open(setting, R.id.rl_rights, IntellectualActivity.class, "知识产权声明");
		open(setting, R.id.rl_protocol, RegisterprotocolActivity.class, "用户注册协议");
		AboutusActivity about = (AboutusActivity) open(setting, R.id.rl_about_us, AboutusActivity.class, "关于我们");
		about.findViewById(R.id.td_shop_name).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		about.findViewById(R.id.tt_shop_name).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals("http://www.shop.example/nanjing/", site.getStringExtra("url"));
		// The website intent is checked by resolving it through the package manager rather than by
		// reading a component, so whichever activity matches it must be the web view page.
		assertEquals(WebViewActivity.class.getName(),
				about.getPackageManager().resolveActivity(site, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	}

	// 点设置页的一行, 打开它启动的页面, 核对标题栏
	private static Activity open(SettingActivity setting, int row, Class<? extends Activity> page, String title) {
		setting.findViewById(row).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(page, intent).setup().get();
		// texts writes the view tree as entries joined by " | ", and the title bar comes first
		// with an empty entry and the back label, so a prefix check pins the page title.
		assertTrue(texts(activity.getWindow().getDecorView()).startsWith(" | 返回 | " + title));
		return activity;
	}
}
