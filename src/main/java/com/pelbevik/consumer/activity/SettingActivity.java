/*
 * A settings menu that sends each row tap to its target. The protocol, software introduction,
 * about us, service detail, cooperation and intellectual-rights rows start their screens directly,
 * and the version row runs a Umeng update check. Every row shares one onClick that switches on the
 * view id. The header back button and the system back key close the menu with a slide-out
 * animation.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.utils.ViewFindUtils;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Passed as the context for the analytics event logged when the version row is tapped.
	 */
	private Context context = this;
	private View decorView;
	private LinearLayout ll_common_header_left;
	private LinearLayout ll_common_header_right;
	private TextView tv_common_header_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		decorView = getWindow().getDecorView();
		tv_common_header_title = ViewFindUtils.find(decorView, R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView, R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(decorView, R.id.ll_common_header_right);
		tv_common_header_title.setText("设置");
		
		ll_common_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitWithAnim();
				
			}
		});
		
		// The rows are local variables because only their click listener is needed after setup.
		// Each one registers this activity as its listener.
		RelativeLayout rl_check_version = ViewFindUtils.find(decorView, R.id.rl_check_version);
		RelativeLayout rl_software_introduction = ViewFindUtils.find(decorView, R.id.rl_software_introduction);
		RelativeLayout rl_about_us = ViewFindUtils.find(decorView, R.id.rl_about_us);
		RelativeLayout rl_service_detail = ViewFindUtils.find(decorView, R.id.rl_service_detail);
		RelativeLayout rl_business_cooperation = ViewFindUtils.find(decorView, R.id.rl_business_cooperation);
		RelativeLayout rl_rights = ViewFindUtils.find(decorView, R.id.rl_rights);
		RelativeLayout rl_protocol = ViewFindUtils.find(decorView, R.id.rl_protocol);
		
		
		rl_check_version.setOnClickListener(this);
		rl_software_introduction.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rl_service_detail.setOnClickListener(this);
		rl_business_cooperation.setOnClickListener(this);
		rl_rights.setOnClickListener(this);
		rl_protocol.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_back:
			finish();
			break;
		
		case R.id.rl_protocol:   //软件协议
			Intent intent = new Intent();
			intent.setClass(this, RegisterprotocolActivity.class);
			startActivity(intent);
		break;
		
		case R.id.rl_check_version:
			// The analytics event is logged before the update check starts.
			MobclickAgent.onEvent(context, "V2_Tab4_click_updateCheck");
			// Starts the update check, then registers the listener that receives its result. Each
			// tap sets a new listener.
			UmengUpdateAgent.forceUpdate(this);
			UmengUpdateAgent
					.setUpdateListener(new UmengUpdateListener() {
						public void onUpdateReturned(
								int updateStatus,
								UpdateResponse updateInfo) {
							// Status 0 opens Umeng's update dialog with the returned info, 1 and 3
							// show a long toast, and any other status does nothing.
							switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent
										.showUpdateDialog(
												SettingActivity.this,
												updateInfo);
								break;
							case 1: // has no update
								OnNotice(
										"当前已是最新版");
								break;
							case 3: // time out
								OnNotice(
										"连接超时，请稍候重试");
								break;
							default:
								break;
							}
						}
						private void OnNotice(
								String string) {
							Toast.makeText(
									getApplicationContext(),
									string,
									Toast.LENGTH_LONG)
									.show();
						}
					});
			break;
		case R.id.rl_software_introduction:
			// Built with the two-argument Intent constructor, which targets the class the same way
			// the setClass calls in the other cases do.
			Intent intent_soft = new Intent(this, SoftwareIntroductionActivity.class);
			startActivity(intent_soft);
			break;
		case R.id.rl_about_us :
			Intent intent_aboutus = new Intent();
			intent_aboutus.setClass(this, AboutusActivity.class);
			startActivity(intent_aboutus);
			break;
		case R.id.rl_service_detail :
			Intent intent_service_detail = new Intent();
			intent_service_detail.setClass(this, ServiceDetailActivity.class);
			startActivity(intent_service_detail);
			break;
		case R.id.rl_business_cooperation :
			Intent intent_BusinessCooperation = new Intent();
			intent_BusinessCooperation.setClass(this, CooperationActivity.class);
			startActivity(intent_BusinessCooperation);
			break;
		case R.id.rl_rights :
			Intent intent_IntellectualRights = new Intent();
			intent_IntellectualRights.setClass(this, IntellectualActivity.class);
			startActivity(intent_IntellectualRights);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The same exit as the header button: this screen is finished and slides out to the left.
		exitWithAnim();
		super.onBackPressed();
	}
	
	public void exitWithAnim() {
		finish();
		overridePendingTransition(R.anim.ui_no_anim, R.anim.ui_push_left_out);
	}
	
	
	
	
}
