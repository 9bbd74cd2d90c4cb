/*
 * Bottom pull-to-load strip for a list. Its inflated container starts at height 0, and the owning
 * list resizes it as the finger drags. setState maps each drag phase to a hint text. On release it
 * animates the height with a Scroller, and computeScroll replays that animation frame by frame. A
 * release at 60dp or more, or a tap on the hint text, calls the listener once; LOADING then blocks
 * further calls and hint changes until resetState runs.
 */
package com.pelbevik.consumer.view.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelbevik.consumer.R;

public class FooterRefreshView extends LinearLayout {

    /**
     * Inflated layout whose height, not this view's, is what setViewHeight and the Scroller
     * change.
     */
    private LinearLayout mContainer;
    private ProgressBar refreshBar;
    private TextView refreshTv;
    private FooterOnRefreshListener listener=null;
    /**
     * This field and FOR_LOADING belong to each footer instance. While this footer is loading,
     * its onRefresh cannot fire again until resetState runs.
     */
    private boolean LOADING=false;
    private int FOR_LOADING=1;
    private Scroller mScroller;
    private int lastState;
    private Context context;

    public FooterRefreshView(Context context) {
        this(context, null);
    }

    public FooterRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context=context;
        mScroller = new Scroller(context);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.mine_footer_layout, null);
        refreshBar=(ProgressBar)mContainer.findViewById(R.id.refresh_bar);
        refreshTv=(TextView)mContainer.findViewById(R.id.refresh_text);
        listener=null;
        // 初始情况，设置上拉加载view高度为0
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        addView(mContainer, lp);
        refreshBar.setVisibility(GONE);
        // A tap on the hint starts a load without any pull; onRefresh still ignores it while a
        // load is running.
        refreshTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset advances the animation and the current Y is used as a height;
        // postInvalidate asks for another frame, so this keeps running until the scroll ends.
        if (mScroller.computeScrollOffset()) {
            setViewHeight(mScroller.getCurrY());
            postInvalidate();
        }
    }

    public void setViewHeight(float height) {

        LayoutParams lp = (LayoutParams) mContainer
                .getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = (int) height;
        mContainer.setLayoutParams(lp);
    }

    /**
     * Returns the container's laid-out height, so it trails a setViewHeight call until the next
     * layout pass.
     */
    public int getViewHeight() {
        return mContainer.getHeight();
    }

    public void setState(final int mState) {
        // With loading turned off by setFunctions(0), the bar and text are hidden before any state
        // is handled.
        if(FOR_LOADING==0){
            refreshBar.setVisibility(View.GONE);
            refreshTv.setVisibility(View.GONE);
        }
        int nowHeight=getViewHeight();
        // dp2px adds 0.5 so the cast rounds, e.g. 60dp at density 3 gives 180.5, used as 180 px.
        int originHeight=(int)dp2px(60);
        switch (mState) {
            case STATE_LOAD:
                if(FOR_LOADING==0){
                    // Disabled footer: collapse over 600 ms and return without recording
                    // lastState.
                    mScroller.startScroll(0, nowHeight, 0,0-nowHeight, 600);
                    postInvalidate();
                    return;
                }else {
                    // A pull of at least the threshold settles at exactly 60dp and starts loading.
                    // A shorter pull collapses to 0 without loading, and leaves a running load
                    // as it is.
                    if (nowHeight >= originHeight) {
                        refreshTv.setText("正在加载...");
                        refreshBar.setVisibility(View.VISIBLE);
                        mScroller.startScroll(0, nowHeight, 0, originHeight - nowHeight, 600);
                        onRefresh();
                    } else {
                        mScroller.startScroll(0, nowHeight, 0,0-nowHeight, 600);
                        postInvalidate();
                    }
                    postInvalidate();
                }
                break;
            case STATE_NORMAL:
                // Skipping a repeated state, or any change while loading, keeps the "正在加载..." text
                // in place during a load.
                if(lastState ==mState||FOR_LOADING==0 ||LOADING) {
                    return;
                }
                refreshTv.setText("上拉加载更多");
                refreshBar.setVisibility(GONE);
                break;
            case STATE_READY:
                if(lastState ==mState||FOR_LOADING==0 ||LOADING) {
                    return;
                }
                refreshTv.setText("松开加载更多");
                refreshBar.setVisibility(GONE);
                break;
        }
        // Recorded for the repeat check in the NORMAL and READY cases.
        lastState=mState;
    }

    //松开后加载
    public static final int STATE_LOAD=0;
    //处于正常状态
    public static final int STATE_NORMAL=1;
    //准备刷新
    public static final int STATE_READY=2;
    private float dp2px(int dp){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dp * dm.density+0.5f;
    }

    private float px2dp(int px){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return px / dm.density+0.5f;
    }

    /**
     * Any value other than 0 enables loading; every check compares against 0 only.
     */
    public void setFunctions(int key){
        FOR_LOADING=key;
    }

    /**
     * Must be called after a load finishes, or LOADING stays true and no later pull reaches the
     * listener. lastState becomes NORMAL, so the next NORMAL call is skipped and the hint text is
     * set here instead; the height drops to 0 without animation.
     */
    public void resetState(){
        lastState=STATE_NORMAL;
        setViewHeight(0);
        LOADING = false;
        refreshBar.setVisibility(GONE);
        refreshTv.setText("上拉加载更多");

    }

    private void onRefresh(){
        // Fires at most once per load: LOADING stays true until resetState clears it.
        if(listener==null||LOADING){
            return;
        }
        LOADING=true;
        listener.onRefresh();
    }

    public void setOnRefreshListener(FooterOnRefreshListener listener){
        this.listener=listener;
    }

    public interface FooterOnRefreshListener{
        void onRefresh();
    }
}
