/*
 * Shows the signed-in user's profile and lets them edit it, sign out, or pick a new portrait.
 * onCreate binds the rows and then calls getUserDetail, which posts to /user/detail, caches the
 * nickname and portrait URL in the ZlineEditor store and fills the rows through setPortrait and
 * showUI. Each row click opens a dialog or date picker whose input is checked and posted through
 * changeUserDetail or changeUserPassword; a successful detail change calls getUserDetail again so
 * the rows show the server's values. A new portrait goes from the gallery or camera to the system
 * cropper and then to modifyPortrait, which writes the cropped bitmap to userPortraitPath and
 * uploads it. Every request reads the token from the store, and all requests share one
 * LoadingDialog that onPre shows and the callbacks dismiss.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.squareup.picasso.Picasso;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.jsonbean.MineInfoJson;
import com.pelbevik.consumer.jsonbean.UserInfo;
import com.pelbevik.consumer.jsonbean.UserInfoJson;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.AccessTokenKeeper;
import com.pelbevik.consumer.utils.DES3Utils;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.ParserUtils;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils.ResultInfo;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils.onResponseListener;
import com.pelbevik.consumer.view.CircleImageView;
import com.pelbevik.consumer.view.DialogPopWidget.CustomDialogTwoBtn;
import com.pelbevik.consumer.view.DialogPopWidget.CustomEditDialog;
import com.pelbevik.consumer.view.DialogPopWidget.CustomItemDialog;
import com.pelbevik.consumer.view.DialogPopWidget.entity.CustomItem;
import com.pelbevik.consumer.view.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 个人信息修改页面
 */
public class MyInfoChangeActivity extends Activity implements View.OnClickListener{

	private final String TAG = MyInfoChangeActivity.class.getSimpleName();
	/**
	 * Held as a field so the anonymous listeners below can reach the activity as a Context without
	 * writing MyInfoChangeActivity.this.
	 */
	private Context context = this;
	/**
	 * Key-value store that holds "user_first_token", read again before each request, plus the
	 * cached "nick_name" and "potrait_url"; logout clears it.
	 */
	private ZlineEditor editor;
	/**
	 * One loading dialog for every request; each onPre sets its own message and shows it, and the
	 * success and failure callbacks dismiss it.
	 */
	private LoadingDialog ld;
	/**
	 * Set only after a successful detail parse; showUI dereferences it, so showUI must only run
	 * after that assignment.
	 */
	private UserInfo userInfo;
	
	//对话框的item数据(如:相册选取，拍照获取等)
	private ArrayList<CustomItem> popItems = new ArrayList<CustomItem>();
	/**
	 * The gender, nickname and email dialogs are kept as fields so that changeUserDetail can close
	 * them once the server has answered.
	 */
	private CustomItemDialog genderDialog;
	private CustomEditDialog nickNameDialog;
	/**
	 * Closed by changeUserPassword after the server answers.
	 */
	private CustomEditDialog passwordDialog;
	private CustomEditDialog emailDialog;
	//相机拍照时头像存放路径
	private String userPortraitPath;
	/**
	 * Read once in onCreate and used only to build userPortraitPath; requests read the token from
	 * the store instead.
	 */
	private String userToken;
	
	/**
	 * Kept so that logout can sign out of QQ and unregister from WeChat.
	 */
	private QQAuth qqAuth;
	private IWXAPI weChatApi;
	
	private TextView tv_common_header_title;
	private LinearLayout ll_common_header_left;
	private LinearLayout ll_common_header_right;
	private CircleImageView civ_portrait;
	private TextView tv_nickname;
	private TextView tv_vip_level;
	private TextView tv_mobile;
	private TextView tv_password;
	private TextView tv_email;
	private TextView tv_gender;
	private TextView tv_birthday;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the three
	 * values must stay distinct.
	 */
	private static final int IMAGE_FROM_GALLERY = 0;//相册获取图片
	private static final int IMAGE_FROM_CAMERA = 1;//相机拍摄获取图片
	private static final int IMAGE_CROP = 2;//剪切图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_change);
		
		// Both clients are created here because logout needs them later.
		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",context);
		weChatApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		weChatApi.registerApp("YOUR_WECHAT_APP_ID");
		editor = new ZlineEditor(context);
		
		// Every view is looked up through the window's decor view.
		View rootView = this.getWindow().getDecorView();
		tv_common_header_title = ViewFindUtils.find(rootView, R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(rootView, R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(rootView, R.id.ll_common_header_right);
		tv_common_header_title.setText("个人信息");
		// The header's left area behaves like the back key.
		ll_common_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitWithAnim();
			}
		});
		
		RelativeLayout rl_portrait = ViewFindUtils.find(rootView, R.id.rl_portrait);
		civ_portrait = ViewFindUtils.find(rootView, R.id.civ_portrait);
		rl_portrait.setOnClickListener(this);
		
		RelativeLayout rl_nickname = ViewFindUtils.find(rootView, R.id.rl_nickname);
		tv_nickname = ViewFindUtils.find(rootView, R.id.tv_nickname);
		rl_nickname.setOnClickListener(this);
		
		RelativeLayout rl_vip_level = ViewFindUtils.find(rootView, R.id.rl_vip_level);
		tv_vip_level = ViewFindUtils.find(rootView, R.id.tv_vip_level);
		rl_vip_level.setOnClickListener(this);
		
		RelativeLayout rl_delivery_address = ViewFindUtils.find(rootView, R.id.rl_delivery_address);
		rl_delivery_address.setOnClickListener(this);
		
		RelativeLayout rl_mobile = ViewFindUtils.find(rootView, R.id.rl_mobile);
		tv_mobile = ViewFindUtils.find(rootView, R.id.tv_mobile);
		rl_mobile.setOnClickListener(this);
		
		RelativeLayout rl_password = ViewFindUtils.find(rootView, R.id.rl_password);
		tv_password = ViewFindUtils.find(rootView, R.id.tv_password);
		rl_password.setOnClickListener(this);
		
		RelativeLayout rl_email = ViewFindUtils.find(rootView, R.id.rl_email);
		tv_email = ViewFindUtils.find(rootView, R.id.tv_email);
		rl_email.setOnClickListener(this);
		
		RelativeLayout rl_gender = ViewFindUtils.find(rootView, R.id.rl_gender);
		tv_gender = ViewFindUtils.find(rootView, R.id.tv_gender);
		rl_gender.setOnClickListener(this);
		
		RelativeLayout rl_birthday = ViewFindUtils.find(rootView, R.id.rl_birthday);
		tv_birthday = ViewFindUtils.find(rootView, R.id.tv_birthday);
		rl_birthday.setOnClickListener(this);
		
		TextView tv_log_out = ViewFindUtils.find(rootView, R.id.tv_log_out);
		tv_log_out.setOnClickListener(this);
		
		// Must be created before getUserDetail, because that request's onPre shows this dialog at
		// once.
		ld = new LoadingDialog(context);
		
		userToken = editor.getExtra("user_first_token", "");
		// The cache file name is built from the token's text before its first '@'. For example,
		// the token "abc@xyz" gives "<external cache dir>/abc_portrait.jpg". The same file
		// receives the camera photo and the cropped image.
		userPortraitPath = context.getExternalCacheDir()+"/"+userToken.substring(0, userToken.indexOf("@"))+"_portrait.jpg";
		// Called last because its onPre calls setEmptyData, which writes to the text views bound
		// above.
		getUserDetail();
	}

	
	/**
	 * 设置头像
	 */
	private void setPortrait() {
		// The URL is stored by getUserDetail and by modifyPortrait. An empty value shows the
		// default drawable, and Picasso shows the same drawable while a non-empty URL loads.
		String potrait_url = editor.getExtra("potrait_url", "");
		L.d(TAG, "potrait_url--->"+potrait_url);
		if(!TextUtils.isEmpty(potrait_url)){
			Picasso.with(context).load(potrait_url).placeholder(R.drawable.personal_photobg).into(civ_portrait);
		}else{
			civ_portrait.setImageResource(R.drawable.personal_photobg);
		}
	}
	
	
	/**
	 * 获取用户信息
	 */
	private void getUserDetail() {
		String url = HttpServer.baseUrl + "/user/detail";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The token is read from the store on each call rather than from userToken.
		paramMap.put("userToken", editor.getExtra("user_first_token", ""));
		ZlineNetRequestUtils.postJson(context, url, paramMap, new onResponseListener() {
			
			@Override
			public void onSuccess(ResultInfo resultInfo) {
				L.d(TAG, "result--->"+resultInfo.result);
				// The dialog is dismissed before parsing, so it closes whether or not the parse
				// succeeds.
				ld.dismiss();
				UserInfoJson json = ParserUtils.parse(resultInfo.result, UserInfoJson.class);
				if(json!=null && json.response!=null && json.response.user!=null){
					userInfo = json.response.user;
					L.d(TAG, "userInfo--->"+String.valueOf(userInfo));
					// An empty server nickname is cached as the stored "user_phone" value instead.
					editor.putExtra("nick_name", TextUtils.isEmpty(userInfo.nickName)?editor.getExtra("user_phone", ""):userInfo.nickName);
					editor.putExtra("potrait_url", userInfo.picUrlBig);
					// The portrait URL is stored first because setPortrait reads it back from the
					// store, and only then does showUI fill the text rows.
					setPortrait();
					showUI();
				}else {
					// A missing user in a well-formed reply and unparseable text both lead to this
					// dialog, which lets the user reload or leave.
					showTipDialog("个人信息获取失败~");
				}
			}
			
			@Override
			public void onPre(ResultInfo resultInfo) {
				// Clears the rows so that old values are not shown while the request runs.
				setEmptyData();
				ld.setMsg("正在获取个人信息...");
				ld.show();
			}
			
			@Override
			public void onFailure(ResultInfo resultInfo) {
				// Clears the rows again, then offers a reload or exit through showTipDialog.
				setEmptyData();
				ld.dismiss();
				showTipDialog("网络不给力,请检查网络状况~");
			}
		});
	}
	
	/**
	 * 修改个人信息
	 */
	private void changeUserDetail(HashMap<String, String> paramMap,final String content) {
		// content names the field in every message. For example, "昵称" gives "正在修改昵称...", then
		// "昵称修改成功" or "昵称修改失败,<server msg>".
		String url = HttpServer.baseUrl + "/user/changeDetail";
		ZlineNetRequestUtils.postJson(context, url, paramMap, new onResponseListener() {
			
			@Override
			public void onSuccess(ResultInfo resultInfo) {
				L.d(TAG, "result--->"+resultInfo.result);
				MineInfoJson json = ParserUtils.parse(resultInfo.result, MineInfoJson.class);
				// errorCode 1 means success. The profile is then fetched again so that showUI
				// displays what the server stored.
				if(json!=null && json.response!=null && json.response.errorCode==1){
					T.showShort(context, content+"修改成功");
					getUserDetail();
				}else {
					// The server's msg is appended only when a response object was parsed;
					// otherwise only the bare failure text is shown.
					T.showShort(context, content+"修改失败"+(json!=null && json.response!=null ? ","+json.response.msg : ""));
				}
				ld.dismiss();
				// Each dialog is null until its row is first opened, hence the checks. All three
				// are closed after any parsed answer, success or not.
				if(genderDialog!=null){
					genderDialog.dismiss();
				}
				if(nickNameDialog!=null){
					nickNameDialog.dismiss();
				}
				if(emailDialog!=null){
					emailDialog.dismiss();
				}
			}
			
			@Override
			public void onPre(ResultInfo resultInfo) {
				ld.setMsg("正在修改"+content+"...");
				ld.show();
			}
			
			@Override
			public void onFailure(ResultInfo resultInfo) {
				// On network failure the edit dialogs stay open, so the user can submit again.
				ld.dismiss();
				T.showShort(context, content+"修改失败,请检查网络状况~");
			}
		});
	}
	
	
	/**
	 * 修改密码
	 */
	private void changeUserPassword(HashMap<String, String> paramMap,final String content) {
		// Same callback shape as changeUserDetail, but against /user/changePassword.
		String url = HttpServer.baseUrl + "/user/changePassword";
		ZlineNetRequestUtils.postJson(context, url, paramMap, new onResponseListener() {
			
			@Override
			public void onSuccess(ResultInfo resultInfo) {
				L.d(TAG, "result--->"+resultInfo.result);
				MineInfoJson json = ParserUtils.parse(resultInfo.result, MineInfoJson.class);
				if(json!=null && json.response!=null && json.response.errorCode==1){
					T.showShort(context, content+"修改成功,请重新登录");
					// Opens the login screen on top of this activity; this activity itself is not
					// finished here.
					startActivity(new Intent(context, LogInActivity.class));
				}else {
					T.showShort(context, content+"修改失败"+(json!=null && json.response!=null ? ","+json.response.msg : ""));
				}
				// Only the password dialog is closed here; it is closed after any parsed answer.
				ld.dismiss();
				if(passwordDialog!=null){
					passwordDialog.dismiss();
				}
			}
			
			@Override
			public void onPre(ResultInfo resultInfo) {
				ld.setMsg("正在修改"+content+"...");
				ld.show();
			}
			
			@Override
			public void onFailure(ResultInfo resultInfo) {
				ld.dismiss();
				T.showShort(context, content+"修改失败~");
			}
		});
	}
	
	/**
	 * Puts the default portrait back and blanks every text row. It is called before and after a
	 * failed load.
	 */
	public void setEmptyData(){
		civ_portrait.setImageResource(R.drawable.personal_photobg);
		tv_nickname.setText("");
		tv_vip_level.setText("");
		tv_mobile.setText("");
		tv_password.setText("");
		tv_email.setText("");
		tv_gender.setText("");
		tv_birthday.setText("");
	}
	
	/**
	 * Maps userInfo to display text. For example, userLevel 3 shows "3级", and an empty mail or
	 * birthday shows "未设置".
	 */
	private void showUI() {
		tv_nickname.setText(userInfo.nickName);
		tv_vip_level.setText(userInfo.userLevel+"级");
		tv_mobile.setText(userInfo.mobile);
		// The real password is never shown; the row always shows six asterisks once details have
		// loaded.
		tv_password.setText("******");
		tv_email.setText(TextUtils.isEmpty(userInfo.mail)?"未设置":userInfo.mail);
		// 1 shows as "女" and every other value as "男", which matches the 0 and 1 that
		// showGenderDialog sends.
		tv_gender.setText(userInfo.sex==1?"女":"男");
		if(TextUtils.isEmpty(userInfo.birthday)){
			tv_birthday.setText("未设置");
		}else {
			// Keeps the first 10 characters, so "1990-01-01 00:00:00" shows as "1990-01-01"; the
			// server value needs at least 10 characters.
			String birthday = userInfo.birthday.substring(0, 10);
			tv_birthday.setText(birthday);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_portrait:// 头像设置
			showPortraitPop();
			break;
		case R.id.rl_nickname:// 昵称设置
			showNickNameDialog();
			break;
		case R.id.rl_delivery_address:// 送餐地址
			Intent intent = new Intent(context, DeliveryAddressManageActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_password:// 修改密码
			showPasswordDialog();
			break;
		case R.id.rl_email:// 邮箱地址
			showEmailDialog();
			break;
		case R.id.rl_gender:// 性别设置
			showGenderDialog();
			break;
		case R.id.rl_birthday:// 生日只能在未设置时修改
			// The picker opens only while the row still reads "未设置", so a birthday that is already
			// set cannot be changed from here.
			if (tv_birthday.getText().toString().trim().equals("未设置")) {
				MyDatePickerDialog dpd = new MyDatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, so +1 comes first and both parts are
								// then zero-padded. For example, 1990, month 0, day 5 gives
								// "1990-01-05".
								String birthday = year + "-"+ timeStrWithZero((monthOfYear + 1) + "")+ "-" + timeStrWithZero(dayOfMonth + "");
								L.d(TAG, "birthday--->" + birthday);
								HashMap<String, String> paramMap = new HashMap<String, String>();
								paramMap.put("userToken",editor.getExtra("user_first_token", ""));
								paramMap.put("birthday", birthday + "");
								changeUserDetail(paramMap, "生日");
							}
						}, 1990, 00, 01);
				dpd.show();// 显示DatePickerDialog组件
			}
			// This warning appears on every tap of the birthday row, including when the picker is
			// not shown.
			T.showLong(context, "生日提交成功后将不能再修改!");
			break;
		case R.id.tv_log_out:// 退出登录
			logout();
			break;

		default:
			break;
		}

	}
	
	

	/**
	 * 显示头像设置对话框
	 */
	private void showPortraitPop() {
		// popItems is shared by the portrait and gender dialogs, so it is emptied first to keep
		// the items from the other dialog out.
		popItems.clear();
		CustomItem customItem = new CustomItem("从相册选取", R.drawable.personal_icon_album);
		popItems.add(customItem);
		CustomItem customItem1 = new CustomItem("拍照获取", R.drawable.personal_icon_camera);
		popItems.add(customItem1);
		final CustomItemDialog portraitDialog = new CustomItemDialog(context, popItems);
		portraitDialog.setTitle("头像设置");
		portraitDialog.setTitleColor(Color.parseColor("#f5f5f5"));
		portraitDialog.setTitleSize(18);
		portraitDialog.setTitleBgColor(Color.parseColor("#409ED7"));
		portraitDialog.setItemText(Color.parseColor("#383838"), 17);
		portraitDialog.setItemSelector(Color.parseColor("#EBEBEB"));
		portraitDialog.setItemExtraPadding(0, 5, 0, 5);
		portraitDialog.setCornerRadius(4);
		portraitDialog.show();
		portraitDialog.setOnOperItemClickL(new CustomItemDialog.OnOperItemClickL() {

			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The menu closes before the chosen picker or camera activity is started.
				portraitDialog.dismiss();
				
				switch (position) {
				case 0:// 从相册选取
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*");// 打开相册,设置意图类型
					// The result arrives at onActivityResult with IMAGE_FROM_GALLERY, and the
					// picked image's Uri is in data.
					intentFromGallery.setAction(Intent.ACTION_PICK);
					startActivityForResult(intentFromGallery, IMAGE_FROM_GALLERY);
					break;
				case 1:// 拍照获取
					// 指定调用相机拍照后照片的储存路径
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full photo to userPortraitPath, so onActivityResult
					// crops that file rather than reading the returned Intent.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(userPortraitPath)));
					startActivityForResult(intentFromCapture, IMAGE_FROM_CAMERA);
					break;

				default:
					break;
				}
			}
		});

	}
	
	/**
	 * 显示性别设置对话框
	 */
	private void showGenderDialog() {
		popItems.clear();
		CustomItem customItem = new CustomItem("男", 0);
		popItems.add(customItem);
		CustomItem customItem1 = new CustomItem("女", 0);
		popItems.add(customItem1);
		genderDialog = new CustomItemDialog(context, popItems);
		genderDialog.setTitle("性别设置");
		genderDialog.setTitleColor(Color.parseColor("#f5f5f5"));
		genderDialog.setTitleSize(18);
		genderDialog.setTitleBgColor(Color.parseColor("#409ED7"));
		genderDialog.setItemText(Color.parseColor("#383838"), 17);
		genderDialog.setItemSelector(Color.parseColor("#EBEBEB"));
		genderDialog.setItemExtraPadding(0, 5, 0, 5);
		genderDialog.setCornerRadius(4);
		genderDialog.show();
		genderDialog.setOnOperItemClickL(new CustomItemDialog.OnOperItemClickL() {

			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,int position, long id) {
				genderDialog.dismiss();
				// Defaults to 0 ("男") if the position is neither 0 nor 1.
				int sex = 0;
				switch (position) {
				case 0:// 男
					sex = 0;
					break;
				case 1:// 女
					sex = 1;
					break;

				default:
					break;
				}
				//修改性别
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("userToken", editor.getExtra("user_first_token", ""));
				paramMap.put("sex", sex+"");
				// Closing genderDialog here and again in changeUserDetail does no harm, since both
				// call dismiss on the same dialog.
				changeUserDetail(paramMap, "性别");
			}
		});

	}
	
	
	/**
	 * 显示昵称设置对话框
	 */
	private void showNickNameDialog() {
		nickNameDialog = new CustomEditDialog(context, 1);
		nickNameDialog.setTitle("昵称设置");
		nickNameDialog.setTitleColor(Color.parseColor("#f5f5f5"));
		nickNameDialog.setTitleSize(18);
		nickNameDialog.setTitleBgColor(Color.parseColor("#409ED7"));
		nickNameDialog.setEditTextHint("请输入昵称");
		nickNameDialog.show();
		nickNameDialog.setonBtnLeftClickL("取消", new CustomEditDialog.OnBtnLeftClickL() {
			
			@Override
			public void onBtnLeftClick(ArrayList<String> editContents) {
				nickNameDialog.dismiss();
			}
		});
		nickNameDialog.setonBtnRightClickL("确认", new CustomEditDialog.OnBtnRightClickL() {
			
			@Override
			public void onBtnRightClick(ArrayList<String> editContents) {
				// Only the first entry is read. It must be non-empty and at most 15 characters;
				// for example, a 16-character name is rejected with a toast.
				String nickName = editContents.get(0);
				if(TextUtils.isEmpty(nickName)){
					T.showShort(context, "请输入昵称");
				}else{
					L.d(TAG, "nickName.length()--->"+nickName.length());
					if(nickName.length()>15){
						T.showShort(context, "昵称最大长度15位");
					}else{
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("userToken", editor.getExtra("user_first_token", ""));
						paramMap.put("nickName", nickName);
						changeUserDetail(paramMap, "昵称");
					}
				}
			}
		});
	}
	
	
	/**
	 * 显示密码修改对话框
	 */
	private void showPasswordDialog() {
		passwordDialog = new CustomEditDialog(context, 3);
		passwordDialog.setTitle("密码修改");
		passwordDialog.setTitleColor(Color.parseColor("#f5f5f5"));
		passwordDialog.setTitleSize(18);
		passwordDialog.setTitleBgColor(Color.parseColor("#409ED7"));
		passwordDialog.show();
		passwordDialog.setEditTextHint("旧密码","新密码","确认密码");
		passwordDialog.setEditTextInputType(129);
		passwordDialog.setonBtnLeftClickL("取消", new CustomEditDialog.OnBtnLeftClickL() {
			
			@Override
			public void onBtnLeftClick(ArrayList<String> editContents) {
				passwordDialog.dismiss();
			}
		});
		passwordDialog.setonBtnRightClickL("确认", new CustomEditDialog.OnBtnRightClickL() {
			
			@Override
			public void onBtnRightClick(ArrayList<String> editContents) {
				// The three entries are read in the order of the hints: old password, new
				// password, confirmation.
				String oldPassword = editContents.get(0);
				String newPassword = editContents.get(1);
				String newPasswordConfirm = editContents.get(2);
				// The checks run in order and only the first failing one is reported. Both new
				// entries must match, have 6 to 20 characters, and differ from the old password;
				// for example, "abc12" (5 characters) is rejected.
				if(TextUtils.isEmpty(oldPassword)){
					T.showShort(context, "请输入旧密码");
				}else if (TextUtils.isEmpty(newPassword)) {
					T.showShort(context, "请输入新密码");
				}else if (TextUtils.isEmpty(newPasswordConfirm)) {
					T.showShort(context, "请输入确认密码");
				}else if(!newPassword.equals(newPasswordConfirm)){
					T.showShort(context, "新密码与确认密码不一致");
				}else if(newPassword.length()<6 || newPassword.length()>20){
					T.showShort(context, "密码最少6位,最多20位");
				}else if (newPassword.equals(oldPassword)) {
					T.showShort(context, "新密码与旧密码一致,无需修改");
				}else {
					//修改密码
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("userToken", editor.getExtra("user_first_token", ""));
					// Both passwords are sent encrypted by DES3Utils, never as plain text.
					paramMap.put("oldPassword", DES3Utils.encrypt(oldPassword));
					paramMap.put("newPassword", DES3Utils.encrypt(newPassword));
					changeUserPassword(paramMap, "密码");
				}
			}
		});
	}
	
	
	/**
	 * 邮箱设置
	 */
	private void showEmailDialog() {
		emailDialog = new CustomEditDialog(context, 1);
		emailDialog.setTitle("邮箱设置");
		emailDialog.setTitleColor(Color.parseColor("#f5f5f5"));
		emailDialog.setTitleSize(18);
		emailDialog.setTitleBgColor(Color.parseColor("#409ED7"));
		emailDialog.show();
		emailDialog.setEditTextHint("请输入邮箱");
		emailDialog.setonBtnLeftClickL("取消", new CustomEditDialog.OnBtnLeftClickL() {
			
			@Override
			public void onBtnLeftClick(ArrayList<String> editContents) {
				emailDialog.dismiss();;
			}
		});
		emailDialog.setonBtnRightClickL("确认", new CustomEditDialog.OnBtnRightClickL() {
			
			@Override
			public void onBtnRightClick(ArrayList<String> editContents) {
				String email = editContents.get(0);
				// An empty entry and a malformed entry get different messages; only an address
				// that passes checkEmail is posted.
				if(TextUtils.isEmpty(email)){
					T.showShort(context, "请输入邮箱");
				}else if (!checkEmail(email)) {
					T.showShort(context, "请输入有效的邮箱");
				}else {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("userToken", editor.getExtra("user_first_token", ""));
					paramMap.put("email", email);
					changeUserDetail(paramMap, "邮箱");
				}
			}
		});
	}
	
	
	/**
	 * 退出登录
	 */
	private void logout() {
		// Posts the token to /user/logout. Only after the server confirms are local data and
		// third-party sessions cleared.
		String url = HttpServer.baseUrl + "/user/logout";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userToken", editor.getExtra("user_first_token", ""));
		ZlineNetRequestUtils.postJson(context, url, paramMap, new onResponseListener() {
			@Override
			public void onSuccess(ResultInfo resultInfo) {
				ld.dismiss();
				L.d(TAG, "result--->"+resultInfo.result);
				MineInfoJson json = ParserUtils.parse(resultInfo.result, MineInfoJson.class);
				// With a parsed response, errorCode 1 means signed out; any other code shows the
				// server's msg and keeps the user on this screen.
				if(json!=null && json.response!=null){
					if(json.response.errorCode==1){
						T.showShort(context, "退出登录成功!");
						// Clearing the store removes the token and the cached profile values, so
						// no later request from this app state carries the old token.
						editor.clear();
						qqAuth.logout(context);
						weChatApi.unregisterApp();
						Oauth2AccessToken oauth2AccessToken = AccessTokenKeeper.readAccessToken(context);
						LogoutAPI api = new LogoutAPI(oauth2AccessToken);
						// The Weibo logout uses the stored Weibo access token; its result is not
						// listened to.
						api.logout(null);
						finish();
					}else {
						T.showShort(context, json.response.msg);
					}
				}else {
					T.showShort(context, "退出登录失败!");
				}
			}
			
			@Override
			public void onPre(ResultInfo resultInfo) {
				ld.setMsg("正在退出登录...");
				ld.show();
			}
			
			@Override
			public void onFailure(ResultInfo resultInfo) {
				ld.dismiss();
				T.showShort(context, "退出登录失败!");
			}
		});
	}
	
	
	/**
	 * Left-pads a one-character string with "0". For example, "3" becomes "03", while "12" and ""
	 * are returned unchanged.
	 */
	public static String timeStrWithZero(String timeStr) {
		if (1 == timeStr.length()) {
			return "0" + timeStr;
		} else {
			return timeStr;
		}
	}
	
	
	/**
	 * 验证邮箱格式
	 */
	private boolean checkEmail(String email) {
		String regex = "\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?"; // 定义验证规则
		return Pattern.matches(regex, email);

	}
	
	/**
	 * 相机拍照，相册选取，获取头像
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip every branch and only reach the superclass.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_FROM_GALLERY:// 相册选取
				// The Uri of the picked image is handed to the cropper.
				Uri uri = data.getData();
				// 调用系统裁剪图片
				crop(uri);
				break;
			case IMAGE_FROM_CAMERA:// 拍摄获取
				// 调用系统裁剪图片
				crop(Uri.fromFile(new File(userPortraitPath)));// 原图为相机拍照保存的图片
				break;
			case IMAGE_CROP:// 裁剪图片
				// Only the crop result reaches the upload step, so every portrait passes through
				// crop first.
				modifyPortrait(data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/***
	 * 调用系统裁剪图片
	 */
	public void crop(Uri uri) {
		// Asks the system crop activity for a square 150x150 image; the result comes back with
		// IMAGE_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 1:1
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		// return-data true places the cropped Bitmap in the result's extras under "data", which
		// modifyPortrait reads.
		intent.putExtra("return-data", true);// 返回数据
		startActivityForResult(intent, IMAGE_CROP);
	}

	
	/**
	 * 修改个人头像
	 */
	private void modifyPortrait(Intent data) {
		try {
			// If no extras come back, the method does nothing, with no upload and no message.
			Bundle extras = data.getExtras();//返回存放图片的一个Bundle
			if (extras != null) {
				
				final Bitmap bitmap = extras.getParcelable("data");
				FileOutputStream fos = null;
				// The cropped image overwrites the file at userPortraitPath, replacing any camera
				// photo stored there.
				File file = new File(userPortraitPath);
				fos = new FileOutputStream(file);
				//Bitmap转File
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				//url地址
				String url = HttpServer.baseUrl + "/imageupload";

				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("userToken", editor.getExtra("user_first_token", ""));

				// Uploads the file just written, along with the token, to /imageupload.
				ZlineNetRequestUtils.uploadImage(userPortraitPath, url, paramMap,new onResponseListener() {
							
							@Override
							public void onSuccess(ResultInfo resultInfo) {
								L.d(TAG, "result--->"+ resultInfo.result+"&"+resultInfo.statusCode);
								MineInfoJson json = ParserUtils.parse(resultInfo.result, MineInfoJson.class);
								ld.dismiss();
								if(json!=null && json.response!=null && json.response.errorCode==1){
									T.showShort(context, "头像修改成功");
									// The new URL is cached so setPortrait loads it next time, and
									// the local bitmap is shown at once instead of reloading.
									editor.putExtra("potrait_url", json.response.picUrlBig);
									civ_portrait.setImageBitmap(bitmap);;
								}else{
									T.showShort(context, "头像修改失败");
								}
							}
							
							@Override
							public void onPre(ResultInfo resultInfo) {
								ld.setMsg("正在修改头像...");
								ld.show();
							}
							
							@Override
							public void onFailure(ResultInfo resultInfo) {
								T.showShort(context, "头像修改失败,请检查网络状况~");
								ld.dismiss();
							}
						});
			}
		} catch (IOException e) {
			e.printStackTrace();
			T.showShort(context, "头像修改失败");
		}
	}
	
	
	/**
	 * Used only when loading details fails. "确定" closes this activity, and "重新加载" calls
	 * getUserDetail again.
	 */
	private void showTipDialog(String tip){
		final CustomDialogTwoBtn dialog = new CustomDialogTwoBtn(context);
		dialog.setContent(tip);
		// Touching outside and the back key are both disabled, so the user must pick one of the
		// two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setonBtnLeftClickL("确定", new CustomDialogTwoBtn.OnBtnLeftClickL() {
			
			@Override
			public void onBtnLeftClick() {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setonBtnRightClickL("重新加载", new CustomDialogTwoBtn.OnBtnRightClickL() {
			
			@Override
			public void onBtnRightClick() {
				dialog.dismiss();
				getUserDetail();
			}
		});
	}
	
	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// exitWithAnim finishes the activity with the slide-out transition, and then the default
		// back handling runs.
		exitWithAnim();
		super.onBackPressed();
	}

	// finish with anim
	public void exitWithAnim() {
		// The transition is overridden right after finish, so this activity slides out to the left
		// while the next screen shows no animation.
		finish();
		this.overridePendingTransition(R.anim.ui_no_anim,
				R.anim.ui_push_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * A date picker whose onStop is empty, so nothing from DatePickerDialog's own onStop runs when
	 * the dialog stops.
	 */
	public class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * 空实现,不调用父类的onStop
		 */
		@Override
		protected void onStop() {
		}

	}
}
