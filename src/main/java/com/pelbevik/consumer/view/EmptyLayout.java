/*
 * A full-size overlay holding a loading indicator and an empty-state tip, both taken from one
 * inflated layout; callers switch each part and the whole overlay on and off independently.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.utils.ViewFindUtils;

public class EmptyLayout extends LinearLayout {
	private LinearLayout ll_loading;
	private LinearLayout ll_empty_tip;
	private ImageView iv_empty_tip;
	private TextView tv_empty_tip;

	public EmptyLayout(Context context) {
		this(context, null);
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, so the root's own layout parameters are not applied; the
		// params built below size it instead.
		View view = LayoutInflater.from(context).inflate(R.layout.empty_layout,
				null);

		// -1 is MATCH_PARENT for both width and height, so the inflated content fills this view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);

		ll_empty_tip = ViewFindUtils.find(view,
				R.id.ll_empty_tip);
		iv_empty_tip = ViewFindUtils.find(view, R.id.iv_empty_tip);
		tv_empty_tip = ViewFindUtils.find(view, R.id.tv_empty_tip);
		ll_loading = ViewFindUtils.find(view, R.id.ll_loading);

		addView(view, params);
	}

	public void setEmptyTipView(int resId) {
		// The image is made visible here, so calling this is what shows an icon alongside the tip.
		iv_empty_tip.setVisibility(VISIBLE);
		iv_empty_tip.setImageResource(resId);

	}

	public void showLoading() {
		// Showing loading also clears the clickable flag, and hideLoading sets it again.
		this.setClickable(false);
		ll_loading.setVisibility(VISIBLE);
	}

	public void hideLoading() {
		this.setClickable(true);
		ll_loading.setVisibility(GONE);
	}

	public void showEmptyTip(String tip) {
		ll_empty_tip.setVisibility(VISIBLE);
		tv_empty_tip.setText(tip);
	}

	public void hideEmptyTip() {
		ll_empty_tip.setVisibility(GONE);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
