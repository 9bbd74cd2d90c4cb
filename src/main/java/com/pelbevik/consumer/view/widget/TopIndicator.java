/*
 * Builds a row of checkable text tabs with a thin underline bar beneath it, stacked in a vertical
 * LinearLayout. init inflates one item per label, stores each CheckedTextView and its root view in
 * parallel lists, tags each label with its position, and makes a click report that position to the
 * registered listener. setTabsDisplay then recolors the tabs by comparing tags against the chosen
 * index and slides the underline there, while mUnderLineFromX remembers where the last slide
 * ended. setMLables tears everything down and rebuilds with two or three tabs.
 */
package com.pelbevik.consumer.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.pelbevik.consumer.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TopIndicator extends LinearLayout {
    @SuppressWarnings("unused")
	private static final String TAG = "TopIndicator";
    private LinearLayout topLayout;
    @SuppressWarnings("unused")
	private int[] mDrawableIds = {R.drawable.bg_home, R.drawable.bg_category, R.drawable.bg_collect};
    /**
     * Indexed by tab position; setTabsDisplay walks this list, so it must be cleared before any
     * rebuild or the old tabs would still be recolored.
     */
    private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
    private List<View> mViewList = new ArrayList<View>();
    private OnTopIndicatorListener mTabListener;
    private CharSequence[] mLabels = {"商品信息", "用户评论", "图文详情"};
    private CharSequence[] mLabelsNonePic = {"商品信息", "用户评论"};
    private View mUnderLine;
    private int mScreenWidth;
	private int mUnderLineWidth;
	/**
	 * Start x of the next underline slide, always mUnderLineWidth times the last selected index;
	 * it must go back to 0 whenever the tabs are rebuilt.
	 */
	private int mUnderLineFromX = 0;
	private Context context;

    public TopIndicator(Context context) {
        this(context, null);
    }

    public TopIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, true);
        // Kept so setMLables can rebuild later; init itself uses its parameter, so assigning it
        // after init is fine.
        this.context = context;
    }

    public TopIndicator(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);

    }

    private void init(final Context context, boolean isThree) {
    	setOrientation(LinearLayout.VERTICAL);
    	this.setBackgroundColor(Color.rgb(0xFF, 0xFD, 0xFC));
    	
        CharSequence[] arr;
        if(isThree){
            arr = mLabels;
        }else{
            arr = mLabelsNonePic;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.weight = 1f;
        params.gravity = Gravity.CENTER;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The underline spans one tab's share of the full screen width, e.g. 1080 px over three
		// labels gives 360 px.
		mUnderLineWidth = mScreenWidth / arr.length;
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(mUnderLineWidth, 3);
		mUnderLine = new View(context);
		mUnderLine.setBackgroundColor(Color.rgb(0x3b, 0x9c, 0xc3));
        topLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0, size = arr.length; i < size; i++) {
            final int index = i;
            View view = inflater.inflate(R.layout.top_indicator_item, null);
            CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.item_name);
            itemName.setText(arr[i]);
            topLayout.addView(view, params);
            itemName.setTag(index);
            mCheckedList.add(itemName);
            mViewList.add(view);
            // The click only notifies the listener; the caller has to call setTabsDisplay to
            // actually move the highlight and the underline.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTabListener != null) {
                        mTabListener.onIndicatorSelected(index);
                    }
                }
            });
            // Tab 0 starts checked and highlighted, matching the underline's starting x of 0.
            if (i == 0) {
                itemName.setChecked(true);
                itemName.setTextColor(Color.rgb(0x3b, 0x9c, 0xc3));
            } else {
                itemName.setChecked(false);
                itemName.setTextColor(Color.rgb(0x5f, 0x64, 0x6e));
            }
        }
        this.addView(topLayout, params3);
        this.addView(mUnderLine, params2);


    }

    public void setTabsDisplay(Context context, int index) {
        for (int i = 0, size = mCheckedList.size(); i < size; i++) {
            CheckedTextView checkedTextView = mCheckedList.get(i);
            // The tag set in init is the tab's position, so only the tab whose position equals
            // index is highlighted; an out-of-range index unchecks every tab yet still moves the
            // underline.
            if ((Integer) checkedTextView.getTag() == index) {
                checkedTextView.setChecked(true);
                checkedTextView.setTextColor(Color.rgb(0x3b, 0x9c, 0xc3));
            } else {
                checkedTextView.setChecked(false);
                checkedTextView.setTextColor(Color.rgb(0x5f, 0x64, 0x6e));
            }
        }
        doUnderLineAnimation(index);
    }
    
    private void doUnderLineAnimation(int currentIndex) {
		// Slides from the previous end point to the new tab's offset, e.g. with width 360 going
		// from tab 0 to tab 2 it moves from 0 to 720; setFillAfter keeps the bar there because its
		// layout position never changes, so all offsets are measured from the original left edge.
		TranslateAnimation animation = new TranslateAnimation(mUnderLineFromX, mUnderLineWidth
				* currentIndex, 0, 0);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(150);
		mUnderLine.startAnimation(animation);
		mUnderLineFromX = mUnderLineWidth * currentIndex;
	}

    public interface OnTopIndicatorListener {
        void onIndicatorSelected(int index);
    }
    
    /**
     * Rebuilds from scratch: views and both lists are cleared and the slide origin reset so the
     * new underline starts under tab 0; mTabListener is kept and serves the new tabs' clicks.
     */
    public void setMLables(boolean isThree){
       this.removeAllViews();
       mCheckedList.clear();
       mViewList.clear();
       mUnderLineFromX = 0;
       init(context, isThree);
    }

    public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
        mTabListener = listener;
    }
}
