/*
 * ListView that adds a pull-down header strip and a pull-up footer strip and drives both from raw
 * touch events. Move events turn damped finger travel into strip height and pick the READY or
 * NORMAL hint by a 60dp threshold. The up event asks each strip to load if its end of the list is
 * visible, and otherwise resets it. Callers attach listeners here and call resetState when a load
 * finishes.
 */
package com.pelbevik.consumer.view.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ListView;

public class RefreshListView extends ListView{

	private HeaderRefreshView headerView;
	private FooterRefreshView footerView;
	private Context context;
	private float lastY;
	private float distance;
	private int currentPosition;
	/**
	 * Finger travel is divided by this, so an 18 px move changes a strip by 10 px.
	 */
	private final float SCROLL_OFFSET =1.8f;
	private boolean footerActive =true;
	private boolean headerActive =true;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

    public RefreshListView(Context context,AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

	private void initView(Context context) {
		headerView = new HeaderRefreshView(context);
        footerView =new FooterRefreshView(context);
        this.context=context;
		lastY =0.0f;
		addHeaderView(headerView);
		addFooterView(footerView);
		// Enables loading on both strips.
		setFunctions(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Raw screen Y becomes the baseline for the first move's distance.
				lastY =ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// Position 0 is the header row itself, since it was added as the first header
				// view.
				if(this.getFirstVisiblePosition()==0){
					headerView.setState(HeaderRefreshView.STATE_LOAD);
					headerView.invalidate();
				} else {
					headerView.resetState();
				}
				// getCount includes the header and footer rows, so the last position is the
				// footer.
				if(this.getLastVisiblePosition()==this.getCount()-1){
					footerView.setState(FooterRefreshView.STATE_LOAD);
					footerView.invalidate();
				} else {
					footerView.resetState();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int evX=(int)ev.getRawX();
				int evY=(int)ev.getRawY();
				currentPosition=pointToPosition(evX,evY);
				float distance=(evY-lastY)/ SCROLL_OFFSET;
				lastY =evY;
				// The header grows only while its end is visible and it is already open or the
				// finger moves down; this check comes first, so the header wins when both ends are
				// visible.
				if((this.getFirstVisiblePosition()== 0 && (headerView.getViewHeight()>0||distance>0))&&headerActive){
					headerView.setViewHeight(headerView.getViewHeight()+distance);
					if(headerView.getViewHeight()>dp2px(60)) {
						headerView.setState(HeaderRefreshView.STATE_READY);
					} else {
						headerView.setState(HeaderRefreshView.STATE_NORMAL);
					}
				} else if((this.getLastVisiblePosition()==this.getCount()-1 && (footerView.getViewHeight()>0||distance<0))&&footerActive){
					// Upward moves give a negative distance, so subtracting it grows the footer.
					footerView.setViewHeight(footerView.getViewHeight()-distance);
					if(footerView.getViewHeight()>dp2px(60)){
						footerView.setState(FooterRefreshView.STATE_READY);
					} else {
						footerView.setState(FooterRefreshView.STATE_NORMAL);
					}

				}
				break;
		}
		// Every event still reaches ListView, so normal scrolling continues alongside the resize.
		return super.dispatchTouchEvent(ev);
	}

	public void addFooter(){
		// getFooterViewsCount counts any footer, so this adds the strip back only when the list
		// has none.
		if(getFooterViewsCount()<=0){
			addFooterView(footerView);
		}
	}

	public void addHeader(){
		if(getHeaderViewsCount()<=0){
			addHeaderView(headerView);
		}
	}

	public void removeHeader(){
		if(getHeaderViewsCount()>0){
			removeHeaderView(headerView);
		}
	}

	public void removeFooter(){
		if(getFooterViewsCount()>0){
			removeFooterView(footerView);
		}
	}

	/**
	 * Clears LOADING in both strips; without this call neither listener fires again.
	 */
	public void resetState(){
		footerView.resetState();
		headerView.resetState();
	}

	public void setHeaderRefreshListener(HeaderRefreshView.HeaderOnRefreshListener headerOnRefreshListener){
		headerView.setOnRefreshListener(headerOnRefreshListener);
	}

	public boolean isFooterActive() {
		return footerActive;
	}

	/**
	 * An inactive end stops growing on move events, but the release handling still runs.
	 */
	public void setFooterActive(boolean footerActive) {
		this.footerActive = footerActive;
	}

	public boolean isHeaderActive() {
		return headerActive;
	}

	public void setHeaderActive(boolean headerActive) {
		this.headerActive = headerActive;
	}

	public void setFooterRefreshListener(FooterRefreshView.FooterOnRefreshListener footerOnRefreshListener){
		footerView.setOnRefreshListener(footerOnRefreshListener);
	}

    public void setFunctions(int key){
        headerView.setFunctions(key);
		footerView.setFunctions(key);
    }

    private float dp2px(int dp){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dp*dm.density+0.5f;
	}

	private float px2dp(float px){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return px/dm.density+0.5f;
	}

}
