/*
 * Order screen whose radio buttons each pick a fragment from FragmentFactory.getMainFlagment2.
 * That fragment replaces the container's contents with a fade in and out. RADIO_ORDER_ID remembers
 * the last checked tab, starting at rb_handle, and onResume re-checks it, so the first resume
 * loads the initial tab. The back arrow and the row around it both close the screen.
 */
package com.pelbevik.consumer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.fragment.FragmentFactory;

public class MyOrderActivity extends FragmentActivity implements View.OnClickListener {

	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	private FragmentFactory fragmentFactory;
	// 记录是哪一个按钮被单击了
	private int RADIO_ORDER_ID;
	private ImageView backIv;
	private RelativeLayout rlBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order);
		fragmentFactory = new FragmentFactory();
		fragmentManager = getSupportFragmentManager();
		backIv = (ImageView)findViewById(R.id.iv_back);
		rlBack = (RelativeLayout)findViewById(R.id.rl_back);
		backIv.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		// Default tab. onResume checks this button, and on the first resume that is what loads any
		// fragment at all.
		RADIO_ORDER_ID = R.id.rb_handle;
		radioGroup = (RadioGroup) findViewById(R.id.rg_my_order);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Fragment mFragment = fragmentFactory.getMainFlagment2(checkedId);
						// Stored so that a later onResume re-checks the tab the user last chose.
						RADIO_ORDER_ID = checkedId;
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction();
						fragmentTransaction.setCustomAnimations(
								R.anim.fade_in_animitor,
								R.anim.fade_out_animtor);
						// Replace removes whatever fragment the container holds before adding the
						// new one, so only one order list is shown at a time.
						fragmentTransaction.replace(R.id.container, mFragment);
						fragmentTransaction.commit();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("MyOrderActivity");
		// The first resume loads the tab's fragment through the listener. Later resumes find the
		// button already checked, so the current fragment stays. (RadioGroup.check would call the
		// listener twice, and replacing with the same fragment twice leaves the container empty.)
		((RadioButton) findViewById(RADIO_ORDER_ID)).setChecked(true);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("MyOrderActivity");
	}
	
	@Override
	public void onClick(View v) {
		// The image and the row around it share one case, so tapping either one closes the screen.
		switch (v.getId()) {
		case R.id.rl_back:
		case R.id.iv_back:
			finish();
			break;
		}

	}

}
