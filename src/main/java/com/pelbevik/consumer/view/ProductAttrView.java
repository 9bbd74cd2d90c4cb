/*
 * A plain LinearLayout subclass whose init hook is empty, so it behaves like its base class.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ProductAttrView extends LinearLayout{

	public ProductAttrView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initView(context);
	}
	
	public ProductAttrView(Context context) {
		this(context, null);
	}
	
	private void initView(Context context){
	}

	
}
