/*
 * Shows the user's saved shops and saved products as two ViewPager pages under a CustomTabBar,
 * kept in sync both ways. Tapping a tab moves the pager, and swiping the pager moves the tab. The
 * fragment list and the titles array go to the adapter together, so their entries must match by
 * index. The header's left button and the back key both leave through exitWithAnim, which finishes
 * the activity with a slide-out transition.
 */
package com.pelbevik.consumer.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.CollectionPagerAdapter;
import com.pelbevik.consumer.fragment.ProductCollectionFragment;
import com.pelbevik.consumer.fragment.ShopCollectionFragment;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.view.CustomTabBar;

import java.util.ArrayList;

public class MyCollectionActivity extends FragmentActivity {
	/**
	 * Also used as the page name reported to analytics in onResume and onPause.
	 */
	private final String TAG = MyCollectionActivity.class.getSimpleName();
	private Context context = this;
	private TextView tv_common_header_title;
	private LinearLayout ll_common_header_left, ll_common_header_right;
	private CustomTabBar ctb_vouchers;
	private ViewPager vp;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index 0 ("shop collection") must match the first fragment added, and index 1 ("product
	 * collection") the second.
	 */
	private String[] titles = {"店铺收藏", "商品收藏"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		View v = getWindow().getDecorView();
		tv_common_header_title = ViewFindUtils.find(v, R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(v, R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(v, R.id.ll_common_header_right);
		tv_common_header_title.setText("我的收藏");
		ll_common_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithAnim();
			}
		});
		ShopCollectionFragment scf = new ShopCollectionFragment();
		fragments.add(scf);
		ProductCollectionFragment pcf = new ProductCollectionFragment();
		fragments.add(pcf);
		vp = ViewFindUtils.find(v, R.id.vp);
		vp.setAdapter(new CollectionPagerAdapter(getSupportFragmentManager(),
				fragments, titles));
		ctb_vouchers = ViewFindUtils.find(v, R.id.ctb_vouchers);
		// Each tab's slider gets an equal share of the screen width: on a 1080 px screen with two
		// titles, 1080 / 2 = 540. The slider height is 3 dp in pixels, for example 3 × 3.0 density
		// = 9 px.
		ctb_vouchers.titles(titles).titleTextSize(16)
				.titleTextColor(Color.parseColor("#5f646e"), Color.parseColor("#3B9cc3"))
				.sliderWidth(dm.widthPixels / titles.length, 0.7f)
				.sliderHeight((int) (3 * dm.density))
				.sliderColor(Color.parseColor("#3B9cc3"))
				.underlineHeight(2).show();
		ctb_vouchers.setOnTabClickL(new CustomTabBar.OnTabClickL() {
			@Override
			public void onTabClick(int currentTab) {
				vp.setCurrentItem(currentTab);
			}
		});
		// This listener covers swipes, and the tab-click listener above covers taps. Without it,
		// the tab bar would not follow a swiped page.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				ctb_vouchers.setCurrentTab(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	/**
	 * Takes the same exit path as the header's left button, so the custom transition is applied
	 * before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		exitWithAnim();
		super.onBackPressed();
	}

	public void exitWithAnim()
	{
		finish();
		// Called right after finish so the transition replaces the default exit animation: no
		// animation for the screen being revealed, and a push-left-out for this one.
		overridePendingTransition(R.anim.ui_no_anim, R.anim.ui_push_left_out);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
