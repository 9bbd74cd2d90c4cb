/*
 * Shows a profile page with nickname, address, portrait and order, balance and voucher summaries,
 * plus rows that open orders, vouchers, collection, customer chat, settings or a share sheet. The
 * page refreshes each time the fragment is un-hidden and whenever an activity started from it
 * returns. Each refresh re-reads user_first_token, then calls getMineInfo, setNickname and
 * setPortrait. Cached values come from ZlineEditor. /user/mineInfo fills the summary counters, and
 * /user/detail fills a missing nickname and portrait URL. Each row except settings and share sends
 * a user without a token to LogInActivity.
 */
package com.pelbevik.consumer.fragment;

import static com.pelbevik.consumer.utils.ViewFindUtils.find;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appkefu.lib.interfaces.KFInterfaces;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.LogInActivity;
import com.pelbevik.consumer.activity.MyCollectionActivity;
import com.pelbevik.consumer.activity.MyInfoChangeActivity;
import com.pelbevik.consumer.activity.MyOrderActivity;
import com.pelbevik.consumer.activity.MyVouchersActivity;
import com.pelbevik.consumer.activity.SettingActivity;
import com.pelbevik.consumer.constants.Global;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.jsonbean.MineInfoJson;
import com.pelbevik.consumer.jsonbean.UserInfo;
import com.pelbevik.consumer.jsonbean.UserInfoJson;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.PackAgeInfoUtils;
import com.pelbevik.consumer.utils.ParserUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils.ResultInfo;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils.onResponseListener;
import com.pelbevik.consumer.view.CircleImageView;

import java.util.HashMap;

/**
 * 个人信息页面
 */
public class PersonalInfoFragment extends Fragment implements View.OnClickListener {
	
	private final String TAG = PersonalInfoFragment.class.getSimpleName();

	private Context context;

	private TextView tv_nick_name;
	private TextView tv_address;
	private CircleImageView civ_portrait;
	private TextView tv_my_order;
	private TextView tv_my_account;
	private TextView tv_my_vouchers;

	/**
	 * Set only in onHiddenChanged and onActivityResult. Until then it is null, which
	 * TextUtils.isEmpty treats as empty, so the guarded rows open the login screen.
	 */
	private String userToken;

	private ZlineEditor editor;
	private UserInfo userInfo;
	
    /**
     * Passed to share, which sends plain text when it is null.
     */
    private Uri uri;

	/**
	 * The customer-service group handed to KFInterfaces.startChat.
	 */
	private String workingGroup = "line0";
	
	/**
	 * Reused by getMineInfo, which clears it before each request; getUserDetail builds its own
	 * map.
	 */
	private HashMap<String, String> paramMap = new HashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_info, null);
		Log.d(TAG, "onCreateView--->");
		context = this.getActivity();
		// The editor exists before any refresh path reads the token or cached profile values.
		editor = new ZlineEditor(context);

		tv_nick_name = find(view, R.id.tv_nick_name);
		tv_address = find(view, R.id.tv_address);
		civ_portrait = find(view, R.id.civ_portrait);

		// 个人信息背景图片
		ImageView iv_person_info_bg = find(view, R.id.iv_person_info_bg);
		// 我的订单
		RelativeLayout rl_my_order = find(view, R.id.rl_my_order);
		tv_my_order = find(view, R.id.tv_my_order);
		tv_my_account = find(view, R.id.tv_my_account);
		// 我的优惠券
		RelativeLayout rl_my_vouchers = find(view, R.id.rl_my_vouchers);
		tv_my_vouchers = find(view, R.id.tv_my_vouchers);
		// 我的收藏
		RelativeLayout rl_my_collection = find(view, R.id.rl_my_collection);
		// 用户反馈
		RelativeLayout rl_user_feedback = find(view, R.id.rl_user_feedback);
		// 系统设置 
		RelativeLayout rl_setting = find(view, R.id.rl_setting);
		//当前版本
		TextView tv_version = find(view, R.id.tv_version);
		tv_version.setText(PackAgeInfoUtils.getVersionName(context));
		// 分享给朋友
		RelativeLayout rl_share_to_friends = find(view, R.id.rl_share_to_friends);

		// The seven click targets share this fragment's onClick, which switches on the view id.
		iv_person_info_bg.setOnClickListener(this);
		rl_my_order.setOnClickListener(this);
		rl_my_vouchers.setOnClickListener(this);
		rl_my_collection.setOnClickListener(this);
		rl_user_feedback.setOnClickListener(this);
		rl_share_to_friends.setOnClickListener(this);
		rl_setting.setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The same page name is used in onPageStart here and onPageEnd in onPause, so Umeng can
		// pair the two calls.
		MobclickAgent.onPageStart("MyListFragment");
	}


	/**
	 * 由于该布局会经常被关闭和显示，当显示的时候，需要加载已登录的用户是否设置了昵称，是否有地址等等
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only the transition to visible refreshes. userToken is read first because all three
		// calls depend on it. getMineInfo returns asynchronously, while the other two apply cached
		// values at once.
		if (!hidden) {
			userToken = editor.getExtra("user_first_token", "");
			getMineInfo();
			setNickname();
			setPortrait();
		}
		super.onHiddenChanged(hidden);
	}
	
	/*
	 * 在登录界面登录之后，又返回本页面，需要重新显示头像和昵称
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored, so any return, cancelled ones included,
		// refreshes the page. Every launch from this fragment uses 201.
		userToken = editor.getExtra("user_first_token", "");
		getMineInfo();
		setNickname();
		setPortrait();
	}
	
	/**
	 * 显示头像
	 */
	private void setPortrait() {
		// Without a token the default image shows, even when a portrait URL is still cached.
		if (TextUtils.isEmpty(userToken)) {
			//用户没有登录的情况
			civ_portrait.setImageResource(R.drawable.personal_photobg);
		} else {
			String potrait_url = editor.getExtra("potrait_url", "");
			L.d(TAG, "potrait_url--->" + potrait_url);
			if (!TextUtils.isEmpty(potrait_url)) {
				Picasso.with(context).load(potrait_url).placeholder(R.drawable.personal_photobg).into(civ_portrait);
			} else {
				civ_portrait.setImageResource(R.drawable.personal_photobg);
			}
		}
	}

	private void setNickname() {
		// Trimming makes a whitespace-only name count as missing, which matches the check in
		// getUserDetail.
		String nickName = editor.getExtra("nick_name", "").trim();
		if (TextUtils.isEmpty(userToken)) {
			tv_nick_name.setText("亲,你还未登录!");
			tv_address.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(nickName)) {
				// With no cached nickname, the server detail is fetched. Its success path saves
				// nick_name and calls back into this method when the saved name is non-empty.
				getUserDetail();
			} else {
				tv_nick_name.setText(nickName);
			}
			// The two saved parts are joined directly; for example, "A " + "B" gives "A B". If
			// both are empty, the address view is hidden.
			String address = editor.getExtra("pre_addr", "") + editor.getExtra("detail_addr", "");
			tv_address.setText(address);
			tv_address.setVisibility(!TextUtils.isEmpty(address) ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//个人信息背景图片
		case R.id.iv_person_info_bg:
			if (TextUtils.isEmpty(userToken)) {
				Intent intent = new Intent(context, LogInActivity.class);
				// Only this entry resets Global.BACK_FLAG before login; the other login launches
				// leave it as it is.
				Global.BACK_FLAG = 0;
				startActivityForResult(intent, 201);
			} else {
				Intent intent = new Intent(context, MyInfoChangeActivity.class);
				startActivityForResult(intent, 201);
			}
			break;
		//我的订单	
		case R.id.rl_my_order:
			if (TextUtils.isEmpty(userToken)) {
				Intent intent = new Intent(context, LogInActivity.class);
				startActivityForResult(intent, 201);
			} else {
				Intent intent = new Intent(context, MyOrderActivity.class);
				startActivityForResult(intent, 201);
			}
			break;
		//我的优惠券
		case R.id.rl_my_vouchers:
			if (TextUtils.isEmpty(userToken)) {
				Intent intent = new Intent(context, LogInActivity.class);
				startActivityForResult(intent, 201);
			} else {
				Intent intent = new Intent(context, MyVouchersActivity.class);
				startActivityForResult(intent, 201);
			}
			break;
		//我的收藏
		case R.id.rl_my_collection:
			if (TextUtils.isEmpty(userToken)) {
				Intent intent = new Intent(context, LogInActivity.class);
				startActivityForResult(intent, 201);
			} else {
				Intent intent = new Intent(context, MyCollectionActivity.class);
				startActivityForResult(intent, 201);
			}
			break;
		//用户反馈
		//这里咨询客服
		case R.id.rl_user_feedback:
			if (TextUtils.isEmpty(userToken)) {
				Intent intent = new Intent(context, LogInActivity.class);
				startActivityForResult(intent, 201);
			} else {
				chatWithKeFu(workingGroup);
			}
			break;
		//系统设置
		case R.id.rl_setting:
			// Settings opens with or without a token.
			Intent intent = new Intent(context, SettingActivity.class);
			startActivityForResult(intent, 201);
			break;
		//分享
		case R.id.rl_share_to_friends:
			MobclickAgent.onEvent(context, "V2_Tab4_click_share");
			// Shares fixed text plus the uri field, if it is set.
			share("零号线最专业", uri);
			break;
		default:
			break;
		}
	}

	
	private void chatWithKeFu(String workingGroup) {
		String mobile = editor.getExtra("user_phone", "").trim();
		L.d(TAG, "mobile--->" + mobile);
		if (TextUtils.isEmpty(mobile)) {
			// A fixed label is used as the chat nickname when no phone number is saved.
			mobile = "第三方登录用户";
		}
		KFInterfaces.setTagNickname(mobile);                                        //设置该次会话时，咨询用户的昵称
		KFInterfaces.startChat(getActivity(), workingGroup, "咨询客服", false);              //打开与客服代表的聊天窗口
	}
	

	
	/**
	 * 使用系统的分享面板
	 */
	private void share(String content, Uri uri) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (uri != null) {
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("image/*");
			shareIntent.putExtra("sms_body", content);
		} else {
			shareIntent.setType("text/plain");
		}
		shareIntent.putExtra(Intent.EXTRA_TITLE, "零号线");
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The system chooser lets the user pick the target app.
		startActivity(Intent.createChooser(shareIntent, "分享到"));
	}

	/**
	 * 获取用户的详细信息
	 */
	private void getUserDetail() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// A local map shadows the field, so this request cannot change the map getMineInfo fills.
		paramMap.put("userToken", editor.getExtra("user_first_token", ""));

		ZlineNetRequestUtils.postJson(context, HttpServer.baseUrl + "/user/detail",
				paramMap, new onResponseListener() {

					@Override
					public void onSuccess(ResultInfo resultInfo) {
						L.d(TAG, "result--->" + resultInfo.result);
						UserInfoJson json = (UserInfoJson) ParserUtils.parse(
								resultInfo.result, UserInfoJson.class);
						if (json != null && json.response != null
								&& json.response.user != null) {
							userInfo = json.response.user;
							// An empty nickname falls back to the saved phone; for example,
							// nickName "" with phone saved stores the phone as nick_name.
							editor.putExtra("nick_name",
									TextUtils.isEmpty(userInfo.nickName) ? editor.getExtra("user_phone", "")
									: userInfo.nickName);
							// The URL is stored even when empty, in which case setPortrait shows
							// the default image.
							editor.putExtra("potrait_url", userInfo.picUrlBig);
							// If both nickName and the phone are empty, the saved name is empty.
							// Calling setNickname would then call getUserDetail again and repeat
							// the request without end, so it is only called back for a non-empty
							// name.
							if (!TextUtils.isEmpty(editor.getExtra("nick_name", "").trim())) {
								setNickname();
							}
							setPortrait();
						}
					}

					@Override
					public void onPre(ResultInfo resultInfo) {

					}

					// Failures are ignored, and the nickname view keeps its current text.
					@Override
					public void onFailure(ResultInfo resultInfo) {

					}
				});

	}
	
	private void getMineInfo() {
		// Without a token the counters are hidden and no request is sent.
		if (TextUtils.isEmpty(userToken)) {
			setMineInfoEmpty();
		} else {
			paramMap.clear();
			paramMap.put("userToken", userToken);
			L.d(TAG, "userToken--->" + userToken);
			ZlineNetRequestUtils.postJson(context, HttpServer.baseUrl + "/user/mineInfo",
					paramMap, new onResponseListener() {
						
						@Override
						public void onSuccess(ResultInfo resultInfo) {
							L.d(TAG, "result--->" + resultInfo.result);
							MineInfoJson json = (MineInfoJson) ParserUtils.parse(resultInfo.result, MineInfoJson.class);
							
							// Success needs a parsed body with a response whose errorCode is 1. A
							// null parse, a missing response or any other code hides the counters.
							if (json == null || json.response == null
									|| json.response.errorCode != 1) {
								setMineInfoEmpty();
							} else {
								tv_my_order.setVisibility(View.VISIBLE);
								tv_my_account.setVisibility(View.VISIBLE);
								tv_my_vouchers.setVisibility(View.VISIBLE);
								tv_my_order.setText(json.response.orderInfo);
								// The balance is shown with a ￥ prefix.
								tv_my_account.setText("￥"+ json.response.balance);
								tv_my_vouchers.setText(json.response.voucherInfo);
							}
						}
						
						@Override
						public void onPre(ResultInfo resultInfo) {
						}
						
						@Override
						public void onFailure(ResultInfo resultInfo) {
							// A failed request hides the counters, the same as a bad reply.
							setMineInfoEmpty();
						}
					});
		}
	}
	
	/**
	 * Public; it hides the three summary views that getMineInfo shows on success.
	 */
	public void setMineInfoEmpty() {
		tv_my_order.setVisibility(View.GONE);
		tv_my_account.setVisibility(View.GONE);
		tv_my_vouchers.setVisibility(View.GONE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyListFragment");
	}
}
