/*
 * Shows one shop review per row: reviewer nickname, a star rating from generalScore, the review
 * text, the comment date and a VIP badge picked by userLevel. A null entry in the list is still
 * rendered, with fixed placeholder texts, a rating of 5, a hidden date and the level-1 badge.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.jsonbean.ShopAppraise;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

public class ShopAppraiseAdapter extends BaseAdapter {

	private ArrayList<ShopAppraise> list;
	private Context context;
	
	public ShopAppraiseAdapter(Context context, ArrayList<ShopAppraise> list) {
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
			convertView = View.inflate(parent.getContext(), R.layout.shop_appraise, null);
		}

		ImageView iv_vip = ViewFindUtils.hold(convertView, R.id.iv_vip);
		TextView tv_user_nickname = ViewFindUtils.hold(convertView, R.id.tv_user_nickname);
		RatingBar rb_score = ViewFindUtils.hold(convertView, R.id.rb_score);
		TextView tv_appraise = ViewFindUtils.hold(convertView, R.id.tv_appraise);
		TextView tv_date = ViewFindUtils.hold(convertView, R.id.tv_date);
		
		ShopAppraise shopAppraise = list.get(position);
		
		tv_user_nickname.setText(shopAppraise != null ? shopAppraise.userName.trim() : "匿名用户");
		rb_score.setRating(shopAppraise != null ? (float)shopAppraise.generalScore: 5);
		tv_appraise.setText(shopAppraise != null ? shopAppraise.appraiseContentShop : "非常不错~");
		if (shopAppraise != null) {
			// Only the first ten characters of commentTime are shown, so the value must be at
			// least ten characters long.
			tv_date.setText(shopAppraise.commentTime.substring(0, 10));
			tv_date.setVisibility(View.VISIBLE);
		} else {
			tv_date.setVisibility(View.GONE);
		}
		
		// The badge drawable is looked up by name at run time, so level 3 resolves "ic_vip3" among
		// this package's drawables; a name with no matching resource yields id 0.
		int resId = context.getResources().getIdentifier("ic_vip" + (shopAppraise != null ? shopAppraise.userLevel : 1), "drawable", context.getPackageName());
		iv_vip.setImageResource(resId);
		
		return convertView;
	}

}
