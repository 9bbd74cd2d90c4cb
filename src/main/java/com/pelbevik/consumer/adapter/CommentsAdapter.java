/*
 * Lists product comments in the shop-review row layout, filling name, rating, text, date and a
 * level icon. The list starts as null and is shown as empty until setData supplies it.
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
import com.pelbevik.consumer.entity.Comments;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.LinkedList;

/**
 * 商品评论, 行布局与店铺评价相同
 */
public class CommentsAdapter extends BaseAdapter {
	private Context context;
	private LinkedList<Comments> list;

	public CommentsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only replaces the reference. The caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(LinkedList<Comments> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// 数据到达前为空
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shop_appraise, null);
		}
		// Every view is looked up again on each call, whether the row is new or recycled, so a
		// recycled row never keeps the old item's views.
		ImageView iv_vip = ViewFindUtils.hold(convertView, R.id.iv_vip);
		TextView tv_user_nickname = ViewFindUtils.hold(convertView, R.id.tv_user_nickname);
		RatingBar rb_score = ViewFindUtils.hold(convertView, R.id.rb_score);
		TextView tv_appraise = ViewFindUtils.hold(convertView, R.id.tv_appraise);
		TextView tv_date = ViewFindUtils.hold(convertView, R.id.tv_date);

		Comments comments = list.get(position);
		tv_user_nickname.setText(comments.userName);
		// score is a float, so fractional ratings such as 3.5 are passed through as they are.
		rb_score.setRating(comments.score);
		tv_appraise.setText(comments.content);
		tv_date.setText(comments.commentTime);
		// 等级图标 ic_vip1..ic_vip5
		int resId = context.getResources().getIdentifier("ic_vip" + comments.userLevel, "drawable", context.getPackageName());
		iv_vip.setImageResource(resId);
		return convertView;
	}
}
