/*
 * Fixes the height of a ListView placed inside a ScrollView, and builds an AlertDialog.Builder
 * preset with a title and a message.
 */
package com.pelbevik.consumer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtils {

	/**
	 * 按所有子项的高度设置ListView的高度(ListView嵌在ScrollView中时使用)
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each row through the adapter with no view to recycle, so every row is created
			// just to be measured.
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) is UNSPECIFIED in both directions, so each row reports its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds the dividers between rows: 3 rows of 50px with a 1px divider give 150 + 2 = 152.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 带标题和内容的对话框, 按钮由调用者添加
	 */
	public static AlertDialog.Builder getAlertDialog(Context context, String title, String msg) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
	}
}
