/*
 * A scroll view whose fling speed is cut to one sixth.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LandScrollView extends ScrollView{

	public LandScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LandScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LandScrollView(Context context) {
		super(context);
	}
	
	@Override
	public void fling(int velocityY) {
		// Integer division, e.g. a fling at 6000 px/s becomes 1000 px/s, so the scroll travels a
		// much shorter distance.
		velocityY = velocityY/6;
		super.fling(velocityY);
	}
}
