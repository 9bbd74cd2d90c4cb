/*
 * Runs the app's main tabbed screen: the checked id of the tab RadioGroup goes to MainTabChange,
 * which swaps fragments inside R.id.container. Static fields in Global (RADIO_ID, ACTIVITY_INFO,
 * IDS), which other code can set, decide which tab onResume restores and what the back key does.
 * onStart registers a receiver for two chat-library broadcasts and onStop unregisters it, so these
 * two calls must stay paired. Activity results are passed on to whichever known fragment is
 * currently shown.
 */
package com.pelbevik.consumer.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.appkefu.lib.interfaces.KFInterfaces;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.db.utils.UserInterfaceResponse;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.fragment.FindFragment;
import com.pelbevik.consumer.fragment.FragmentFactory;
import com.pelbevik.consumer.fragment.PersonalInfoFragment;
import com.pelbevik.consumer.fragment.ShoppingCarFragment;
import com.pelbevik.consumer.logic.MainTabChange;
import com.pelbevik.consumer.utils.CommonUtil;

import org.jivesoftware.smack.util.StringUtils;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity {
	/**
	 * Static so code outside this instance can reach the tab bar; every onCreate overwrites it
	 * with the new view.
	 */
	public static RadioGroup radioGroup;

	private FragmentManager fragmentManager; // 声明Fragment管理器
	private FragmentFactory fragmentFactory;
	private MainTabChange mainTabChange;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always show the toast, since the current time minus 0 is far above 2000 ms.
	 */
	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		KFInterfaces.visitorLogin(this);

		fragmentManager = getSupportFragmentManager(); // Create a Fragment
														// Manager;
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab); // Binding
																// RadioGroup;
		fragmentFactory = new FragmentFactory();
		// The tab controller is given the manager and container id here, and the listener below
		// only passes it the new checked id.
		mainTabChange = new MainTabChange(fragmentManager, R.id.container);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						mainTabChange.setFragments(checkedId);
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("MainActivity");
		 if(!CommonUtil.isNetworkAvailable(MainActivity.this)){
		 	Toast.makeText(MainActivity.this, "网络连接不可用，请稍后重试",Toast.LENGTH_LONG).show();
		 }
		// Global.RADIO_ID names the tab to show. Checking a different button fires the listener
		// set in onCreate, which swaps the fragment. If the ids already match, nothing is
		// reloaded.
		if(mainTabChange.getCurrentCheckedId() != Global.RADIO_ID){
			radioGroup.check(Global.RADIO_ID);
		}
		UserInterfaceResponse.isNeedToUpload(MainActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("MainActivity");
	}

	@Override
	public void onStart() {
		super.onStart();
		// 接收消息
		IntentFilter filtre = new IntentFilter();
		filtre.addAction("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED");
		filtre.addAction("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED");
		// Registered in onStart so that broadcasts arrive only while the screen is visible. onStop
		// must undo it, and unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(mXmppreceiver, filtre);

	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(mXmppreceiver);
	}

	private BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The connection-change action is matched but nothing is done with it. Only a received
			// message is handled, and that only writes to the log.
			if (intent.getAction().equals(
					"com.appkefu.lib.action.XMPP.CONNECTION_CHANGED")) {
			} else if (intent.getAction().equals(
					"com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED")) {
				String body = intent
						.getStringExtra("body");

				Log.v("body", body);

				// Smack's parseName keeps the user part of a JID, so "alice@host/res" logs as
				// "alice".
				String from = StringUtils.parseName(intent.getStringExtra("from"));
				Log.v("from", from);
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Cases are tried in order: a pending shop-detail return, then a pending product-detail
		// return, then leaving a non-home tab, and last the double-press exit on the home tab.
		if (Global.ACTIVITY_INFO.equals("shop_detail")) {
			Shop shop = new Shop();
			// The shop id is an int, so IDS is narrowed here, while the product branch passes IDS
			// unchanged.
			shop.setShopId((int)Global.IDS);
			// The marker and id are cleared before the detail screen starts, so the next back
			// press falls through to the tab logic and does not open the screen again.
			Global.ACTIVITY_INFO = "";
			Global.IDS = -1;
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop", shop);
			Intent intent = new Intent(MainActivity.this,
					ShopProductListActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if(Global.ACTIVITY_INFO.equals("product_detail")){
			Product product = new Product();
			product.setProductId(Global.IDS);
			Global.ACTIVITY_INFO = "";
			Global.IDS = -1;
			Bundle bundle = new Bundle();
			bundle.putSerializable("product", product);
			Intent intent = new Intent(MainActivity.this,
					ProductDetailActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else if(Global.RADIO_ID != R.id.rb_home){
		    Fragment fragment = mainTabChange.getCurrentFragment();
			if (!(fragment instanceof FindFragment)
					|| ((FindFragment) fragment).isNeedToTabFragment()) {
				Global.RADIO_ID = R.id.rb_home;
				radioGroup.check(Global.RADIO_ID);
			}
		}else{
			long secondTime = System.currentTimeMillis();
			// The window is 2000 ms. A press at 10000 shows the toast and stores 10000. A press at
			// 11500 (gap 1500) exits. A press at 12500 instead (gap 2500) shows the toast again
			// and restarts the window.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序...", Toast.LENGTH_SHORT)
						.show();
				firstTime = secondTime;
			}else{		
				System.exit(0);				
				ActivityManager activityMgr= (ActivityManager) getSystemService("activity");
				activityMgr.killBackgroundProcesses(getPackageName());
			}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the shown fragment when it is one of the three types checked below.
		// Any other fragment, or none, drops the result.
		Fragment fragment = mainTabChange.getCurrentFragment();
		if (fragment instanceof FindFragment) {
			((FindFragment) fragment).onActivityResult(requestCode, resultCode, data);
		} else if (fragment instanceof PersonalInfoFragment) {
			((PersonalInfoFragment) fragment).onActivityResult(requestCode,  resultCode, data);
		}else if (fragment instanceof ShoppingCarFragment) {
			((ShoppingCarFragment) fragment).onActivityResult(requestCode,  resultCode, data);
		}

	}

}
