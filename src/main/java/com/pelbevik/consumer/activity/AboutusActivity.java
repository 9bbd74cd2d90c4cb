/*
 * Shows the "about us" screen: a header whose left area closes the screen with a slide-out
 * animation, a row that opens the phone dialer, a row that opens a web page, and the installed
 * version name read from the package manager. onCreate wires the header first, then binds the two
 * clickable rows in componentInit before listenerInit attaches this activity as their listener, so
 * that order must hold or listenerInit would hit null fields. The version label is filled last,
 * and any failure there is only logged, leaving the label unchanged.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.utils.ViewFindUtils;

/**
 * 关于我们界面
 *
 */
public class AboutusActivity extends Activity implements View.OnClickListener{

    /**
     * tView and tt are the clickable rows; tw is found lazily in getVersionName.
     */
    private TextView  tView,tt,tw;
    private View decorView;
    private TextView tv_common_header_title ;
    private LinearLayout ll_common_header_left;
    private LinearLayout ll_common_header_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		
        // The header views live in a shared layout, so they are looked up from the window's decor
        // view.
        decorView = getWindow().getDecorView();
        tv_common_header_title = ViewFindUtils.find(decorView,R.id.tv_common_header_title);
        ll_common_header_left = ViewFindUtils.find(decorView,R.id.ll_common_header_left);
        ll_common_header_right = ViewFindUtils.find(decorView,R.id.ll_common_header_right);
        
        tv_common_header_title.setText("关于我们");
        ll_common_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithAnim();
			}
		});
        
        
        componentInit();
		listenerInit();
		
		try {
			getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 绑定组件
	 */
	private void componentInit() {
		tView = (TextView) findViewById(R.id.td_shop_name);
		tt =(TextView) findViewById(R.id.tt_shop_name);
		
		// Made clickable and focusable explicitly so the TextViews receive taps routed to onClick.
		tView.setClickable(true);
		tView.setFocusable(true);
		
		tt.setClickable(true);
		tt.setFocusable(true);
	}
	
	/**
	 * 监听器初始化
	 */
	private void listenerInit() {
		tView.setOnClickListener(this);
		tt.setOnClickListener(this);
	}
	
	/**
	 * 组件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		//拨打客服电话
		case R.id.td_shop_name:  
			  
			//filter the textContent
	    	Uri number=Uri.parse( tView.getText().toString().split(":")[1].trim());
	    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
	    	startActivity(intent);
			break;
			
		case R.id.tt_shop_name:
			Uri url = Uri.parse("http://www.shop.example/nanjing/");
			// Launched as an implicit intent: the custom action plus the URL as data, with the
			// same URL also passed in the "url" extra for the receiving screen.
			Intent it = new Intent();
            Bundle bd = new Bundle();
        	bd.putString("url", url.toString());
        	it.setAction("zline.url.dealter");
        	it.setData(url);
            it.putExtras(bd);
			startActivity(it);
		break;
			//点击返回
		case R.id.btn_setting_back:
			finish();
			break;
			
		}
	}

	
	/**
	 * Reads versionName for this package with no flags and writes it into the version label; the
	 * returned string is not used by onCreate.
	 */
	private String getVersionName() throws Exception {

		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		tw =(TextView) findViewById(R.id.tv_about_version);
		tw.setText("当前版本：" + version);
		return version;
	}

    @Override
    public void onBackPressed() {
        exitWithAnim();
        super.onBackPressed();
    }

    public void exitWithAnim() {
        finish();
        overridePendingTransition(R.anim.ui_no_anim, R.anim.ui_push_left_out);
    }
}
