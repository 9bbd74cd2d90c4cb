/*
 * Starts the app as the launcher would, waits for the start screen to finish and open the main
 * screen, then waits for the home banners and their images before it prints the screen text and
 * saves a PNG of the window. Location, city list, banner data and images all arrive
 * asynchronously, so each wait is an idleUntil condition. Native graphics mode makes drawing the
 * decor view into a bitmap give real pixels.
 */
package com.pelbevik.consumer.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pelbevik.consumer.TestSupport.idleUntil;
import static com.pelbevik.consumer.TestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 程序的启动: 像桌面图标那样打开启动页, 定位、取城市列表后进入主界面首页, 首页轮播来自后台替代服务。
 * 打印屏幕上的文字并把画面存为 target/start.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherOpensTheHomeTabWithBanners() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The launcher intent gives the start screen the same action and category as a tap on the
		// home screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return first.isFinishing();
			}
		});
		// The start screen finishing means it has already started the next screen, so the next
		// started intent can be read.
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ViewPager banners = (ViewPager) main.findViewById(R.id.banner);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until banner data with more than one page has been set on the pager.
				return banners.getAdapter() != null && banners.getAdapter().getCount() > 1;
			}
		});
		// Advancing the main looper clock four seconds lets delayed posts run before the images
		// are checked.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		// 轮播图由 Picasso 在它自己的线程里取来
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A Picasso drawable on the first page shows that the image request completed and
				// was set on the view.
				return banners.getChildCount() > 0 && ((ImageView) banners.getChildAt(0)).getDrawable()
						.getClass().getSimpleName().equals("PicassoDrawable");
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		String texts = texts(main.getWindow().getDecorView());
		System.out.println("屏幕文字:" + texts);
		assertTrue(texts.contains("中山路"));

		View root = main.getWindow().getDecorView();
		// The bitmap takes the laid-out window size, and the target directory is created before
		// the stream opens.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
