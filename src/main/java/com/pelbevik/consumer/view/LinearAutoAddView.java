/*
 * Lays children out left to right and wraps to a new row when the next child would pass the right
 * edge, with 10 dp gaps and a 10 dp top offset. onMeasure measures every child and works out the
 * total height from the row breaks. onLayout then places the children using their measured sizes.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LinearAutoAddView extends ViewGroup {

    private float widthMargin;
    private float heightMargin;
    private float yStart;
    private Context context;

    private boolean mergeParent = false;

    public LinearAutoAddView(Context context) {
        this(context, null);
    }

    public LinearAutoAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // dp2px adds 0.5 before the value is truncated to int where used, so 10 dp at density 2.75
        // becomes 28 px.
        widthMargin = dp2px(10);
        heightMargin = dp2px(10);

        yStart = dp2px(10);
    }

    public void changeMergeParent() {
        mergeParent = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int wrapHeight = (int) yStart;

        int tempWidth = (int) widthMargin;
        int tempHeight = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // Measures the child with no size limit first; a child at least as wide as this view
            // is measured again against the parent's width spec.
            childView.measure(0, 0);
            if (childView.getMeasuredWidth() >= parentWidth) {
                childView.measure(widthMeasureSpec, 0);
            }

            // tempHeight is the tallest child seen so far across all rows, not just the current
            // one, and it is used as every row's height.
            if(childView.getMeasuredHeight() > tempHeight){
                tempHeight = childView.getMeasuredHeight();
            }

            // 判断是否需要换行
            if (childView.getMeasuredWidth() + tempWidth - (int) widthMargin > parentWidth) {
                wrapHeight += (int) heightMargin + tempHeight;
                tempWidth = childView.getMeasuredWidth() + (int) widthMargin + (int) widthMargin;
            } else {
                tempWidth = tempWidth + childView.getMeasuredWidth() + (int) widthMargin;
            }
        }

        // Adds the last row's height and a bottom gap equal to the top offset.
        wrapHeight = (int) (wrapHeight + tempHeight + yStart);

        // An exact height from the parent is used as is; otherwise the computed wrap height
        // applies. The width is always the parent's spec size.
        int height = modeHeight == MeasureSpec.EXACTLY ? parentHeight : wrapHeight;
        setMeasuredDimension(parentWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int parentWidth = r - l;

        int count = getChildCount();
        int tempWidth = 0;
        int tempHeight = (int) yStart;
        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            int measureWidth = childView.getMeasuredWidth();
            int measureHeight = childView.getMeasuredHeight();
            maxHeight = Math.max(maxHeight, measureHeight);
            // On layout, rows start at x = 0 and move down by the tallest child height seen so far.
            if (tempWidth + measureWidth > parentWidth) {
                tempWidth = 0;
                tempHeight = tempHeight + maxHeight + (int) heightMargin;
            }
            // With the earlier example, layout places the children at x 0 and 110, then wraps the
            // third because 220 + 100 > 300.
            childView.layout(tempWidth, tempHeight, tempWidth + measureWidth, tempHeight + measureHeight);
            tempWidth = tempWidth + measureWidth + (int) widthMargin;
        }
    }

    private float px2dp(int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (pxValue / scale + 0.5f);
    }

    private float dp2px(int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (dpValue * scale + 0.5f);
    }
}
