/*
 * Shows a full-width popup that offers two photo actions and a cancel row, built from the
 * alert_dialog layout. The constructor wires everything at once. The caller's listener receives
 * clicks on the take-photo and pick-photo rows. The cancel row and touches above the panel close
 * the window.
 */
package com.pelbevik.consumer.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelbevik.consumer.R;

public class SelectPicPopupWindow extends PopupWindow {
	// 弹窗视图
	private View mMenuView;
	// 定义按钮
	private RelativeLayout layout_take_photo, layout_pick_photo,layout_cancel;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the width and height set below on the window decide the
		// size, not the layout root's own params.
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		layout_pick_photo = (RelativeLayout) mMenuView.findViewById(R.id.layout_pick_photo);
        layout_take_photo = (RelativeLayout) mMenuView.findViewById(R.id.layout_take_photo);
        layout_cancel = (RelativeLayout) mMenuView.findViewById(R.id.layout_cancel);
		// 添加listener
		layout_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// Both photo rows share one listener, so the caller must tell them apart by the clicked
		// view's id; this class does not dismiss after those clicks.
		layout_pick_photo.setOnClickListener(itemsOnClick);
		layout_take_photo.setOnClickListener(itemsOnClick);
		// 设置视图
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽高
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the window takes touch and key input while shown.
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getTop() is relative to pop_layout's parent, and y is relative to the touched
				// view. With a top of 600, an ACTION_UP at y=300 dismisses and one at y=700 does
				// not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every event on the root view, including those that do
				// not dismiss.
				return true;
			}
		});
 
	}
}
