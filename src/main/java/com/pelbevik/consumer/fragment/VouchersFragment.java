/*
 * Shows a user's vouchers of one status in a pull-to-refresh list, loading them page by page from
 * /user/voucherList. The status comes in through the fragment arguments and picks the empty-list
 * tip. getVouchersList sends the request; its success callback merges the page into the shared
 * contents list and calls showUi, which swaps between the list and the empty layout. Pulling down
 * reloads page 1 and pulling up requests the next page, with pageNum rolled back on failure or
 * past the last page.
 */
package com.pelbevik.consumer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.adapter.VouchersListAdapter;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.jsonbean.Page;
import com.pelbevik.consumer.jsonbean.VoucherBean;
import com.pelbevik.consumer.jsonbean.VoucherJson;
import com.pelbevik.consumer.network.HttpServer;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.utils.ParserUtils;
import com.pelbevik.consumer.utils.T;
import com.pelbevik.consumer.utils.ViewFindUtils;
import com.pelbevik.consumer.utils.ZlineNetRequestUtils;
import com.pelbevik.consumer.view.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class VouchersFragment extends Fragment {
	private final String TAG = VouchersFragment.class.getSimpleName();
	private Context context;
	private PullToRefreshListView ptr_lv;
	private EmptyLayout empty_layout;
	private ZlineEditor editor;
	private String userToken;

	/**
	 * One-based page number sent as toPage; it changes before each request and is corrected
	 * afterwards when the request fails or overshoots.
	 */
	private int pageNum = 1;
	private int pageRows = 20;
	/**
	 * Expected to be 11 (usable), 12 (expired) or 13 (used); any other value leaves the empty tip
	 * blank.
	 */
	private int voucherStatus;
	private String tip;
	/**
	 * The same list instance is handed to the adapter, so changing it and then notifying is enough
	 * to redraw the list.
	 */
	private ArrayList<VoucherBean> contents = new ArrayList<VoucherBean>();
	private VouchersListAdapter adapter;

	/**
	 * The framework recreates the fragment with this constructor; voucherStatus then comes back from
	 * the arguments.
	 */
	public VouchersFragment() {
	}

	/**
	 * The status is put in the arguments instead of a field so that onCreateView reads it the same
	 * way after the framework recreates the fragment.
	 */
	public VouchersFragment(int voucherStatus) {
		Bundle args = new Bundle();
		args.putInt("voucherStatus", voucherStatus);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		voucherStatus = getArguments().getInt("voucherStatus");
		View view = inflater.inflate(R.layout.fragment_vouchers_unused, null);
		ptr_lv = ViewFindUtils.find(view, R.id.ptr_lv);
		ptr_lv.setShowIndicator(false);
		// BOTH enables pull-down for reload and pull-up for the next page, which setOnRefreshL
		// tells apart by the current mode.
		ptr_lv.setMode(PullToRefreshBase.Mode.BOTH);
		empty_layout = ViewFindUtils.find(view,
				R.id.empty_layout);
		tip = "";
		switch (voucherStatus) {
			case 11:
				tip = "您没有可用的优惠券";
				break;
			case 12:
				tip = "您没有已失效的优惠券 ";
				break;
			case 13:
				tip = "您没有已使用的优惠券";
				break;
			default:
				break;
		}
		empty_layout.setEmptyTipView(R.drawable.ic_empty_vouchers);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		editor = new ZlineEditor(context);
		userToken = editor.getExtra("user_first_token", "");
		// The first load passes false, so the full-screen loading state is used instead of the
		// pull indicator.
		getVouchersList(false);
	}

	/**
	 * 获取优惠券列表
	 */
	private void getVouchersList(final boolean isPullToRefresh) {
		HashMap<String, String> paramMap = new HashMap<>();
		paramMap.put("userToken", userToken);
		paramMap.put("voucherStatus", voucherStatus + "");
		paramMap.put("toPage", String.valueOf(pageNum));
		paramMap.put("pageRows", String.valueOf(pageRows));
		ZlineNetRequestUtils.postJson(context,
				HttpServer.baseUrl + "/user/voucherList",
				paramMap, new ZlineNetRequestUtils.onResponseListener() {
					@Override
					public void onSuccess(ZlineNetRequestUtils.ResultInfo result) {
						L.d(TAG, "getVouchersList--->" + result.result);
						VoucherJson voucherJson = (VoucherJson) ParserUtils.parse(result.result, VoucherJson.class);
						if (voucherJson != null) {
							if (voucherJson.response != null) {
								if (voucherJson.response.voucherList != null) {
									// Page 1 replaces the list, so a pull-down reload does not
									// append duplicates.
									if (pageNum == 1) {
										contents.clear();
									}
									Page page = voucherJson.response.page;
									// For example, with pageAmount 3 and page 3 already shown, a
									// pull-up asks for page 4; pageNum goes back to 3 and nothing
									// is added.
									if (isPullToRefresh && pageNum > page.pageAmount) {
										pageNum = page.pageAmount;
									} else {
										contents.addAll(voucherJson.response.voucherList);
									}
								}
							}
						}
						// Runs even when parsing fails or the list is missing, so the empty tip
						// and the refresh indicator are still updated.
						showUi();
						ptr_lv.onRefreshComplete();
					}

					@Override
					public void onPre(ZlineNetRequestUtils.ResultInfo result) {
						// Pull requests keep the list visible and rely on the pull indicator
						// instead of the loading view.
						if (!isPullToRefresh) {
							empty_layout.showLoading();
							ptr_lv.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(ZlineNetRequestUtils.ResultInfo result) {
						if (!isPullToRefresh) {
							empty_layout.hideLoading();
							empty_layout.showEmptyTip("网络不给力,请检查网络状况~");
						} else {
							T.showShort(context, "网络不给力,请检查网络状况~");
							// Undoes the increment from a failed pull-up so the next pull asks for
							// the same page again; page 1 is never lowered.
							if (pageNum > 1) {
								pageNum--;
							}
							ptr_lv.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * 展示ui
	 */
	private void showUi() {
		// The empty tip is chosen by the status in onCreateView.
		if (contents.size() == 0) {
			empty_layout.show();
			empty_layout.hideLoading();
			empty_layout.showEmptyTip(tip);
		} else {
			empty_layout.hide();
		}
		ptr_lv.setVisibility(contents.size() > 0 ? View.VISIBLE : View.GONE);
		// The adapter is made once around contents; later pages only need a notify.
		if (adapter == null) {
			adapter = new VouchersListAdapter(context, contents);
			ptr_lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		setOnRefreshL();
		setOnItemClickL();
	}

	/**
	 * 设置ptr_lv的条目选中监听
	 */
	private void setOnItemClickL() {
		ptr_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * 设置ptr_lv上拉和下拉刷新监听
	 */
	private void setOnRefreshL() {
		ptr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新加载数据
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					pageNum = 1;
					getVouchersList(true);
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					pageNum++;
					getVouchersList(true);
				}
			}
		});
	}

}
