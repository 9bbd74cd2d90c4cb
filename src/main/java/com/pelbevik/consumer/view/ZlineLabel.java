/*
 * A TextView label that alternates between two backgrounds and text colours each time
 * setBackGround runs. selected() and Init() set index just before toggling, so they land on fixed
 * states, and changeGray() applies a third, non-clickable look. getStatus exposes the current
 * index.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelbevik.consumer.R;

public class ZlineLabel extends TextView  {

	/** label id */
	int id = -1;
	Context context;
	/**
	 * Backgrounds indexed by state: 0 is the stroke look and 1 is the solid look.
	 */
	int state[] = {R.drawable.zline_label_stroke_bg,R.drawable.zline_label_solid_bg};
	int index = -1;
	
	public ZlineLabel(Context context) {
		this(context, null);		
	}
	
	@SuppressWarnings("deprecation")
	public ZlineLabel(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		this.context = context;
		
		// index starts at -1, so this first toggle lands on 0: grey text and the stroke
		// background.
		setBackGround();
		setTextColor(Color.parseColor("#5f646e"));
		
	}
	
	/**
	 * 修改标签颜色，不可点击、置灰
	 */
	public void changeGray(){
		this.setClickable(false);
		setBackgroundResource(R.drawable.label_gray);
		setTextColor(Color.parseColor("#ffffff")); 
	}
	
	/**
	 * 设置为选中状态
	 */
	public void selected(){
		// Set to 0 so the toggle moves to 1, the solid background with the second text colour.
		index = 0;
		setBackGround();
	}
	
	/**
	 * 初始化标签
	 */
	public void Init(){
		// Set to 1 so the toggle moves back to 0, the stroke look, and clicks are enabled again.
		index = 1;
		this.setClickable(true);
		setBackGround();
	}
	
	/**
	 * 设置标签点击的背景色
	 */
	public void setBackGround(){
		// Flips index between 0 and 1 and applies the matching colour and background.
		index++;
		index = index%2;
		if(index == 0){
			setTextColor(Color.parseColor("#5f646e"));
		}else{
			setTextColor(Color.parseColor("#f55865"));
		}
		setBackgroundResource(state[index]);
	}
	
	/**
	 * 修改标签背景图片
	 * @param id 背景图片的资源id
	 */
	public void setBackGroundResoure(int id){
		setBackgroundResource(id);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.TextView#setId(int)
	 */
	@Override
	public void setId(int id) {
		// The id is kept in this field and also set as the View's own id.
		super.setId(id);
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#getId()
	 */
	@Override
	public int getId() {
		return super.getId();		
	}
	/**
	 * 获取标签选中状态
	 * @return
	 */
	public int getStatus(){
		// After construction this is 0 or 1; 1 means the solid, selected look. changeGray does not
		// change it.
		return index;
	}
	
}
