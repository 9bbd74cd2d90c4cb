/*
 * Robolectric tests of the location picker opened from the main screen's location line. open()
 * pauses the main screen and gets the picker's controller. backToMain() checks that the picker
 * finished and started the main screen, then resumes main. One test sets the location three ways:
 * by a search in a popup, by the GPS line, and from the saved addresses shown after a login. After
 * each, it checks the main screen's label and the values stored through ZlineEditor. The other
 * test searches an address that names a city, and then searches an empty keyword.
 */
package com.pelbevik.consumer.activity;

import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.launch;
import static com.pelbevik.consumer.TestSupport.next;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetLocationActivityTest {

	@Test
	public void locationIsSetBySearchByGpsAndFromSavedAddresses() throws Exception {
		// The main screen's controller, its editor and its location label are kept for the whole
		// test, so each later check reads the same instance.
		ActivityController<MainActivity> main = launch();
		ZlineEditor editor = new ZlineEditor(main.get());
		TextView line = main.get().findViewById(R.id.tv_location);

		// 搜索地址(地图检索替身): 夫子庙
		ActivityController<SetLocationActivity> set = open(main);
		set.get().findViewById(R.id.tv_search).performClick();
		// The search box is a PopupWindow, so its content is taken from the application shadow's
		// latest popup.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.edt_search)).setText("夫子庙");
		final ListView found = pop.findViewById(R.id.rlv_search_addrs);
		idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		// A null view is passed with position 0 and id 0; only the position selects the result.
		found.performItemClick(null, 0, 0);
		backToMain(main, set);
		assertEquals("夫子庙", line.getText().toString());
		// Choosing the result stores its coordinate under user_y, which must be 32.0206.
		assertEquals("32.0206", editor.getExtra("user_y", ""));

		// 定位得到的地址
		set = open(main);
		final TextView gps = set.get().findViewById(R.id.tv_gps_location);
		// The GPS line fills in later, so the test idles until it shows the resolved address.
		idleUntil(() -> gps.getText().toString().equals("玄武区中山路18号"));
		gps.performClick();
		backToMain(main, set);
		assertEquals("玄武区中山路18号", line.getText().toString());

		// 常用地址: 未登录时先登录, 回来后列出后台保存的地址
		set = open(main);
		// While logged out, the saved-address button starts the login screen.
		set.get().findViewById(R.id.tv_use_mylocation).performClick();
		set.pause();
		final LogInActivity login = (LogInActivity) next().get();
		((EditText) login.findViewById(R.id.et_userphone)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		idleUntil(login::isFinishing);
		// Resuming the picker after login is what leads it to load the saved address list.
		set.resume();
		final ListView mine = set.get().findViewById(R.id.lv_mylocations);
		idleUntil(() -> mine.getAdapter().getCount() == 1);
		mine.performItemClick(null, 0, 0);
		// Choosing a saved address also stores the receiver name and the detail address.
		assertEquals("王小南", editor.getExtra("receiver_name", ""));
		assertEquals("18号1201室", editor.getExtra("detail_addr", ""));
		backToMain(main, set);
		// The main label shows the saved address's area text, not its detail line.
		assertEquals("南京市玄武区中山路", line.getText().toString());
	}

	/** 输入的地址带城市名时在该城市里找其余的字; 空关键字找不到, 提示"没有找到相关地址" */
	@Test
	public void searchInTheCityThatTheAddressNames() throws Exception {
		ActivityController<SetLocationActivity> set = open(launch());
		set.get().findViewById(R.id.tv_search).performClick();
		final View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText input = pop.findViewById(R.id.edt_search);
		input.setText("苏州市观前街");
		final ListView found = pop.findViewById(R.id.rlv_search_addrs);
		idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		// The assertion message is the list text, so a failure shows what was found.
		assertTrue(texts(found), texts(found).contains("观前街88号"));

		input.setText("");
		// Confirming with an empty box must show the notation and clear the result list.
		pop.findViewById(R.id.tv_confirm).performClick();
		idleUntil(() -> pop.findViewById(R.id.tv_notation).isShown());
		assertEquals(0, found.getAdapter().getCount());
	}

	private static ActivityController<SetLocationActivity> open(ActivityController<MainActivity> main) throws Exception {
		main.get().findViewById(R.id.tv_location).performClick();
		// Pausing main before the picker runs keeps the later resume in backToMain a legal
		// lifecycle step.
		main.pause();
		return next();
	}

	// 选定后保存位置, 回到(singleTask的)主界面
	private static void backToMain(ActivityController<MainActivity> main, ActivityController<SetLocationActivity> set) {
		// The picker must finish itself and start the main screen, which brings the single running
		// instance forward.
		assertTrue(set.get().isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(set.get()).getNextStartedActivity().getComponent().getClassName());
		// Pausing the picker and then resuming main lets main's resume refresh the location label
		// that the caller reads.
		set.pause();
		main.resume();
	}
}
