/*
 * Top pull-to-refresh strip for a list. A container inflated at height 0 grows as the owning list
 * feeds it drag distance, and an arrow rotates between down and up hints as setState moves between
 * NORMAL and READY. On STATE_LOAD the release height is compared with 60dp in dp units: a long
 * enough pull animates to 60dp and calls the listener once, and a short one collapses. A Scroller
 * drives each animated height change through computeScroll. resetState clears LOADING and
 * collapses the strip with a "加载成功" hint.
 */
package com.pelbevik.consumer.view.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelbevik.consumer.R;

public class HeaderRefreshView extends LinearLayout {

    private ImageView arrowIv; //旋转的箭头
    private ProgressBar refreshBar;
    private TextView refreshText;
    private LinearLayout mContainer; //装下拉刷新视图的容器
    /**
     * 60dp in px, set in initView; the height the strip settles at while loading.
     */
    private float ViewShowHeightPX =0;
    private Context context;
    private boolean LOADING=false;
    /**
     * Per instance, like the footer's flags. 0 hides the arrow, bar and text and only
     * collapses on release.
     */
    private int FOR_LOADING=1;
    private Animation rotateUp; //箭头旋转的方向
    private Animation rotateDown;
    private HeaderOnRefreshListener refreshListener;

    public HeaderRefreshView(Context context) {
        this(context, null);
    }

    public HeaderRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Adds 0.5 before the caller truncates, e.g. 299 px at density 3 gives 100.17, used as 100.
     */
    private float px2dp(int px){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return px / dm.density+0.5f;
    }

    /**
     * Adds 0.5 so a later int cast rounds, e.g. 60dp at density 2 gives 120.5, used as 120.
     */
    private float dp2px(int dp){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dp*dm.density+0.5f;
    }

    private void initView(Context context) {
        this.context=context;
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        // 初始滑动用Scroller
        mScroller = new Scroller(context);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.mine_header_layout, null);
        addView(mContainer, lp);
        // Keeps the container at the bottom edge of this header.
        setGravity(Gravity.BOTTOM);
        // findViewById searches children, so it only works after the addView above has attached
        // the inflated container.
        refreshBar=(ProgressBar)findViewById(R.id.refresh_bar);
        refreshText=(TextView)findViewById(R.id.refresh_text);
        arrowIv=(ImageView)findViewById(R.id.arrow_up);
        arrowIv.setVisibility(VISIBLE);
        refreshBar.setVisibility(GONE);
        // 箭头旋转的动画
        rotateUp = new RotateAnimation(0f, -180f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(500);
        // setFillAfter keeps the arrow at its end angle after the 500 ms rotation instead of
        // snapping back.
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180f, 0f, RotateAnimation.RELATIVE_TO_SELF
                , 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(500);
        rotateDown.setFillAfter(true);
        ViewShowHeightPX =dp2px(60);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // setViewHeight invalidates, which triggers the next computeScroll call until the
            // scroll ends.
            setViewHeight(mScroller.getCurrY());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    public void setViewHeight(float height) {
        // Upward drags in the owning list produce negative heights; they clamp to 0.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer
                .getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = (int) height;
        mContainer.setLayoutParams(lp);
        invalidate();
    }

    /**
     * Laid-out height, which trails setViewHeight until the next layout pass.
     */
    public float getViewHeight() {
        return mContainer.getHeight();
    }
    /**
     * Starts at 0, which equals STATE_NORMAL, so the first NORMAL call counts as a repeat and is
     * skipped.
     */
    private int lastState;
    /**
     * Release height minus 60, in dp; recomputed on each STATE_LOAD.
     */
    private int delta=0;

    public int getLastState() {
        return lastState;
    }

    public void setState(int mState) {
        if(FOR_LOADING==0){
            refreshBar.setVisibility(View.GONE);
            refreshText.setVisibility(View.GONE);
            arrowIv.setVisibility(View.GONE);
        }
        switch (mState){
            case STATE_NORMAL:
                // Ignoring repeats avoids restarting the arrow animation on every move event, and
                // ignoring changes while loading keeps the loading text.
                if(FOR_LOADING==0 ||lastState ==mState ||LOADING) {
                    return;
                }
                arrowIv.setVisibility(VISIBLE);
                refreshBar.setVisibility(GONE);
                refreshText.setText("下拉加载更多");
                arrowIv.clearAnimation();
                arrowIv.startAnimation(rotateDown);
                break;
            case STATE_READY://准备刷新
                if(FOR_LOADING==0 ||lastState ==mState ||LOADING) {
                    return;
                }
                refreshText.setText("松开加载更多");
                refreshBar.setVisibility(GONE);
                arrowIv.setVisibility(VISIBLE);
                arrowIv.clearAnimation();
                arrowIv.startAnimation(rotateUp);
                break;
            case STATE_LOAD://松开后加载
                // The comparison is done in dp. For example, 300 px at density 3 gives 100.5,
                // truncated to 100, so delta is 40 and loading starts. Anything under 60dp gives a
                // negative delta and collapses, unless a load is already running.
                delta=(int) px2dp(mContainer.getHeight())-60;
                if (delta <0 && !LOADING){
                    // Collapses to 0 over 800 ms; reached only while no load is running.
                    mScroller.startScroll(0, mContainer.getHeight(), 0,0-mContainer.getHeight(),800);
                    LOADING=false;
                    postInvalidate();
                }
                if(delta>=0){
                    if(FOR_LOADING==0){
                        // Disabled header: collapse over 500 ms and return without recording
                        // lastState.
                        mScroller.startScroll(0, mContainer.getHeight(), 0, 0 - mContainer.getHeight(),500);
                        postInvalidate();
                        return;
                    } else {
                        arrowIv.clearAnimation();
                        arrowIv.setVisibility(View.GONE);
                        refreshText.setText("正在加载...");
                        refreshBar.setVisibility(View.VISIBLE);
                        arrowIv.setVisibility(View.GONE);
                        refreshBar.setVisibility(View.VISIBLE);
                        // Animates from the current height to ViewShowHeightPX, e.g. 180 px at
                        // density 3, over 500 ms.
                        mScroller.startScroll(0, mContainer.getHeight(), 0,
                                (int) ViewShowHeightPX - mContainer.getHeight(), 500);
                        // A second release while LOADING skips the listener here but still re-runs
                        // this settle animation, since this branch does not check LOADING.
                        onRefresh();
                        postInvalidate();
                    }
                }
                break;
        }
        // Recorded even after a collapse, so the next NORMAL call no longer counts as a repeat.
        lastState=mState;
    }

    public void resetState(){
        // -1 matches no state, so the next NORMAL or READY call always updates the arrow and text.
        lastState=-1;
        LOADING=false;
        refreshText.setText("加载成功");
        refreshBar.setVisibility(GONE);
        arrowIv.clearAnimation();
        arrowIv.setVisibility(GONE);
        // Animates the collapse over 900 ms when the strip is showing; otherwise sets 0 at once.
        if(getViewHeight()>0){
            mScroller.startScroll(0, mContainer.getHeight(), 0, 0 - mContainer.getHeight(),900);
            postInvalidate();
        } else {
            setViewHeight(0);
            invalidate();
        }
    }

    @Override
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() {
        return true;
    }

    private Scroller mScroller;
    //松开后加载
    public static final int STATE_LOAD=2;
    //处于正常状态
    public static final int STATE_NORMAL=0;
    //准备刷新
    public static final int STATE_READY=1;

    /**
     * 0 turns loading off; any other value turns it on.
     */
    public void setFunctions(int key){
        FOR_LOADING=key;
    }

    private void onRefresh(){
        // Ignored with no listener or while LOADING, so the listener fires once until a reset.
        if(refreshListener==null||LOADING){
            return;
        }
        LOADING=true;
        refreshListener.onRefresh();
    }

    public void setOnRefreshListener(HeaderOnRefreshListener headerOnRefreshListener){
        this.refreshListener=headerOnRefreshListener;
    }

    public interface HeaderOnRefreshListener{
        void onRefresh();
    }
}
