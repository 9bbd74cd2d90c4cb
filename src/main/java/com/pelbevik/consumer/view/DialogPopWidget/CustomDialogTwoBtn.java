/*
 * Builds a confirmation dialog entirely in code, with no layout resource. It holds a title with an
 * underline, a message, a horizontal divider and two equal-width buttons split by a vertical
 * divider, all stacked in a vertical panel centred inside an outer wrapper. The constructor
 * applies the window settings and then builds every view once. Each public setter stores its value
 * in a field and pushes it onto the built view, so setters work before or after show. Sizes in dp
 * are multiplied by the display density read at build time, and button clicks go to optional
 * callbacks registered together with the button text.
 */
package com.pelbevik.consumer.view.DialogPopWidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.view.DialogPopWidget.utils.Utils;

public class CustomDialogTwoBtn extends Dialog {
	private Context context;
	private LinearLayout ll_top,ll_control_height;
	/**
	 * Corner radius in dp, scaled by density whenever drawables are built; for example, 3 dp at
	 * density 2.0 gives 6 px.
	 */
	private float cornerRadius_DP=3f;
	private int bgColor = Color.parseColor("#ffffff");
	private int btnColorPress=Color.parseColor("#E3E3E3");
	
	private TextView tv_title;
	private String title="提示";
	private int titleColor=Color.parseColor("#61AEDC");
	private float titleSize_SP=22f;
	
	private View v_line_title;
	/**
	 * Copied from titleColor once when the object is created, so a later setTitleColor leaves the
	 * underline colour unchanged; setTitleLineColor changes it.
	 */
	private int titleLineColor=titleColor;
	/**
	 * Height in raw pixels, not dp, so the underline stays 2 px at every density.
	 */
	private int titleLineHeight=2;
	
	private TextView tv_content;
	private String content = "确定退出当前应用?";
	private int contentColor = Color.parseColor("#383838");
	private float contentSize_SP=18f;

	private View v_line_horizontal,v_line_vertical;
	private int divideLineColor=Color.parseColor("#DCDCDC");
	
	private TextView tv_btn_left,tv_btn_right;
	private int btnColor=Color.parseColor("#383838");
	private float btnSize_SP = 17f;
	
	private float widthScale=0.88f;
	private DisplayMetrics dm;
	
	private OnBtnLeftClickL onBtnLeftClickL;
	private OnBtnRightClickL onBtnRightClickL;
	
	/**
	 * setDialogTheme runs before initViews because requestWindowFeature has to come before
	 * setContentView, and Android rejects it once content has been added.
	 */
	public CustomDialogTwoBtn(Context context) {
		super(context);
		setDialogTheme();
		this.context = context;
		initViews();
	}
	
	private void setDialogTheme(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void initViews() {
		// Display metrics are read once through the Activity's window manager, so the context must
		// be an Activity or the cast throws ClassCastException. Every later dp conversion and the
		// width calculation use this snapshot.
		dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		ll_top=new LinearLayout(context);
		ll_top.setGravity(Gravity.CENTER);
		
		ll_control_height=new LinearLayout(context);
		ll_control_height.setOrientation(LinearLayout.VERTICAL);
		
		tv_title=new TextView(context);
		// Fixed title height of 48 dp, e.g. 96 px at density 2.0, with only a 15 dp left padding.
		tv_title.setHeight((int) (48*dm.density));
		tv_title.setText(title);
		tv_title.setTextColor(titleColor);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize_SP);
		tv_title.setGravity(Gravity.CENTER_VERTICAL);
		tv_title.setPadding((int) (15*dm.density), (int) (0*dm.density), (int) (0*dm.density), (int) (0*dm.density));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_title.setLayoutParams(params);
		ll_control_height.addView(tv_title);
		
		v_line_title=new View(context);
		v_line_title.setBackgroundColor(titleLineColor);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleLineHeight);
		v_line_title.setLayoutParams(params);
		ll_control_height.addView(v_line_title);

		tv_content=new TextView(context);
		// A minimum rather than a fixed height, so a long message grows the panel while a short
		// one still gets 72 dp.
		tv_content.setMinHeight((int) (72*dm.density));
		tv_content.setText(content);
		tv_content.setTextColor(contentColor);
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize_SP);
		tv_content.setPadding((int) (15*dm.density), (int) (9*dm.density), (int) (15*dm.density), (int) (9*dm.density));
		tv_content.setGravity(Gravity.CENTER_VERTICAL);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_content.setLayoutParams(params);
		ll_control_height.addView(tv_content);

		v_line_horizontal=new View(context);
		v_line_horizontal.setBackgroundColor(divideLineColor);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		v_line_horizontal.setLayoutParams(params);
		ll_control_height.addView(v_line_horizontal);

		LinearLayout ll_btns=new LinearLayout(context);
		ll_btns.setOrientation(LinearLayout.HORIZONTAL);
		tv_btn_left=new TextView(context);
		tv_btn_left.setText("确定");
		tv_btn_left.setTextColor(btnColor);
		tv_btn_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize_SP);
		tv_btn_left.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 on both buttons splits the row equally, less the 1 px vertical
		// divider between them.
		params = new LinearLayout.LayoutParams(0, (int) (45*dm.density),1);
		tv_btn_left.setLayoutParams(params);
		// The final argument is 0 here and 1 for the right button, so each gets its own selector;
		// every setter that rebuilds these backgrounds repeats the same pair of calls.
		tv_btn_left.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 0));
		ll_btns.addView(tv_btn_left);
		
		v_line_vertical=new View(context);
		v_line_vertical.setBackgroundColor(divideLineColor);
		params = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
		v_line_vertical.setLayoutParams(params);
		ll_btns.addView(v_line_vertical);
		
		tv_btn_right=new TextView(context);
		tv_btn_right.setText("取消");
		tv_btn_right.setTextColor(btnColor);
		tv_btn_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize_SP);
		tv_btn_right.setGravity(Gravity.CENTER);
		params = new LinearLayout.LayoutParams(0, (int) (45*dm.density),1);
		tv_btn_right.setLayoutParams(params);
		tv_btn_right.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 1));
		ll_btns.addView(tv_btn_right);
		ll_control_height.addView(ll_btns);

		// Called only after both buttons exist, because setBg also rebuilds their backgrounds.
		setBg(bgColor, cornerRadius_DP);
		
		ll_top.addView(ll_control_height);
		// WRAP_CONTENT on the wrapper lets the panel width set by setWidthScale decide the dialog
		// width.
		setContentView(ll_top,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setWidthScale(widthScale);
		this.setCanceledOnTouchOutside(true);
		
		// The handlers only forward the click; neither dismisses the dialog, so a callback must
		// call dismiss if the dialog should close. With no callback registered a click does
		// nothing.
		tv_btn_left.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBtnLeftClickL != null) {
					onBtnLeftClickL.onBtnLeftClick();
				}
			}
		});
		tv_btn_right.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBtnRightClickL != null) {
					onBtnRightClickL.onBtnRightClick();
				}
			}
		});
		
	}

	/**
	 * Writes into the custom title view; the window's own title bar is removed in setDialogTheme.
	 */
	public void setTitle(String title){
		this.title = title;
		tv_title.setText(title);
	}

	public void setTitleColor(int titleColor){
		this.titleColor = titleColor;
		tv_title.setTextColor(titleColor);
	}
	
	public void setTitleSize(float titleSize){
		this.titleSize_SP = titleSize;
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
	}
	
	public void setTitleLineColor(int titleLineColor){
		this.titleLineColor = titleLineColor;
		v_line_title.setBackgroundColor(titleLineColor);
	}

	/**
	 * The value is in pixels, like the default, and replaces the underline's layout params.
	 */
	public void setTitleLineHeight(int titleLineHeight) {
		this.titleLineHeight = titleLineHeight;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleLineHeight);
		v_line_title.setLayoutParams(params);
	}

	public void setContent(String content){
		this.content = content;
		tv_content.setText(content);
	}

	public void setContentColor(int contentColor){
		this.contentColor = contentColor;
		tv_content.setTextColor(contentColor);
	}
	
	public void setContentSize(float contentSize){
		this.contentSize_SP = contentSize;
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize);
	}
	
	/**
	 * Sets the left label and its callback in one call; a null callback leaves the button inert.
	 */
	@SuppressLint("NewApi")
	public void setonBtnLeftClickL(String btn_left_text,OnBtnLeftClickL onBtnLeftClickL){
		tv_btn_left.setText(btn_left_text);
		this.onBtnLeftClickL = onBtnLeftClickL;
	}
	
	@SuppressLint("NewApi")
	public void setonBtnRightClickL(String btn_right_text,OnBtnRightClickL onBtnRightClickL){
		tv_btn_right.setText(btn_right_text);
		this.onBtnRightClickL = onBtnRightClickL;
	}
	
	public void setBtnColor(int btnColor){
		this.btnColor = btnColor;
		tv_btn_left.setTextColor(btnColor);
		tv_btn_right.setTextColor(btnColor);
	}
	
	public void setBtnSize(float btnSize){
		this.btnSize_SP = btnSize;
		tv_btn_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize);
		tv_btn_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize);
	}
	
	/**
	 * Rebuilds both button selectors with the current radius and background colour, so the new
	 * press colour shows at once.
	 */
	public void setBtnColorPress(int btnColorPress) {
		this.btnColorPress = btnColorPress;
		tv_btn_left.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 0));
		tv_btn_right.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 1));
	}
	
	public void setDivideLineColor(int divideLineColor){
		this.divideLineColor = divideLineColor;
		v_line_horizontal.setBackgroundColor(divideLineColor);
		v_line_vertical.setBackgroundColor(divideLineColor);
	}
	
	/**
	 * Stores both values, gives the panel the scaled radius on all eight corner entries and
	 * rebuilds both button selectors to match. setBgColor and setCornerRadius come through here,
	 * keeping the other value.
	 */
	@SuppressLint("NewApi")
	public void setBg(int bgColor,float cornerRadius_DP) {
		this.bgColor=bgColor;
		this.cornerRadius_DP=cornerRadius_DP;
		float corDensity = cornerRadius_DP*dm.density;
		ll_control_height.setBackgroundDrawable(Utils.getCornerDrawable(bgColor, new float[]{corDensity,corDensity,corDensity,corDensity,corDensity,corDensity,corDensity,corDensity}));  
		tv_btn_left.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 0));
		tv_btn_right.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 1));
	}
	
	public void setBgColor(int bgColor){
		setBg(bgColor, cornerRadius_DP);
	}
	
	public void setCornerRadius(float cornerRadius_DP){
		setBg(bgColor, cornerRadius_DP);
	}
	
	/**
	 * Panel width is the screen width in pixels times the scale, truncated: 1080 px × 0.88 =
	 * 950.4, so 950 px. The width comes from the metrics captured when the dialog was built.
	 */
	public void setWidthScale(float widthScale){
		this.widthScale=widthScale;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(dm.widthPixels*widthScale), LayoutParams.WRAP_CONTENT);
		ll_control_height.setLayoutParams(params);
	}
	
	/**
	 * Hides the underline together with the title; GONE also frees the space of both.
	 */
	public void setTitleShow(boolean isShowTitle){
		tv_title.setVisibility(isShowTitle?View.VISIBLE:View.GONE);
		v_line_title.setVisibility(isShowTitle?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Dimming is on by default from setDialogTheme; this clears or restores that flag.
	 */
	public void setDimEnabled(boolean isDimEnabled){
		if(isDimEnabled){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	/**
	 * The animation is set before super.show, so this showing already uses it; plain show() keeps
	 * whatever animation was set last.
	 */
	public void show(int animResId) {
		Window window = getWindow();
		window.setWindowAnimations(animResId);//包含了进入退出
		super.show();
	}
	
	/**
	 * Left-button callback, called with no arguments on each click while it is registered.
	 */
	public interface OnBtnLeftClickL {
		public void onBtnLeftClick();
	}

	public interface OnBtnRightClickL {
		public void onBtnRightClick();
	}
	
}
