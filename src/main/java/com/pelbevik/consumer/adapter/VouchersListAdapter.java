/*
 * Binds a list of VoucherBean entries to rows built from the adapter_my_vouchers layout, one row
 * per list element. getView fills each row with the voucher code, a type label from getTypeDetail,
 * the validity text, the cash amount and the spending threshold. The list is held by reference, so
 * the adapter always reflects whatever the caller's list currently holds.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.jsonbean.VoucherBean;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

public class VouchersListAdapter extends BaseAdapter{
	private ArrayList<VoucherBean> list;
	private Context context;
	
	/**
	 * The list must be non-null, because getCount and getView use it without a check.
	 */
	public VouchersListAdapter(Context context, ArrayList<VoucherBean> list) {
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when there is no recycled view. A recycled convertView is
			// reused and all five fields are overwritten below.
			convertView = View.inflate(parent.getContext(), R.layout.adapter_my_vouchers, null);
		}
		TextView tv_vouchers_code_detail = ViewFindUtils.hold(convertView, R.id.tv_vouchers_code_detail);
		TextView tv_type_detail = ViewFindUtils.hold(convertView, R.id.tv_type_detail);
		TextView tv_valid_date_detail = ViewFindUtils.hold(convertView, R.id.tv_valid_date_detail);
		TextView tv_cash = ViewFindUtils.hold(convertView, R.id.tv_cash);
		TextView tv_limit_amount = ViewFindUtils.hold(convertView, R.id.tv_limit_amount);
		
		VoucherBean voucherBean = list.get(position);
		tv_vouchers_code_detail.setText(voucherBean.voucherCode);
		tv_type_detail.setText(getTypeDetail(voucherBean.type));
		// Only the first ten characters of validTime are shown, so validTime must be at least ten
		// characters long.
		tv_valid_date_detail.setText(voucherBean.validTime.substring(0, 10));
		tv_cash.setText("￥" + voucherBean.cash);
		// Wraps the threshold in fixed text. For example, a limitAmount of 100 becomes "满￥100可用".
		tv_limit_amount.setText("满￥" + voucherBean.limitAmount + "可用");
		return convertView;
	}

	/**
	 * Maps a numeric voucher type to its label. Types 2 and 5 produce the same label, and any
	 * value outside 1 to 10 (such as 0 or 11) returns an empty string.
	 */
	private String getTypeDetail(int vouchersType) {
		String type = "";
		switch (vouchersType) {
			// 1	免邮优惠券
			// 2	现金抵用券
			// 3	团购券
			// 4	体验优惠券
			// 5	现金抵用券
			// 6	商家现金抵用券
			// 7	下午茶优惠券
			// 8	产品兑换券
			// 9	早茶券
			// 10	夜宵券
			case 1:
				type = "免邮优惠券";
				break;
			case 2:
				type = "现金抵用券";
				break;
			case 3:
				type = "团购券";
				break;
			case 4:
				type = "体验优惠券";
				break;
			case 5:
				type = "现金抵用券";
				break;
			case 6:
				type = "商家现金抵用券";
				break;
			case 7:
				type = "下午茶优惠券";
				break;
			case 8:
				type = "产品兑换券";
				break;
			case 9:
				type = "早茶券";
				break;
			case 10:
				type = "夜宵券";
				break;
		}
		return type;
	}	
}
