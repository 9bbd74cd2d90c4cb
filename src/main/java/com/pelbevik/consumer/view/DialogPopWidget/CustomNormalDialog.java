/*
 * Builds a confirm-style dialog entirely in code: a title with an underline, a message, and two
 * equal-width buttons split by divider lines, all inside a rounded background whose width is a
 * fraction of the screen. The constructor first removes the window title and background, then
 * initViews creates the view tree, applies the default field values and wires each button to an
 * optional callback. Most setters store their value in a field and push it straight into the live
 * views. setBg is the one place that redraws the container and both button backgrounds, so colour
 * and radius changes route through it.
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

public class CustomNormalDialog extends Dialog 
{
	/**
	 * Radius in dp: setBg multiplies it by dm.density for the container, while
	 * Utils.getBtnSelector receives it unconverted together with dm.
	 */
	private float cornerRadius_DP = 3;
	private int bgColor = Color.parseColor("#ffffff");
	/**
	 * Stored so that setBg and setBtnColorPress can rebuild both button selectors with the same
	 * pressed colour.
	 */
	private int btnColorPress = Color.parseColor("#E3E3E3");
	
	private String title = "提示";
	private int titleColor = Color.parseColor("#61AEDC");
	private float titleSize_SP = 22;
	/**
	 * Takes titleColor's value when the field is initialised, so a later setTitleColor does not
	 * recolour the underline; setTitleLineColor does that.
	 */
	private int titleLineColor = titleColor;
	/**
	 * Raw pixels, not dp, because it goes straight into the layout params; 4 px therefore looks
	 * thinner on denser screens.
	 */
	private int titleLineHeight = 4;
	
	private String content = "确定退出当前应用?";
	private int contentColor = Color.parseColor("#383838");
	private float contentSize_SP = 18;
	
	private int divideLineColor = Color.parseColor("#DCDCDC");
	private int btnColor = Color.parseColor("#383838");
	private float btnSize_SP = 17;
	
	/**
	 * Fraction of screen width given to the dialog body; 0.88 on a 1080 px wide screen gives (int)
	 * 950.4 = 950 px.
	 */
	private float widthScale = 0.88f;
	
	private Context context;
	/**
	 * Filled once in initViews and reused by every dp conversion, by setBg and by setWidthScale.
	 */
	private DisplayMetrics dm;

	private LinearLayout ll_top;
	/**
	 * The column holding title, underline, content, divider and button row; it carries the rounded
	 * background and the fixed width, while ll_top only centres it.
	 */
	private LinearLayout ll_control_height;
	private TextView tv_title;
	private View v_line_title;
	private TextView tv_content;
	private View v_line_horizontal;
	private View v_line_vertical;
	private TextView tv_btn_left;
	private TextView tv_btn_right;
	
	
    /**
     * 按钮回调接口
     */
    public interface OnBtnLeftClickL{
        public void onBtnLeftClick();
    }
    public interface OnBtnRightClickL{
        public void onBtnRightClick();
    }
    /**
     * Optional callbacks; while null, a click on that button does nothing.
     */
    private OnBtnLeftClickL onBtnLeftClickL;
    private OnBtnRightClickL onBtnRightClickL;   

	
	public CustomNormalDialog(Context context) 
	{
		super(context);
		// The window feature must be requested before initViews calls setContentView, since
		// Android rejects requestWindowFeature once content has been added.
		setDialogTheme();
		this.context = context;
		initViews();
	}
	
	/**
	  * 设置没有标题 同时背景为透明
	  */
	private void setDialogTheme() 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the rounded corners drawn on ll_control_height show
		// instead of a rectangular frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);	
	}
	
	/**
	 * 初始化各种视图
	 */
	private void initViews()
	{	
		// The context must be an Activity, because the metrics are read through its window manager
		// after a cast.
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		ll_top = new LinearLayout(context);
		ll_top.setGravity(Gravity.CENTER);
		
		ll_control_height = new LinearLayout(context);
		ll_control_height.setOrientation(LinearLayout.VERTICAL);
		
		tv_title = new TextView(context);
		// Sizes and paddings are dp values scaled by density, e.g. 48 dp at density 2.0 gives 96
		// px.
		tv_title.setHeight((int) (48 * dm.density));
		tv_title.setText(title);
		tv_title.setTextColor(titleColor);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize_SP );
		tv_title.setGravity(Gravity.CENTER_VERTICAL);
		tv_title.setPadding((int) (15 * dm.density), (int) (0 * dm.density), (int) (0 * dm.density), (int) (0 * dm.density));
		tv_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT));
		ll_control_height.addView(tv_title);
		
		v_line_title = new View(context);
		v_line_title.setBackgroundColor(titleLineColor);
		v_line_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleLineHeight));
		ll_control_height.addView(v_line_title);
		
		tv_content = new TextView(context);
		tv_content.setMinHeight((int) (54 * dm.density));
		tv_content.setText(content);
		tv_content.setTextColor(contentColor);
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize_SP );
		tv_content.setPadding((int) (15 * dm.density), (int) (9 * dm.density), (int) (15 * dm.density), (int) (9 * dm.density));
		tv_content.setGravity(Gravity.CENTER_VERTICAL);
		tv_content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT));
		ll_control_height.addView(tv_content);
		
		v_line_horizontal = new View(context);
		v_line_horizontal.setBackgroundColor(divideLineColor);
		// Dividers are 1 px, not scaled by density.
		v_line_horizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		ll_control_height.addView(v_line_horizontal);

		LinearLayout ll_btns = new LinearLayout(context);
		ll_btns.setOrientation(LinearLayout.HORIZONTAL);

		tv_btn_left = new TextView(context);
		tv_btn_left.setText("确定");
		tv_btn_left.setTextColor(btnColor);
		tv_btn_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize_SP );
		tv_btn_left.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 on both buttons splits the width left after the 1 px vertical line
		// equally between them.
		tv_btn_left.setLayoutParams(new LinearLayout.LayoutParams(0,  (int) (45 * dm.density), 1));		
		// The last argument is 0 here and 1 for the right button, so each button gets its own
		// selector built from the same colours and radius.
		tv_btn_left.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 0));
		ll_btns.addView(tv_btn_left);
		
		v_line_vertical = new View(context);
		v_line_vertical.setBackgroundColor(divideLineColor);
		v_line_vertical.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
		ll_btns.addView(v_line_vertical);
		
		tv_btn_right = new TextView(context);
		tv_btn_right.setText("取消");
		tv_btn_right.setTextColor(btnColor);
		tv_btn_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize_SP );
		tv_btn_right.setGravity(Gravity.CENTER);
		tv_btn_right.setLayoutParams(new LinearLayout.LayoutParams(0,  (int) (45 * dm.density), 1));
		tv_btn_right.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 1));
		ll_btns.addView(tv_btn_right);
		
		ll_control_height.addView(ll_btns);
		
		// Must run after both buttons and dm exist, because it sets the container background and
		// replaces both button selectors.
		setBg(bgColor, cornerRadius_DP);

		ll_top.addView(ll_control_height);
		setContentView(ll_top, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Replaces ll_control_height's layout params after it was added, fixing its width to the
		// screen fraction while its height still wraps content.
		setWidthScale(widthScale);
		setCanceledOnTouchOutside(true);
		
	    // Clicks only forward to the registered callback; nothing here dismisses the dialog, so a
	    // callback that should close it has to call dismiss itself.
	    tv_btn_left.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if( onBtnLeftClickL != null ){
	    			onBtnLeftClickL.onBtnLeftClick();
	    		}
	    	}
	    });
	    
	    tv_btn_right.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if( onBtnRightClickL != null ){
	    			onBtnRightClickL.onBtnRightClick();
	    		}
	    	}
	    });

	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) 
	{
		this.title = title;
		tv_title.setText(title);
	}
	/**
	 * 设置标题颜色
	 * @param titleColor
	 */
	public void setTitleColor(int titleColor) 
	{
		this.titleColor = titleColor;
		tv_title.setTextColor(titleColor);
	}
	/**
	 * 设置标题字体大小
	 * @param titleSize_SP
	 */
	public void setTitleSize(float titleSize_SP) 
	{
		this.titleSize_SP = titleSize_SP;
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize_SP );
	}
	
	/**
	 * 设置标题下方线颜色
	 * @param titleLineColor
	 */
	public void setTitleLineColor(int titleLineColor) 
	{
		this.titleLineColor = titleLineColor;
		v_line_title.setBackgroundColor(titleLineColor);
	}
	/**
	 * 设置标题下方线高度
	 * @param titleLineHeight
	 */
	public void setTitleLineHeight(int titleLineHeight) 
	{
		this.titleLineHeight = titleLineHeight;
		// New params replace the old ones; the height stays in raw pixels like the default.
		v_line_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleLineHeight));
	}
	
	/**
	 * 设置消息
	 * @param message
	 */
	public void setContent(String message) 
	{
		this.content = message;
		tv_content.setText(message);
	}
	/**
	 * 设置消息颜色
	 * @param messageColor
	 */
	public void setContentColor(int messageColor) 
	{
		this.contentColor = messageColor;
		tv_content.setTextColor(messageColor);
	}
	/**
	 * 设置消息字体大小
	 * @param messageSize_SP
	 */
	public void setContentSize(float messageSize_SP) 
	{
		this.contentSize_SP = messageSize_SP;
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize_SP );
	}
	
	/**
	 * 设置左边按钮文本和监听
	 * @param text
	 * @param onBtnLeftClickL
	 */
	public void setonBtnLeftClickL(String text,OnBtnLeftClickL onBtnLeftClickL)
	{
		// A null listener keeps the new text, but the button then does nothing on click.
		tv_btn_left.setText(text);
		this.onBtnLeftClickL = onBtnLeftClickL;
	}
	/**
	 * 设置右边按钮文本和监听
	 * @param text
	 * @param onBtnRightClickL
	 */
	public void setonBtnRightClickL(String text,OnBtnRightClickL onBtnRightClickL)
	{
		tv_btn_right.setText(text);
		this.onBtnRightClickL = onBtnRightClickL;
	}

	/**
	 * 设置按钮颜色
	 * @param btnColor
	 */
	public void setBtnColor(int btnColor) 
	{
		this.btnColor = btnColor;

		tv_btn_left.setTextColor(btnColor);
		tv_btn_right.setTextColor(btnColor);
	}
	/**
	 * 设置按钮字体大小
	 * @param btnSize_SP
	 */
	public void setBtnSize(float btnSize_SP) 
	{
		this.btnSize_SP = btnSize_SP;

		tv_btn_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize_SP );
		tv_btn_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize_SP );
	}
	/**
	 * 设置按钮按下颜色
	 * @param btnColorPress
	 */
	public void setBtnColorPress(int btnColorPress) 
	{
		this.btnColorPress = btnColorPress;
		// Both selectors are rebuilt because each was made with the old pressed colour; the stored
		// bgColor and cornerRadius_DP are reused.
		tv_btn_left.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 0));
		tv_btn_right.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 1));
	}
	
	/**
	 * 设置按钮分割线颜色
	 * @param divideLineColor
	 */
	public void setDivideLineColor( int divideLineColor )
	{
		this.divideLineColor = divideLineColor;

		v_line_horizontal.setBackgroundColor(divideLineColor);
		v_line_vertical.setBackgroundColor(divideLineColor);
	}
	
	/**
	 * 设置背景色，主要要统一颜色
	 * @param bgColor
	 * @param cornerRadius_DP
	 */
	public void setBg(int bgColor, float cornerRadius_DP){
		this.bgColor = bgColor;
		this.cornerRadius_DP = cornerRadius_DP;

		// All eight radii (an x and a y for each of the four corners) get the same pixel value,
		// e.g. 3 dp at density 3.0 gives 9 px.
		ll_control_height.setBackgroundDrawable(Utils.getCornerDrawable(bgColor, 
				new float[]{cornerRadius_DP*dm.density,cornerRadius_DP*dm.density,cornerRadius_DP*dm.density,cornerRadius_DP*dm.density,
				cornerRadius_DP*dm.density,cornerRadius_DP*dm.density,cornerRadius_DP*dm.density,cornerRadius_DP*dm.density}));
	
		// The button selectors are rebuilt too, so their fill and corners match the new container
		// background.
		tv_btn_left.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 0));
		tv_btn_right.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 1));
	}
	/**
	 * Keeps the current radius and goes through setBg so that the buttons are redrawn as well.
	 */
	public void setBgColor(int bgColor){
		setBg(bgColor, this.cornerRadius_DP);
	}
	public void setCornerRadius(float cornerRadius_DP){
		setBg(this.bgColor, cornerRadius_DP);
	}

	/**
	 * 设置宽度屏幕比例
	 * @param widthScale
	 */
	public void setWidthScale( float widthScale )
	{
		this.widthScale = widthScale;
		
		// Uses the metrics captured in initViews; the cast truncates, so 0.5 on a 1080 px screen
		// gives 540 px.
		ll_control_height.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	
	/**
	 * 是否显示标题
	 */
	public void setTitleShow(boolean isTitleShow){
		// GONE rather than INVISIBLE, so the title and its line take no space and the content
		// moves to the top.
		tv_title.setVisibility(isTitleShow?View.VISIBLE:View.GONE);
		v_line_title.setVisibility(isTitleShow?View.VISIBLE:View.GONE);

	}
	
	public void setDimEnabled(boolean dimEnabled)
	{
		// Toggles the dim flag that setDialogTheme adds by default.
		if(dimEnabled)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
	
	/**
	 * 使用指定的窗口动画显示
	 * @param animStyle
	 */
	public void show(int animStyle)
	{
		Window w = getWindow();
		// The animation style is set on the window before super.show() so it applies to this
		// showing.
		w.setWindowAnimations(animStyle);

		super.show();
	}


	

}
