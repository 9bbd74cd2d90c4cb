/*
 * Typed view lookup. find casts the result of findViewById to the caller's type. hold also caches
 * each result in a SparseArray stored as that view's tag.
 */
package com.pelbevik.consumer.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 查找控件, 省去强转
 */
public class ViewFindUtils {

	/**
	 * ViewHolder写法: 找到的控件缓存在convertView的tag里
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T hold(View convertView, int id) {
		// Expects the tag to be null or a SparseArray set here; any other tag object causes a
		// ClassCastException.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		// An id that is not found is cached as null, which reads back as null, so the lookup
		// simply runs again next time.
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, int id) {
		return (T) view.findViewById(id);
	}
}
