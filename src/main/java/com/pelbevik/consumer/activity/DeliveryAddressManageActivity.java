/*
 * Manages the user's saved delivery addresses in a swipe-to-reveal list. onCreate wires the header
 * and the list, then getAddressList posts the user token to /address/list and appends the returned
 * addresses to contents, which the adapter shares. showDeleteDialog asks for confirmation and then
 * calls deleteAddress. That method removes the matching row from the local SQLite store, posts to
 * /address/delete, and on a success code removes the entry from contents. Both request paths end
 * in showUi, which switches between the empty tip and the list.
 */
package com.pelbevik.consumer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.DeliveryAddressManageAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.TerminalUserAddressEntity;
import com.pelbevik.consumer.jsonbean.DeliveryAddressJson;
import com.pelbevik.consumer.jsonbean.MineInfoJson;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.ParserUtils;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils;
import com.pelbevik.consumer.view.DialogPopWidget.CustomDialogTwoBtn;
import com.pelbevik.consumer.view.EmptyLayout;
import com.pelbevik.consumer.view.LoadingDialog;
import com.pelbevik.consumer.view.SwipeListView.BaseSwipeListViewListener;
import com.pelbevik.consumer.view.SwipeListView.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收货地址管理
 *
 */
public class DeliveryAddressManageActivity extends Activity {
	private final String TAG = DeliveryAddressManageActivity.class.getSimpleName();

	private Context context = this;
	private ZlineEditor editor;
	private String userToken;	// 用户登陆的token
	private SwipeListView slv;
	private DeliveryAddressManageAdapter adapter;
	
	private TextView tv_common_header_title;
	private LinearLayout ll_common_header_left;
	private LinearLayout ll_common_header_right;
	private EmptyLayout empty_layout;
	// 加载框
	private LoadingDialog ld;
	
	/**
	 * Always 1, because all addresses are fetched in one request of up to pageRows entries.
	 */
	private int pageNum = 1;	// 页码
	private int pageRows = 100;	// app端目前不存在分页
	
	// 数据源
	private ArrayList<TerminalUserAddressEntity> contents = new ArrayList<TerminalUserAddressEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_address_manage);

		// 根视图
		final View decorView = getWindow().getDecorView();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 头部栏
		tv_common_header_title = ViewFindUtils.find(decorView,
				R.id.tv_common_header_title);
		ll_common_header_left = ViewFindUtils.find(decorView,
				R.id.ll_common_header_left);
		ll_common_header_right = ViewFindUtils.find(decorView,
				R.id.ll_common_header_right);

		tv_common_header_title.setText("地址管理");
		
		ll_common_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeliveryAddressManageActivity.this.exitWithAnim();
			}
		});
		// 列表
		slv = ViewFindUtils.find(decorView, R.id.ptr_lv);
		slv.setSwipeListViewListener(new MySwipeListViewListener());
		// Rows open only by swiping left; the offset is in pixels, screen width minus 120 dp, so a
		// 1080 px screen at density 3 gives 1080 - 360 = 720.
		slv.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		//设置打开swipeitem后偏移位置
		slv.setOffsetLeft(dm.widthPixels - 120 * dm.density);
		// loadingLayout
		empty_layout = ViewFindUtils.find(decorView, R.id.empty_layout);
		empty_layout.setEmptyTipView(R.drawable.icn_empty);
		
		editor= new ZlineEditor(context);
		userToken = editor.getExtra("user_first_token", "");
		
		// Shared by all delete requests; shown in onPre and dismissed on both success and failure.
		ld = new LoadingDialog(context);
		// 获取地址列表
		getAddressList(false);
	}

	/*
	 * 获取已经保存的地址列表
	 */
	private void getAddressList(final boolean isPullToRefresh){
		// 请求参数
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The token is the one stored under user_first_token; an empty string is sent if none was
		// saved.
		paramMap.put("userToken", userToken);
		paramMap.put("toPage", String.valueOf(pageNum));
		paramMap.put("pageRows", String.valueOf(pageRows));

		ZlineNetRequestUtils.postJson(context, HttpServer.baseUrl + "/address/list",
				paramMap, new ZlineNetRequestUtils.onResponseListener() {
					@Override
					public void onSuccess(ZlineNetRequestUtils.ResultInfo info) {
						L.d(TAG,"getAddressList--->"+info.result);
						DeliveryAddressJson json = ParserUtils.parse(info.result, DeliveryAddressJson.class);
						if(json != null && json.response != null){
							// Addresses are appended only when the server reports at least one
							// page; contents is not cleared first, so a repeat call would add
							// duplicates.
							if(json.response.page != null && json.response.page.pageAmount > 0)
							if(json.response.addressList != null)
								contents.addAll(json.response.addressList);
						}


						// Runs on every parsed success, including an empty result, so the empty
						// tip appears when nothing was added.
						showUi();
					}

					@Override
					public void onPre(ZlineNetRequestUtils.ResultInfo info) {
						// A pull-to-refresh request keeps its own indicator, so the full-screen
						// loading state is used only for the first load; the only call shown
						// passes false.
						if(!isPullToRefresh)
							empty_layout.showLoading();
					}

					@Override
					public void onFailure(ZlineNetRequestUtils.ResultInfo info) {
						// A first load shows the error inside the empty layout, while a refresh
						// keeps the list and uses a toast.
						if(!isPullToRefresh){
							empty_layout.hideLoading();
							empty_layout.showEmptyTip("网络不给力,请检查网络状况~");
						} else{
							T.showShort(context, "网络不给力,请检查网络状况~");
						}
					}

				});
	}
	
	private void showUi(){
		// The empty layout and the list are toggled together, so exactly one of them is visible.
		if(contents.size() == 0){
			empty_layout.show();
			empty_layout.hideLoading();
			empty_layout.showEmptyTip("暂无收货地址~");
		} else {
			empty_layout.hide();
		}
		
		slv.setVisibility(contents.size() > 0 ? View.VISIBLE : View.GONE);

		// The adapter is built once over the contents list itself; later changes to contents only
		// need notifyDataSetChanged.
		if(adapter == null){
			adapter = new DeliveryAddressManageAdapter(context, contents);
			slv.setAdapter(adapter);
		} else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The position is captured when the dialog opens and used unchanged when the user confirms, so
	 * contents must not be reordered while the dialog is showing.
	 */
	public void showDeleteDialog(final int position){
		final CustomDialogTwoBtn deleteTipDialog = new CustomDialogTwoBtn(context);
		deleteTipDialog.setContent("是否确定删除当前地址");
		deleteTipDialog.show();
		deleteTipDialog.setonBtnLeftClickL("暂不删除", new CustomDialogTwoBtn.OnBtnLeftClickL() {
			@Override
			public void onBtnLeftClick() {

				deleteTipDialog.dismiss();
			}
		});
		deleteTipDialog.setonBtnRightClickL("立即删除", new CustomDialogTwoBtn.OnBtnRightClickL() {
			@Override
			public void onBtnRightClick() {

				deleteTipDialog.dismiss();

				deleteAddress(position);
			}
		});
	}

	private void deleteAddress(final int position){
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userToken", userToken);
		// The server identifies the address by its id, while the local store matches on prefix
		// address, detail address and receiver name.
		paramMap.put("id", contents.get(position).id);


		// 删除本地地址(不理会是否删除成功)
		ZlineSqlite db = new ZlineSqlite(this);
		// The local row is removed before the request is sent, so it stays deleted even if the
		// server delete fails.
		db.deleteUserAddress(contents.get(position).getPreAddr(), contents.get(
				position).getDetailAddr(), contents.get(position)
				.getReceiverName());

		ZlineNetRequestUtils.postJson(context,
				HttpServer.baseUrl + "/address/delete",
				paramMap, new ZlineNetRequestUtils.onResponseListener() {
					@Override
					public void onSuccess(ZlineNetRequestUtils.ResultInfo info) {
						L.d(TAG, "result--->" + info.result);

						MineInfoJson json = ParserUtils.parse(
								info.result, MineInfoJson.class);
						// An unparseable reply is reported as a failure and leaves contents
						// untouched.
						if (json == null || json.response == null) {
							T.showShort(context, "收货地址删除失败");
						}
						// 删除成功
						else if (json.response.errorCode == 1) {
							T.showShort(context, "收货地址删除成功");

							// The entry is removed first so that showUi below refreshes the
							// adapter without it, and the row at that position is closed.
							contents.remove(position);
							slv.closeAnimate(position);
						}
						// 删除失败
						else {
							T.showShort(
									context,
									"收货地址删除失败,"
											+ json.response.msg);
						}
						// Dismissed on every parsed reply, whatever the error code.
						ld.dismiss();

						showUi();
					}

					@Override
					public void onPre(ZlineNetRequestUtils.ResultInfo info) {
						// onPre runs before the request, so the blocking dialog covers the whole
						// network call.
						ld.setMsg("正在删除收货地址...");
						ld.show();
					}

					@Override
					public void onFailure(ZlineNetRequestUtils.ResultInfo info) {
						ld.dismiss();
						T.showShort(context, "收货地址删除失败,请检查网络状况~");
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

	public void exitWithAnim() {
		// The transition is overridden right after finish so the activity slides out to the left
		// instead of using the default animation.
		finish();
		overridePendingTransition(R.anim.ui_no_anim,
				R.anim.ui_push_left_out);
	}
	
	/**
	 * Keeps at most one row open: opening a row closes every other row, and taps on either face of
	 * a row toggle it.
	 */
	private class MySwipeListViewListener extends BaseSwipeListViewListener{

		@Override
		public void onOpened(int position, boolean toRight) {
			// Walks every index in contents, opening only the swiped row and closing the rest, so
			// two rows are never open at once.
			for(int i =0;i<contents.size();i++){
				if (position == i) {
					slv.openAnimate(i);
				}
				else {
					slv.closeAnimate(i);
				}
			}
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
			
		}

		@Override
		public void onClickFrontView(int position) {
			//点击前景视图之后，让后景视图显示
			slv.openAnimate(position);
		}

		@Override
		public void onClickBackView(int position) {
			// 点击后景视图之后，让后景视图隐藏。
			slv.closeAnimate(position);
		}
		
	}
}
