/*
 * Shows a fixed intellectual property notice page with a header title. The header's left button
 * and the system back key both close it with a slide-out animation.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.utils.ViewFindUtils;

public class IntellectualActivity extends Activity {

	private LinearLayout ll_common_header_left;
	private LinearLayout ll_common_header_right;
	private TextView tv_common_header_title;
	private View decorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelluctual);
		decorView = getWindow().getDecorView();
		initUI();
	}
	private void initUI() {
		tv_common_header_title = ViewFindUtils.find(decorView,
				R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView,
				R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(decorView,
				R.id.ll_common_header_right);

		/** 设置标题栏信息 **/
		tv_common_header_title.setText("知识产权声明");

		/** 左边回退按钮 **/
		ll_common_header_left.setOnClickListener(new OnClickListener() {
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
	 * overridePendingTransition follows finish so the leaving screen slides out and the screen
	 * underneath shows without animation.
	 */
	public void exitWithAnim() {
		finish();
		overridePendingTransition(R.anim.ui_no_anim, R.anim.ui_push_left_out);
	}
}
