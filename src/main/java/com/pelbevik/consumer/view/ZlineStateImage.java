/*
 * An ImageView checkbox that toggles between two images and keeps a clicked flag matching the
 * image shown. ChageImage flips state, setSelected and setUnSelected force one, and getClicked
 * reports it.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelbevik.consumer.R;

public class ZlineStateImage extends ImageView {
    
	private int state[] = {R.drawable.checkbox_shopcart_normal,R.drawable.checkbox_shopcart_sel};
	private int index = 0;
	private int id = 0;
	private boolean clicked = true;
	
	
	public ZlineStateImage(Context context,AttributeSet attrs) {
		super(context, attrs);
		// The first toggle makes index 1, so views built through this constructor start selected.
		ChageImage();
	}

	/**
	 * This path skips ChageImage. No image is set, clicked stays true and index stays 0, so the
	 * next ChageImage also gives the selected state.
	 */
	public ZlineStateImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public ZlineStateImage( Context context ) {
		this(context, null);
        
    }
	
	/**
	 * Each call increments index; an odd index shows the selected image and sets clicked to true,
	 * an even one shows the normal image and sets it to false.
	 */
	public void ChageImage(){
		index++;
		id = index%2;
		setImageResource(state[id]);
		if(id == 1){
			clicked = true;
		}else{
			clicked = false;
		}
		
	}
	
	/**
	 * Each setter also sets index, so a following ChageImage toggles from the shown state.
	 */
	public void setSelected(){
		index = 1;
		setImageResource(state[1]);
		clicked = true;
	}
	
	public void setUnSelected(){
		index = 0;
		setImageResource(state[0]);
		clicked = false;
	}
	
	/**
	 * Reports the state last applied, not any touch event.
	 */
	public boolean getClicked(){
	    return clicked;
	}
	
}
