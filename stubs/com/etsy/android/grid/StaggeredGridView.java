// Stand-in for the Etsy StaggeredGrid library (its AAR needs a newer support library than r7): a plain one-column list.
package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class StaggeredGridView extends ListView {

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
