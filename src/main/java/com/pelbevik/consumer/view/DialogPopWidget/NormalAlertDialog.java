/*
 * Builds a two-button alert dialog in code: a coloured title bar, a padded message, a divider and
 * a confirm/cancel row, all inside a white rounded container whose width is a fraction of the
 * screen. The constructor first removes the window title and background, then viewsInit creates
 * the tree, fixes the width, installs the pressed and normal button backgrounds and attaches click
 * handlers. The handlers forward clicks to optional listeners stored by setConfirmClickListener
 * and setCancelClickListener, and dismissing is left to those listeners. setCancelGone and
 * setCancelVisible switch between a single inset confirm button and the two-button row.
 */
package com.pelbevik.consumer.view.DialogPopWidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用弹出框（确定 取消）
 */
public class NormalAlertDialog extends Dialog {

    /**
     * Carries the 8 dp rounded white background and centres contentViewLayer inside the
     * WRAP_CONTENT window.
     */
    private LinearLayout outLayer;//外层布局

    /**
     * Width is set by setWidthScale; children are stacked as title, message, horizontal line and
     * button row in that order.
     */
    private LinearLayout contentViewLayer;//自定义View视图层
    private LinearLayout llTitleLayer;//标题层
    private TextView tvTitle;

    private LinearLayout llMessageLayer;//内容层
    private TextView tvMessage;
    private View horizontalLine;//水平分隔线

    private LinearLayout llActionLayer;//按钮操作区域
    private View verticalLine;//垂直分隔线
    private Button btnConfirm;
    private Button btnCancel;

    private DisplayMetrics dm;

    private Context context;
    /**
     * Both listeners are optional; while null, the matching button does nothing on click.
     */
    private onClickConfirmListener confirmClickedListener;
    private onClickCancelListener cancelClickedListener;

    /**
     * Cached display density used for every dp size, e.g. 15 dp at density 3.0 gives 45 px of
     * padding.
     */
    private float density;

    private GradientDrawable parentBg;//对话框的背景
    private GradientDrawable titleBg;//标题背景
    private GradientDrawable btnBgLeftNormal;//左侧按钮正常情况下背景
    private GradientDrawable btnBgLeftClicked;//左侧按钮点击时的背景
    private GradientDrawable btnBgRightNormal;//右侧按钮正常情况下背景
    private GradientDrawable btnBgRightClicked;//右侧按钮点击时的背景
    private GradientDrawable bottomBg; //底部背景
    /**
     * Pressed/normal selectors built in setButtonDrawable: confirm uses the shapes rounded on the
     * bottom-left, cancel those rounded on the bottom-right.
     */
    private StateListDrawable btnConfirmDrawable;
    private StateListDrawable btnCancelDrawable;
    private GradientDrawable middleBg;
    //颜色
    private int whiteColor = Color.parseColor("#ffffff");
    private int blackColor = Color.parseColor("#5f646e");
    private int grayColor = Color.parseColor("#eeeeee");
    private int deepGrayColor = Color.parseColor("#ebebeb");
    /**
     * Fills the title bar background; the title text itself is drawn in whiteColor.
     */
    private int titleColor = Color.parseColor("#22b5e5");//标题颜色

    /**
     * Fraction of screen width for the dialog body; 0.88 on a 720 px wide screen gives (int) 633.6
     * = 633 px.
     */
    private	float widthScale =	0.88f;

    /**
     * Delegates to the single-argument constructor, so the dialog is built the same way.
     */
    protected NormalAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
        this(context);
    }

    public NormalAlertDialog(Context context) {
        super(context);
        this.context = context;
        // setDialogTheme has to run before viewsInit, because requestWindowFeature is rejected
        // once setContentView has added content.
        setDialogTheme();
        viewsInit();
    }

    //初始化view
    private void viewsInit() {
        // Read from the context's resources, so unlike a window-manager lookup any Context works
        // here.
        dm = context.getResources().getDisplayMetrics();
        density = context.getResources().getDisplayMetrics().density;

        outLayer = new LinearLayout(context);
        outLayer.setGravity(Gravity.CENTER);
        parentBg = new GradientDrawable();
        // Eight values, an x and a y radius for each corner, all 8 dp, so every corner of the
        // container is rounded.
        parentBg.setCornerRadii(new float[]{8*density,8*density,8*density,8*density,8*density,8*density,8*density,8*density});
        parentBg.setColor(whiteColor);
        outLayer.setBackgroundDrawable(parentBg);

        contentViewLayer = new LinearLayout(context);
        contentViewLayer.setOrientation(LinearLayout.VERTICAL);

        llTitleLayer = new LinearLayout(context);
        llTitleLayer.setOrientation(LinearLayout.HORIZONTAL);
        llTitleLayer.setGravity(Gravity.CENTER_VERTICAL);
        llTitleLayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(48*density)));
        llTitleLayer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleBg = new GradientDrawable();
        titleBg.setShape(GradientDrawable.RECTANGLE);
        // Radii run top-left, top-right, bottom-right, bottom-left as x/y pairs, so only the top
        // corners round to match the container.
        titleBg.setCornerRadii(new float[]{8*density,8*density,8*density,8*density,0,0,0,0});
        titleBg.setColor(titleColor);
        llTitleLayer.setBackgroundDrawable(titleBg);
        tvTitle = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tvTitle.setLayoutParams(params);
        tvTitle.setText("提示");
        tvTitle.setTextColor(whiteColor);
        // The single-argument setTextSize is in sp.
        tvTitle.setTextSize(18);
        tvTitle.setPadding((int)(15*density), 0, 0, 0);
        llTitleLayer.addView(tvTitle);
        contentViewLayer.addView(llTitleLayer);

        llMessageLayer = new LinearLayout(context);
        llMessageLayer.setOrientation(LinearLayout.HORIZONTAL);
        llMessageLayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        llMessageLayer.setPadding((int)(15*density), (int)(15*density),(int)(15*density),(int)(15*density));

        tvMessage = new TextView(context);
        tvMessage.setTextSize(16);
        // Allows long messages to wrap onto several lines instead of being cut to one.
        tvMessage.setSingleLine(false);
        tvMessage.setTextColor(blackColor);
        tvMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        llMessageLayer.addView(tvMessage);

        contentViewLayer.addView(llMessageLayer);

        horizontalLine = new View(context);
        horizontalLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(1*density)));
        horizontalLine.setBackgroundColor(deepGrayColor);
        contentViewLayer.addView(horizontalLine);

        // Created before the button row so it can be inserted between the two buttons.
        verticalLine = new View(context);
        verticalLine.setLayoutParams(new LinearLayout.LayoutParams((int)(1*density),LinearLayout.LayoutParams.MATCH_PARENT));
        verticalLine.setBackgroundColor(deepGrayColor);

        llActionLayer = new LinearLayout(context);
        llActionLayer.setOrientation(LinearLayout.HORIZONTAL);
        llActionLayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        btnConfirm = new Button(context);
        btnConfirm.setText("确认");
        btnConfirm.setTextSize(16);
        btnConfirm.setTextColor(blackColor);
        // Both buttons use weight 1.0, so they get equal halves of the row on either side of the
        // divider.
        btnConfirm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
        btnConfirm.setGravity(Gravity.CENTER);
        llActionLayer.addView(btnConfirm);
        llActionLayer.addView(verticalLine);
        btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setTextSize(16);
        btnCancel.setTextColor(blackColor);
        btnCancel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
        llActionLayer.addView(btnCancel);
        contentViewLayer.addView(llActionLayer);
        outLayer.addView(contentViewLayer);
        // WRAP_CONTENT lets the window shrink to the fixed-width column rather than fill the
        // screen.
        setContentView(outLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Must come after the views are added, because it replaces contentViewLayer's layout
        // params.
        setWidthScale(widthScale);
        setCanceledOnTouchOutside(true);
        // Runs after both buttons exist; it replaces their default Button backgrounds with the
        // rounded selectors.
        setButtonDrawable();
        listenerInit();
    }

    private void listenerInit() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( confirmClickedListener != null ){
                    confirmClickedListener.onClick(v);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( cancelClickedListener != null ){
                    cancelClickedListener.onClick(v);
                }
            }
        });
    }

    private void setButtonDrawable(){
        //左侧按钮在正常情况下的背景
        btnBgLeftNormal = new GradientDrawable();
        btnBgLeftNormal.setShape(GradientDrawable.RECTANGLE);
        // Only the bottom-left pair is non-zero, so the confirm button's corner follows the
        // container's bottom-left curve.
        btnBgLeftNormal.setCornerRadii(new float[]{0,0,0,0,0,0,8*density,8*density});
        btnBgLeftNormal.setColor(whiteColor);

        //左侧按钮在点击时的背景
        btnBgLeftClicked = new GradientDrawable();
        btnBgLeftClicked.setShape(GradientDrawable.RECTANGLE);
        btnBgLeftClicked.setCornerRadii(new float[]{0,0,0,0,0,0,8*density,8*density});
        btnBgLeftClicked.setColor(grayColor);
        // Alpha 100 out of 255 makes the pressed gray about 39 percent opaque.
        btnBgLeftClicked.setAlpha(100);

        //右侧按钮在正常情况下的背景
        btnBgRightNormal = new GradientDrawable();
        btnBgRightNormal.setShape(GradientDrawable.RECTANGLE);
        // Only the bottom-right pair is non-zero, matching the cancel button's place at the right
        // end of the row.
        btnBgRightNormal.setCornerRadii(new float[]{0,0,0,0,8*density,8*density,0,0});
        btnBgRightNormal.setColor(whiteColor);

        //右侧按钮在点击时的背景
        btnBgRightClicked = new GradientDrawable();
        btnBgRightClicked.setShape(GradientDrawable.RECTANGLE);
        btnBgRightClicked.setCornerRadii(new float[]{0,0,0,0,8*density,8*density,0,0});
        btnBgRightClicked.setColor(grayColor);
        btnBgRightClicked.setAlpha(100);

        btnConfirmDrawable = new StateListDrawable();
        // The pressed state must be added before the empty state set, because a StateListDrawable
        // uses the first entry that matches and an empty set matches every state.
        btnConfirmDrawable.addState(new int[]{android.R.attr.state_pressed},btnBgLeftClicked);
        btnConfirmDrawable.addState(new int[]{},btnBgLeftNormal);

        btnCancelDrawable = new StateListDrawable();
        btnCancelDrawable.addState(new int[]{android.R.attr.state_pressed},btnBgRightClicked);
        btnCancelDrawable.addState(new int[]{},btnBgRightNormal);

        btnConfirm.setBackgroundDrawable(btnConfirmDrawable);
        btnCancel.setBackgroundDrawable(btnCancelDrawable);

    }

    /**
     * 设置宽度屏幕比例
     * @param widthScale
     */
    public void setWidthScale( float widthScale ){
        this.widthScale = widthScale;
        // Uses the metrics read in viewsInit; the height keeps wrapping content.
        contentViewLayer.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setTitleTextColor(int color){
        tvTitle.setTextColor(color);
    }

    public void setMessageTextColor(int color){
        tvMessage.setTextColor(color);
    }

    public void setMessageContent(String message){
        tvMessage.setText(message);
    }
    /**
     * 确定事件
     * @param confirmListener
     */
    public void setConfirmClickListener(onClickConfirmListener confirmListener){
        this.confirmClickedListener = confirmListener;
    }

    /**
     * 取消事件
     * @param onCancelListener
     */
    public void setCancelClickListener(onClickCancelListener onCancelListener){
        this.cancelClickedListener = onCancelListener;
    }
    /**
     * 设置无标题，透明背景
     */
    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background shows outLayer's rounded corners instead of a
        // rectangular frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 消失取消按钮
     */
    public void setCancelGone(){
        verticalLine.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        // Edits the confirm button's existing params; with cancel and the line gone it fills the
        // row, so 30 dp margins on each side inset it, e.g. 90 px each at density 3.0.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btnConfirm.getLayoutParams();
        params.rightMargin = (int)(30*density);
        params.leftMargin = (int)(30*density);
        btnConfirm.setLayoutParams(params);
    }

    /**
     * 显示取消按钮
     */
    public void setCancelVisible(){
        verticalLine.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btnConfirm.getLayoutParams();
        // Restores the zero margins so both buttons again share the row equally.
        params.rightMargin = 0;
        params.leftMargin =0;
        btnConfirm.setLayoutParams(params);
    }

    /**
     * 设置确认按钮的内容
     * @param content
     */
    public void setConfirmContent(String content){
        // Changes only the confirm label; the cancel label keeps its default text.
        btnConfirm.setText(content);
    }

    /**
     * show的时候调用
     *
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * 关闭dialog
     *
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 按钮确认点击监听器
     */
    public interface onClickConfirmListener{
        public void onClick(View v);
    }

    /**
     * 按钮取消点击监听器
     */
    public interface onClickCancelListener{
        public void onClick(View view);
    }
}
