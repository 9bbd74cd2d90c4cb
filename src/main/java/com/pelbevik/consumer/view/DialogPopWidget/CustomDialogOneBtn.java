/*
 * A Dialog with one button, built entirely in code: a title with a coloured underline, a content
 * text, a divider and a button, stacked vertically inside a centred outer LinearLayout. The
 * constructor applies the window theme, then initViews builds the views from the default field
 * values. Each public setter stores its value and applies it straight to the matching view. The
 * background and pressed-colour setters rebuild drawables from the shared bgColor, cornerRadius_DP
 * and btnColorPress, so the button's corners follow the body. show(int) sets a window animation
 * before showing.
 */
package com.pelbevik.consumer.view.DialogPopWidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.view.DialogPopWidget.utils.Utils;

/**
 * The context must be an Activity, since initViews casts it to read the screen metrics.
 */
public class CustomDialogOneBtn extends Dialog
{
// 圆角大小
private float cornerRadius_DP = 3;

// 对话框的背景色
private int bgColor = Color.parseColor("#ffffff");

private int btnColorPress = Color.parseColor("#E3E3E3");

// 标题
private String title = "提示";

private int titleColor = Color.parseColor("#61AEDC");

private float titleSize_SP = 22;

/**
 * Copied from titleColor when the object is created; setTitleColor later changes only the text,
 * not the line.
 */
private int titleLineColor = titleColor;

/**
 * In pixels, not dp, unlike the other sizes.
 */
private int titleLineHeight = 2;

// 内容
private String content = "确定退出当前应用?";

private int contentColor = Color.parseColor("#383838");

private float contentSize_SP = 18;

private int divideLineColor = Color.parseColor("#DCDCDC");

// 按钮
private int btnColor = Color.parseColor("#383838");

private float btnSize_SP = 17;

// 对话框宽度占屏幕宽度的比例
private float widthScale = 0.88f;

private LinearLayout ll_top;

private LinearLayout ll_control_height;

private TextView tv_title;

private View v_line_title;

private TextView tv_content;

private View v_line_horizontal;

private View v_line_vertical;

private TextView tv_btn;

private Context context;

private DisplayMetrics dm;

private OnBtnClickL onBtnClickL;

public CustomDialogOneBtn(Context context)
{
    super(context);
    // The theme goes first because requestWindowFeature must come before setContentView, which
    // initViews calls.
    setDialogTheme();
    this.context = context;
    initViews();
}

private void setDialogTheme()
{
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background leaves only the rounded body from setBg visible.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
}

private void initViews()
{
    dm = new DisplayMetrics();// 获取屏幕信息
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

    ll_top = new LinearLayout(context);
    ll_top.setGravity(Gravity.CENTER);

    ll_control_height = new LinearLayout(context);
    ll_control_height.setOrientation(LinearLayout.VERTICAL);

    tv_title = new TextView(context);
    // 48 dp becomes 144 px at density 3.
    tv_title.setHeight((int) (48 * dm.density));
    tv_title.setText(title);
    tv_title.setTextColor(titleColor);
    tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize_SP);
    tv_title.setGravity(Gravity.CENTER_VERTICAL);
    tv_title.setPadding((int) (15 * dm.density), (int) (0 * dm.density), (int) (0 * dm.density), (int) (0 * dm.density));
    LinearLayout.LayoutParams title_Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    tv_title.setLayoutParams(title_Lp);
    ll_control_height.addView(tv_title);

    v_line_title = new View(context);
    v_line_title.setBackgroundColor(titleLineColor);
    LinearLayout.LayoutParams title_line_Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleLineHeight);
    v_line_title.setLayoutParams(title_line_Lp);
    ll_control_height.addView(v_line_title);

    tv_content = new TextView(context);
    tv_content.setMinHeight(((int) (72 * dm.density)));
    tv_content.setText(content);
    tv_content.setTextColor(contentColor);
    tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize_SP);
    tv_content.setPadding((int) (15 * dm.density),
            (int) (9 * dm.density),
            (int) (15 * dm.density),
            (int) (9 * dm.density));
    tv_content.setGravity(Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams content_Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    tv_content.setLayoutParams(content_Lp);
    ll_control_height.addView(tv_content);

    v_line_horizontal = new View(context);
    v_line_horizontal.setBackgroundColor(divideLineColor);
    // The divider is 1 px thick at every density.
    LinearLayout.LayoutParams v_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
    v_line_horizontal.setLayoutParams(v_lp);
    ll_control_height.addView(v_line_horizontal);

    tv_btn = new TextView(context);
    tv_btn.setText("确定");
    tv_btn.setTextColor(btnColor);
    tv_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize_SP);
    tv_btn.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams btn_Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * dm.density));
    tv_btn.setLayoutParams(btn_Lp);
    // The button background uses the same corner radius and colours as the body; setBg below
    // rebuilds it again.
    tv_btn.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, -1));
    ll_control_height.addView(tv_btn);

    // Paints the body and also rebuilds the button background, so both share one radius and
    // colour.
    setBg(bgColor, cornerRadius_DP);

    ll_top.addView(ll_control_height);
    ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // The outer layout wraps its content, so the dialog width comes from the body width that
    // setWidthScale sets.
    setContentView(ll_top, layout);

    // 默认为屏幕宽度的88%
    setWidthScale(widthScale);

    // 触摸对话框外部时消失
    setCanceledOnTouchOutside(true);

    // The click only invokes the callback and does not dismiss the dialog; the callback has to
    // dismiss it.
    tv_btn.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (onBtnClickL != null)
                onBtnClickL.onBtnClick();
        }
    });
}

// -------------------- 公开方法 --------------------
public void setTitle(String title)
{
    // Overrides Dialog.setTitle, so the text goes to the custom title view instead of the window
    // title.
    this.title = title;
    tv_title.setText(title);
}

public void setTitleColor(int titleColor)
{
    this.titleColor = titleColor;
    tv_title.setTextColor(titleColor);
}

public void setTitleSize(float titleSize_SP)
{
    this.titleSize_SP = titleSize_SP;
    tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize_SP);
}

public void setTitleLineColor(int titleLineColor)
{
    this.titleLineColor = titleLineColor;
    v_line_title.setBackgroundColor(titleLineColor);
}

public void setTitleLineHeight(int titleLineHeight)
{
    this.titleLineHeight = titleLineHeight;
    // Replacing the layout params applies the new pixel height to the underline.
    LinearLayout.LayoutParams title_line_Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleLineHeight);
    v_line_title.setLayoutParams(title_line_Lp);
}

public void setContent(String content)
{
    this.content = content;
    tv_content.setText(content);
}

public void setContentColor(int contentColor)
{
    this.contentColor = contentColor;
    tv_content.setTextColor(contentColor);
}

public void setContentSize(float contentSize_SP)
{
    this.contentSize_SP = contentSize_SP;
    tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize_SP);
}

public void setOnBtnClickL(String btnText, OnBtnClickL onBtnClickL)
{
    // Sets the text and the callback together; with a null callback the button does nothing when
    // clicked.
    tv_btn.setText(btnText);
    this.onBtnClickL = onBtnClickL;
}

public void setBtnColor(int btnColor)
{
    this.btnColor = btnColor;
    tv_btn.setTextColor(btnColor);
}

public void setBtnSize(float btnSize_SP)
{
    this.btnSize_SP = btnSize_SP;
    tv_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize_SP);
}

public void setBtnColorPress(int btnColorPress)
{
    this.btnColorPress = btnColorPress;
    // Rebuilt with the current bgColor and cornerRadius_DP, so the button keeps its shape.
    tv_btn.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, -1));
}

public void setDivideLineColor(int divideLineColor)
{
    this.divideLineColor = divideLineColor;
    v_line_horizontal.setBackgroundColor(divideLineColor);
    // 单按钮对话框没有竖直分割线
    if (v_line_vertical != null)
        v_line_vertical.setBackgroundColor(divideLineColor);
}

/**
 * 设置对话框主体背景色（默认：白色）和圆角大小（默认3dp）
 */
public void setBg(int bgColor, float cornerRadius_DP)
{
    this.bgColor = bgColor;
    this.cornerRadius_DP = cornerRadius_DP;
    // Converted to pixels and repeated eight times, as x and y radii for each of the four corners;
    // 3 dp at density 3 gives 9 px.
    float cornerRadius = cornerRadius_DP * dm.density;
    ll_control_height.setBackgroundDrawable(Utils.getCornerDrawable(bgColor, new float[]
    { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius }));
    tv_btn.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, -1));
}

/**
 * 设置对话框主体背景色（默认：白色）
 */
public void setBgColor(int bgColor)
{
    // Keeps the current corner radius and changes only the colour.
    setBg(bgColor, cornerRadius_DP);
}

/**
 * 设置对话框圆角大小（默认：3dp）
 */
public void setCornerRadius(float cornerRadius_DP)
{
    // Keeps the current background colour and changes only the radius.
    setBg(bgColor, cornerRadius_DP);
}

//默认为总屏幕的88%
public void setWidthScale(float widthScale)
{
    this.widthScale = widthScale;
    // New layout params fix the body width in pixels; the height stays WRAP_CONTENT so the content
    // decides it.
    ll_control_height.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT));
}

public void setTitleShow(boolean isShowTitle)
{
    // Hides or shows the title and its underline together, so no stray line is left behind.
    tv_title.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
    v_line_title.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
}

/**
 * 对话框后面的背景是否变暗，默认：true 变暗
 */
public void setDimEnabled(boolean isDimEnabled)
{
    // Dimming is on from the start, because setDialogTheme already adds the flag.
    if (isDimEnabled)
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    } else
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}

public void show(int theme_animId)
{
    Window window = getWindow();
    // The animation style is set before super.show so that it applies to this showing.
    window.setWindowAnimations(theme_animId);
    super.show();
}

// -------------------- 回调接口 --------------------
public interface OnBtnClickL
{
    void onBtnClick();
}
}
