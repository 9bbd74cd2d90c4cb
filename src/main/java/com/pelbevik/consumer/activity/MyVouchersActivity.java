/*
 * Shows the user's vouchers on three swipeable pages, titled in order unused, used and expired.
 * Each page is a VouchersFragment created with its own number and held by a ViewPager through
 * VouchersPagerAdapter. A CustomTabBar above the pager mirrors the current page: tapping a tab
 * moves the pager, and swiping the pager moves the tab highlight. Leaving through the header's
 * left button or Back closes the screen with a slide-out animation.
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
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.VouchersPagerAdapter;
import com.pelbevik.consumer.fragment.VouchersFragment;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.view.CustomTabBar;

import java.util.ArrayList;

/**
 * 我的券页面,使用ViewPager+Fragment+CustomTabBar配合
 */
public class MyVouchersActivity extends FragmentActivity {

	private final String TAG= MyVouchersActivity.class.getSimpleName();
	private Context context=this;
	private LinearLayout ll_common_header_left;
	private LinearLayout ll_common_header_right;
	private TextView tv_common_header_title;
	
	/**
	 * The fragment order must match titles, because tab index and page index are used
	 * interchangeably.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private String titles[] = {"未使用","已使用","已过期"};
    private CustomTabBar ctb_vouchers;
	private ViewPager vp;
    
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_vouchers);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		View decorView = getWindow().getDecorView();
		tv_common_header_title = ViewFindUtils.find(decorView, R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView, R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(decorView, R.id.ll_common_header_right);
		tv_common_header_title.setText("优惠券管理");
		ll_common_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithAnim();
			}
		});

        // The fragments receive 11, 13 and 12 in that order. So 11 goes with the first title, 13
        // with the second and 12 with the third.
        VouchersFragment vouchersUnusedFragment = new VouchersFragment(11);
        fragments.add(vouchersUnusedFragment);
        VouchersFragment vouchersUsedFragment = new VouchersFragment(13);
        fragments.add(vouchersUsedFragment);
        VouchersFragment vouchersInvalidFragment = new VouchersFragment(12);
        fragments.add(vouchersInvalidFragment);

        vp = ViewFindUtils.find(decorView,R.id.vp);
        vp.setAdapter(new VouchersPagerAdapter(getSupportFragmentManager(), fragments));
        ctb_vouchers = ViewFindUtils.find(decorView,R.id.ctb_vouchers);
        // The slider width is the screen width divided by the tab count, so a 1080-pixel screen
        // gives 360 px per tab, with 0.7f as the second argument. The height is 3 dp converted to
        // pixels, for example 6 px at density 2.0.
        ctb_vouchers.titles(titles)
                .titleTextSize(16)
                .titleTextColor(Color.parseColor("#5f646e"),Color.parseColor("#3B9cc3"))
                .sliderWidth(dm.widthPixels/titles.length, 0.7f)
                .sliderHeight((int) (3*dm.density))
                .sliderColor(Color.parseColor("#3B9cc3"))
                .underlineHeight(2)
                .show();
        // Tab taps move the pager, and the page listener below moves the tab, which keeps the two
        // in step.
        ctb_vouchers.setOnTabClickL(new CustomTabBar.OnTabClickL() {
            @Override
            public void onTabClick(int currentTab) {
                vp.setCurrentItem(currentTab);
            }
        });
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //当某一页被选中后调用
            @Override
            public void onPageSelected(int position) {
                //把标签栏切换到当前页
                ctb_vouchers.setCurrentTab(position);
            }
            //当页面处于滑动状态的时候被调用
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            //当页面状态改变的时候调用
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

	}

	@Override
	public void onBackPressed() {
		// exitWithAnim finishes the activity and sets the slide-out transition before the default
		// back handling runs.
		exitWithAnim();
		super.onBackPressed();
	}
	
    /**
     * The transition is set right after finish, so the closing screen uses ui_push_left_out while
     * the screen beneath uses ui_no_anim.
     */
    public void exitWithAnim() {
    	finish();
    	overridePendingTransition(R.anim.ui_no_anim, R.anim.ui_push_left_out);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
