/*
 * Builds a titled list dialog entirely in code. The constructor sets up a borderless, dimmed
 * window. initViews then places a title TextView and a ListView in a column sized to a fraction of
 * the screen width, centred in an outer layout. The styling setters update fields and then either
 * redraw backgrounds through setBg or call notifyDataSetChanged, so ItemAdapter rebuilds its rows
 * with the new values. Item taps go to the OnOperItemClickL listener if one is set, and the dialog
 * stays open until the caller closes it.
 */
package com.pelbevik.consumer.view.DialogPopWidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.consumer.view.DialogPopWidget.entity.CustomItem;
import com.pelbevik.consumer.view.DialogPopWidget.utils.Utils;

import java.util.ArrayList;

/**
 * 标题加选项列表的对话框, 全部用代码构建; 点击选项回调OnOperItemClickL, 由调用者关闭
 */
public class CustomItemDialog extends Dialog {
	private Context context;
	private ArrayList<CustomItem> contents;
	private LinearLayout ll_top, ll_control_height;
	private TextView tv_title;
	private ListView lv_items;
	private ItemAdapter adapter;
	private DisplayMetrics dm;

	private float cornerRadius_DP = 3f;
	private int bgColor = Color.parseColor("#ffffff");
	private int titleBgColor = Color.parseColor("#409ED7");
	private int itemTextColor = Color.parseColor("#383838");
	private float itemTextSize_SP = 17f;
	private int itemPressColor = Color.parseColor("#EBEBEB");
	/**
	 * Extra left, top, right and bottom padding, added to each row's 10dp base padding; all four
	 * are 0 by default.
	 */
	private int[] itemExtraPadding = new int[4];	// dp
	/**
	 * Fraction of the screen width used for the dialog column.
	 */
	private float widthScale = 0.8f;

	private OnOperItemClickL onOperItemClickL;

	public CustomItemDialog(Context context, ArrayList<CustomItem> contents) {
		super(context);
		// Must run before initViews calls setContentView, because requestWindowFeature fails once
		// content is set.
		setDialogTheme();
		this.context = context;
		this.contents = contents;
		initViews();
	}

	private void setDialogTheme() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void initViews() {
		// Read first, because every size below and in setBg and the adapter is scaled by
		// dm.density.
		dm = context.getResources().getDisplayMetrics();

		ll_top = new LinearLayout(context);
		ll_top.setGravity(Gravity.CENTER);

		ll_control_height = new LinearLayout(context);
		ll_control_height.setOrientation(LinearLayout.VERTICAL);

		tv_title = new TextView(context);
		// Sizes are dp values scaled by density: 48dp at density 2 is 96px.
		tv_title.setHeight((int) (48 * dm.density));
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_title.setGravity(Gravity.CENTER_VERTICAL);
		tv_title.setPadding((int) (15 * dm.density), 0, 0, 0);
		ll_control_height.addView(tv_title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		lv_items = new ListView(context);
		lv_items.setDivider(new ColorDrawable(Color.parseColor("#DCDCDC")));
		lv_items.setDividerHeight(1);
		lv_items.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ItemAdapter();
		lv_items.setAdapter(adapter);
		ll_control_height.addView(lv_items, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The width is fixed at widthScale of the screen: a 1080px screen times 0.8 gives 864px.
		ll_top.addView(ll_control_height, new LinearLayout.LayoutParams((int) (dm.widthPixels * widthScale), LayoutParams.WRAP_CONTENT));
		setContentView(ll_top, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Runs after the adapter exists, because setBg calls notifyDataSetChanged on it.
		setBg();
		setCanceledOnTouchOutside(true);

		lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a listener a tap does nothing, and the dialog never closes itself here.
				if (onOperItemClickL != null) {
					onOperItemClickL.onOperItemClick(parent, view, position, id);
				}
			}
		});
	}

	private void setBg() {
		// The column gets r in all eight radius entries, while the title gets it only in the first
		// four and 0 in the rest.
		float r = cornerRadius_DP * dm.density;
		ll_control_height.setBackgroundDrawable(Utils.getCornerDrawable(bgColor, new float[] { r, r, r, r, r, r, r, r }));
		tv_title.setBackgroundDrawable(Utils.getCornerDrawable(titleBgColor, new float[] { r, r, r, r, 0, 0, 0, 0 }));
		// The refresh lets the last row pick up a changed corner radius as well.
		adapter.notifyDataSetChanged();
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setTitleColor(int titleColor) {
		tv_title.setTextColor(titleColor);
	}

	public void setTitleSize(float titleSize) {
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
	}

	public void setTitleBgColor(int titleBgColor) {
		this.titleBgColor = titleBgColor;
		// Applies the new colour by rebuilding both backgrounds.
		setBg();
	}

	public void setItemText(int itemTextColor, float itemTextSize) {
		this.itemTextColor = itemTextColor;
		this.itemTextSize_SP = itemTextSize;
		adapter.notifyDataSetChanged();
	}

	public void setItemSelector(int itemPressColor) {
		this.itemPressColor = itemPressColor;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 选项的额外内边距, 单位dp
	 */
	public void setItemExtraPadding(int left, int top, int right, int bottom) {
		itemExtraPadding = new int[] { left, top, right, bottom };
		adapter.notifyDataSetChanged();
	}

	public void setCornerRadius(float cornerRadius_DP) {
		this.cornerRadius_DP = cornerRadius_DP;
		// setBg rebuilds the column and title backgrounds and also refreshes the rows, so the last
		// row's rounded bottom follows the new radius.
		setBg();
	}

	public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
		this.onOperItemClickL = onOperItemClickL;
	}

	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// contents is held by reference, so changes made to it show only after a
			// notifyDataSetChanged.
			return contents.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Uses the position itself as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call and convertView is ignored, so each refresh reads
			// every style field again.
			CustomItem item = contents.get(position);
			LinearLayout ll_item = new LinearLayout(context);
			ll_item.setOrientation(LinearLayout.HORIZONTAL);
			ll_item.setGravity(Gravity.CENTER_VERTICAL);
			// Base padding of 10dp: with 5dp of extra left padding at density 2, the left padding
			// becomes 20 + 10 = 30px.
			int padding = (int) (10 * dm.density);
			ll_item.setPadding(padding + (int) (itemExtraPadding[0] * dm.density), padding + (int) (itemExtraPadding[1] * dm.density),
					padding + (int) (itemExtraPadding[2] * dm.density), padding + (int) (itemExtraPadding[3] * dm.density));
			// 最后一项带底部圆角
			ll_item.setBackgroundDrawable(Utils.getBtnSelector(dm, position == contents.size() - 1 ? cornerRadius_DP : 0, bgColor, itemPressColor, -1));
			// resId为0时不显示图标
			if (item.resId != 0) {
				ImageView iv_item = new ImageView(context);
				iv_item.setImageResource(item.resId);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The same 10dp gap separates the icon from the text.
				params.rightMargin = padding;
				ll_item.addView(iv_item, params);
			}
			TextView tv_item = new TextView(context);
			tv_item.setText(item.operName);
			tv_item.setTextColor(itemTextColor);
			tv_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize_SP);
			ll_item.addView(tv_item);
			return ll_item;
		}
	}

	/**
	 * Callback for row taps that receives the same arguments as AdapterView.OnItemClickListener.
	 */
	public interface OnOperItemClickL {
		void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
