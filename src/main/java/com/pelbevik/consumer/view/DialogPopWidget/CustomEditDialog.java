/*
 * Builds an input dialog in code: a title bar, a caller-chosen number of text fields, a divider
 * and two equal buttons, stacked in a vertical panel centred inside a wrapper. The constructor
 * creates the field lists, applies the window settings and builds all views once. Public setters
 * store their values and update the built views directly. On either button click the fields'
 * trimmed texts are copied, in display order, into one reused list and handed to that button's
 * callback. Sizes in dp are scaled by the display density captured at build time.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.view.DialogPopWidget.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class CustomEditDialog extends Dialog {
	private Context context;
	private LinearLayout ll_top,ll_control_height;
	private float cornerRadius_DP = 4f;
	private int bgColor = Color.parseColor("#ffffff");
	private int btnColorPress = Color.parseColor("#E3E3E3");

	private TextView tv_title;
	private int titleBgColor = Color.parseColor("#303030");
	
	/**
	 * Fields in display order; the per-field setters and the click handlers walk this list, some
	 * of them by index.
	 */
	private ArrayList<EditText> editTexts;
	/**
	 * One list instance is reused for every click. It is cleared and refilled before each
	 * callback, so a callback that keeps the reference sees it overwritten on the next click and
	 * must copy it to keep the values.
	 */
	private ArrayList<String> editContents;
	
	private int editTextColor = Color.parseColor("#282828");
	private int editTextBorderColor = Color.parseColor("#409ED7");
	private float editTextSize_SP = 18f;
	
	private View v_line_horizontal, v_line_vertical;
	private int divideLineColor = Color.parseColor("#DCDCDC");
	
	private TextView tv_btn_left, tv_btn_right;
	private int btnColor = Color.parseColor("#303030");
	private float btnSize_SP = 17f;
	
	private float widthScale = 0.88f;
	/**
	 * Number of text fields to create; zero or a negative count creates none, and the callbacks
	 * then receive an empty list.
	 */
	private int num;
	private DisplayMetrics dm;

	private OnBtnLeftClickL onBtnLeftClickL;
	private OnBtnRightClickL onBtnRightClickL;

	/**
	 * The lists are created before initViews, which fills editTexts. The context must be an
	 * Activity because initViews casts it, and setDialogTheme comes first because
	 * requestWindowFeature is rejected once content is set.
	 */
	public CustomEditDialog(Context context, int num) {
		super(context);
		editTexts = new ArrayList<EditText>();
		editContents = new ArrayList<String>();
		setDialogTheme();
		this.context = context;
		this.num = num;
		initViews();
	}

	private void setDialogTheme() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void initViews() {
		// Taken first because setTitleBgColor and setEditBorderColor, called further down, already
		// need the density.
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		ll_top = new LinearLayout(context);
		ll_top.setGravity(Gravity.CENTER);

		ll_control_height = new LinearLayout(context);
		ll_control_height.setOrientation(LinearLayout.VERTICAL);
		
		tv_title = new TextView(context);
		tv_title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tv_title.setSingleLine(true);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv_title.setText("提示");
		tv_title.setPadding((int) (15 * dm.density), (int) (9 * dm.density), 0, (int) (9 * dm.density));
		// Gives the title its own background; the later setBg changes the panel and buttons but
		// not this title background.
		setTitleBgColor(titleBgColor, cornerRadius_DP);
		ll_control_height.addView(tv_title);
		
		// Each field gets 15 dp side and top margins, and only the last adds a 15 dp bottom
		// margin. With three fields there is 15 dp above each and 15 dp below the last, before the
		// divider.
		for (int i = 0; i < num; i++) {
			EditText et = new EditText(context);
			et.setTextColor(editTextColor);
			et.setTextSize(TypedValue.COMPLEX_UNIT_SP, editTextSize_SP);
			et.setPadding((int) (9 * dm.density), (int) (9 * dm.density), (int) (9 * dm.density), (int) (9 * dm.density));
			et.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = (int) (15 * dm.density);
			params.rightMargin = (int) (15 * dm.density);
			params.topMargin = (int) (15 * dm.density);
			if(i==num-1){
				params.bottomMargin = (int) (15 * dm.density);
			}
			et.setLayoutParams(params);
			editTexts.add(et);
			ll_control_height.addView(et);
		}
		// Runs once after the loop so every field gets its bordered background, using bgColor as
		// it is at this moment.
		setEditBorderColor(editTextBorderColor);

		v_line_horizontal = new View(context);
		v_line_horizontal.setBackgroundColor(divideLineColor);
		// Half a dp truncated to int, but never below 1 px: at densities 1.0, 1.5, 2.0 and
		// 3.0 it is 1 px.
		v_line_horizontal.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5 * dm.density))));
		ll_control_height.addView(v_line_horizontal);

		LinearLayout ll_btns = new LinearLayout(context);
		ll_btns.setOrientation(LinearLayout.HORIZONTAL);
		tv_btn_left = new TextView(context);
		tv_btn_left.setText("确定");
		tv_btn_left.setTextColor(btnColor);
		tv_btn_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize_SP);
		tv_btn_left.setGravity(Gravity.CENTER);
		// Width 0 and weight 1 on both buttons split the row equally around the divider.
		tv_btn_left.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (45 * dm.density), 1));
		// The last argument is 0 here and 1 for the right button; setters that rebuild these
		// backgrounds repeat the same pair.
		tv_btn_left.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 0));
		ll_btns.addView(tv_btn_left);

		v_line_vertical = new View(context);
		v_line_vertical.setBackgroundColor(divideLineColor);
		v_line_vertical.setLayoutParams(new LinearLayout.LayoutParams(Math.max(1, (int) (0.5 * dm.density)), LayoutParams.MATCH_PARENT));
		ll_btns.addView(v_line_vertical);

		tv_btn_right = new TextView(context);
		tv_btn_right.setText("取消");
		tv_btn_right.setTextColor(btnColor);
		tv_btn_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize_SP);
		tv_btn_right.setGravity(Gravity.CENTER);
		tv_btn_right.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (45 * dm.density), 1));
		tv_btn_right.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 1));
		ll_btns.addView(tv_btn_right);
		ll_control_height.addView(ll_btns);

		setBg(bgColor, cornerRadius_DP);

		ll_top.addView(ll_control_height);
		setContentView(ll_top, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setWidthScale(widthScale);
		this.setCanceledOnTouchOutside(true);

		// Texts are collected only when a callback is registered, so with none a click does
		// nothing. Neither handler dismisses the dialog, so the callback must call dismiss if the
		// dialog should close. Each text is trimmed, so a field holding only spaces arrives as an
		// empty string.
		tv_btn_left.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBtnLeftClickL != null) {
					editContents.clear();
					for (EditText et : editTexts) {
						editContents.add(et.getText().toString().trim());
					}
					onBtnLeftClickL.onBtnLeftClick(editContents);
				}
			}
		});
		tv_btn_right.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBtnRightClickL != null) {
					editContents.clear();
					for (EditText et : editTexts) {
						editContents.add(et.getText().toString().trim());
					}
					onBtnRightClickL.onBtnRightClick(editContents);
				}
			}
		});

	}
	
	/**
	 * Only the shown text changes; no field keeps it.
	 */
	public void setTitle(String title) {
		tv_title.setText(title);
	}
	
	public void setTitleColor(int titleColor) {
		tv_title.setTextColor(titleColor);
	}
	
	public void setTitleSize(float titleSize) {
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
	}
	
	/**
	 * The radius in dp is scaled by density, e.g. 4 dp at density 2.0 gives 8 px. Only the first
	 * four of the eight radius entries get it and the rest are 0. The panel's cornerRadius_DP
	 * field is left unchanged.
	 */
	public void setTitleBgColor(int backgroundcolor,float cornerRadius_DP) {
		this.titleBgColor = backgroundcolor;
		
		float corDensity = cornerRadius_DP * dm.density;
		tv_title.setBackgroundDrawable(Utils.getCornerDrawable(backgroundcolor, new float[] { corDensity, corDensity, corDensity, corDensity, 0, 0, 0, 0 }));
	}
	
	/**
	 * Reuses the current panel corner radius.
	 */
	public void setTitleBgColor(int backgroundcolor) {
		setTitleBgColor(backgroundcolor, cornerRadius_DP);
	}
	
	public void setEditTextColor(int editTextColor) {
		this.editTextColor = editTextColor;
		for (EditText et : editTexts) {
			et.setTextColor(editTextColor);
		}
	}
	
	public void setEditTextInputType(int inputType) {
		for (int i = 0; i < editTexts.size(); i++) {
			editTexts.get(i).setInputType(inputType);
		}
	}
	
	/**
	 * Matched to fields by index. The array needs at least as many entries as there are fields, or
	 * ArrayIndexOutOfBoundsException is thrown; extra entries are ignored.
	 */
	public void setEditTextInputType(int[] inputType) {
		for (int i = 0; i < editTexts.size(); i++) {
			editTexts.get(i).setInputType(inputType[i]);
		}
	}
	
	public void setEditTextSize(float editTextSize) {
		this.editTextSize_SP = editTextSize;
		for (EditText et : editTexts) {
			et.setTextSize(TypedValue.COMPLEX_UNIT_SP, editTextSize);
		}
	}
	
	/**
	 * Hints go to fields in order. With fewer hints than fields, IndexOutOfBoundsException is
	 * thrown at the first field without one; extra hints are ignored.
	 */
	public void setEditTextHint(String... hint) {
		ArrayList<String> list = new ArrayList<String>();
		Collections.addAll(list, hint);
		for (int i = 0; i < editTexts.size(); i++) {
			editTexts.get(i).setHint(list.get(i));
		}
	}
	
	/**
	 * Every field gets a 5 dp radius on all eight entries, the current bgColor as fill, and 2 with
	 * the given colour for the border. setBg does not touch the fields, so after a background
	 * colour change this must be called again to refill them.
	 */
	public void setEditBorderColor(int editTextBorderColor) {
		this.editTextBorderColor = editTextBorderColor;
		float corDensity = 5 * dm.density;
		for (EditText et : editTexts) {
			et.setBackgroundDrawable(Utils.getCornerDrawable(bgColor, new float[] { corDensity, corDensity, corDensity, corDensity, corDensity, corDensity, corDensity, corDensity }, 2, editTextBorderColor));
		}
	}
	
	/**
	 * Sets the left label and its callback together; a null callback leaves the button inert.
	 */
	@SuppressLint("NewApi")
	public void setonBtnLeftClickL(String btn_left_text, OnBtnLeftClickL onBtnLeftClickL) {
		tv_btn_left.setText(btn_left_text);
		this.onBtnLeftClickL = onBtnLeftClickL;
	}

	@SuppressLint("NewApi")
	public void setonBtnRightClickL(String btn_right_text, OnBtnRightClickL onBtnRightClickL) {
		tv_btn_right.setText(btn_right_text);
		this.onBtnRightClickL = onBtnRightClickL;
	}

	public void setBtnColor(int btnColor) {
		this.btnColor = btnColor;
		tv_btn_left.setTextColor(btnColor);
		tv_btn_right.setTextColor(btnColor);
	}

	public void setBtnSize(float btnSize) {
		this.btnSize_SP = btnSize;
		tv_btn_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize);
		tv_btn_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize);
	}

	/**
	 * Rebuilds both selectors with the current radius and background colour so the press colour
	 * shows at once.
	 */
	public void setBtnColorPress(int btnColorPress) {
		this.btnColorPress = btnColorPress;
		tv_btn_left.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 0));
		tv_btn_right.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 1));
	}

	public void setDivideLineColor(int divideLineColor) {
		this.divideLineColor = divideLineColor;
		v_line_horizontal.setBackgroundColor(divideLineColor);
		v_line_vertical.setBackgroundColor(divideLineColor);
	}

	/**
	 * Stores both values, gives the panel the scaled radius on all eight entries and rebuilds the
	 * button selectors to match; the title and field backgrounds stay as they were.
	 */
	@SuppressLint("NewApi")
	public void setBg(int bgColor, float cornerRadius_DP) {
		this.bgColor = bgColor;
		this.cornerRadius_DP = cornerRadius_DP;
		float corDensity = cornerRadius_DP * dm.density;
		ll_control_height.setBackgroundDrawable(Utils.getCornerDrawable(bgColor, new float[] { corDensity, corDensity, corDensity, corDensity, corDensity, corDensity, corDensity, corDensity }));
		tv_btn_left.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 0));
		tv_btn_right.setBackgroundDrawable(Utils.getBtnSelector(dm, cornerRadius_DP, bgColor, btnColorPress, 1));
	}

	public void setBgColor(int bgColor) {
		setBg(bgColor, cornerRadius_DP);
	}

	public void setCornerRadius(float cornerRadius_DP) {
		setBg(bgColor, cornerRadius_DP);
	}

	/**
	 * Width is the screen pixels times the scale, truncated: 1080 × 0.88 = 950.4, so 950 px, using
	 * the metrics captured at build time.
	 */
	public void setWidthScale(float widthScale) {
		this.widthScale = widthScale;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (dm.widthPixels * widthScale), LayoutParams.WRAP_CONTENT);
		ll_control_height.setLayoutParams(params);
	}

	/**
	 * Only the title is hidden; this dialog draws no underline beneath it.
	 */
	public void setTitleShow(boolean isShowTitle) {
		tv_title.setVisibility(isShowTitle?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Dimming is on by default from setDialogTheme; this clears or restores the flag.
	 */
	public void setDimEnabled(boolean isDimEnabled) {
		if (isDimEnabled) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	/**
	 * The animation is set before super.show so this showing already uses it.
	 */
	public void show(int animResId) {
		Window window = getWindow();
		window.setWindowAnimations(animResId);
		super.show();
	}

	/**
	 * Left-button callback, receiving the trimmed texts of all fields in display order.
	 */
	public interface OnBtnLeftClickL {
		public void onBtnLeftClick(ArrayList<String> editContents);
	}
	
	public interface OnBtnRightClickL {
		public void onBtnRightClick(ArrayList<String> editContents);
	}

}
