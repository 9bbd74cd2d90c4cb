/*
 * A static screen titled 服务细则. Its header back button and the system back key both close it with a
 * slide-out-to-the-left exit animation.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.utils.ViewFindUtils;

public class ServiceDetailActivity extends Activity {
private View decorView;
private LinearLayout ll_common_header_left;
private LinearLayout ll_common_header_right;
private TextView tv_common_header_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicedetail);
		decorView = getWindow().getDecorView();
		tv_common_header_title = ViewFindUtils.find(decorView, R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView, R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(decorView, R.id.ll_common_header_right);
		tv_common_header_title.setText("服务细则");
		
		ll_common_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitWithAnim();
				
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		exitWithAnim();
		super.onBackPressed();
	}
	
	/**
	 * finish comes before overridePendingTransition so the transition applies to this closing: no
	 * animation for the screen below, a push-left-out for this one.
	 */
	public void exitWithAnim() {
		finish();
		overridePendingTransition(R.anim.ui_no_anim, R.anim.ui_push_left_out);
	}
	
}
