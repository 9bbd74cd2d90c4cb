/*
 * A LinearLayout that inflates zline_loading_view, holding a progress bar and a refresh text, and
 * lets callers show or hide that text.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevik.consumer.R;

public class ZlineLoadingView extends LinearLayout{
	
	private ProgressBar progressBar;
	
	private TextView refreshTv;

	public ZlineLoadingView(Context context) {
		this(context, null);
	}

	public ZlineLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		componentView(context);
	}
	
	private void componentView(Context context){
		LayoutInflater inflater  = LayoutInflater.from(context);
		// Inflated with no parent and then added with wrap_content params, so the layout root's
		// own size params are not used.
		View view = inflater.inflate(R.layout.zline_loading_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(view, params);
		// Searched after addView, because before that the views are not children of this layout.
		progressBar = (ProgressBar) ZlineLoadingView.this.findViewById(R.id.pb_refresh); 
		refreshTv = (TextView) ZlineLoadingView.this.findViewById(R.id.tv_refresh);
	}
	
	/**
	 *  设置刷新提示文字的可见性
	 * @param vb 可见性取值
	 */
	public void setRefreshTvVisible(int vb){
		// vb takes View visibility constants such as View.VISIBLE or View.GONE.
		refreshTv.setVisibility(vb);
	}
	
}
