/*
 * Shows a static business-cooperation page whose shared header gets a title and a left button. The
 * header button and the system back key both leave through exitWithAnim, so the same exit
 * animation plays either way.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.utils.ViewFindUtils;

/**
 * 商务合作说明
 */
public class CooperationActivity extends Activity {
	private View decorView;
	private LinearLayout ll_common_header_left;
	private TextView tv_common_header_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooperation);
		decorView = getWindow().getDecorView();
		tv_common_header_title = ViewFindUtils.find(decorView, R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView, R.id.ll_common_header_left);
		tv_common_header_title.setText("商务合作");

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
		// exitWithAnim has already called finish; super.onBackPressed still runs afterwards and
		// finishes the activity in the default way.
		super.onBackPressed();
	}

	public void exitWithAnim() {
		finish();
		// Must come right after finish so that it replaces the default transition: the closing
		// page slides out to the left while the screen beneath does not animate.
		overridePendingTransition(R.anim.ui_no_anim, R.anim.ui_push_left_out);
	}
}
