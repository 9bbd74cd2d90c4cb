/*
 * An EditText that drops a trailing space or newline as it is typed and shows its right compound
 * drawable as a clear icon only while it has text. An ACTION_UP inside that icon's area empties
 * the field. startShake plays a horizontal shake animation.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

public class ZlineEditView extends EditText {
	private boolean isCleanAble = true;

	public ZlineEditView(Context context) {
		this(context, null);
	}

	public ZlineEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Delegates to the two-argument constructor, so defStyle is not passed on.
	 */
	public ZlineEditView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/**
	 * Cache of the original compound drawables. It is filled once so the right icon can be
	 * restored after it has been hidden.
	 */
	private Drawable[] drs = null;	
	/**
	 * 注册输入框内容发生变化时的回调
	 */
	private void init() {		
		// Registers the text watcher that handles trailing whitespace and the visibility of the
		// clear icon.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();

				int len = text.length();
				int index = len - 1;
				if (index >= 0) {
					char c = text.charAt(index);

					// For "ab\n" the field becomes "ab" with the cursor at the end. The setText
					// call re-enters this watcher with the shorter text.
					if (c == ' ' || c == '\n') {
						int indexTest = index;
						String str = text.substring(0, indexTest);
						setText(str);
						setSelection(str.length());
						text = str;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isCleanAble) {
					// Shows the right drawable for non-empty text and removes it for empty text.
					setCleanDrawable((s.toString().length() < 1 ? false : true));
				}
			}

		});
	}

	/**
	 * 设置隐藏和显示删除按钮
	 * 
	 * @param has
	 */
	private void setCleanDrawable(boolean has) {

		if (drs == null) {
			drs = getCompoundDrawables();
		}
		// setCompoundDrawables keeps each drawable's existing bounds, unlike the
		// WithIntrinsicBounds variant.
		setCompoundDrawables(drs[0], drs[1], (has ? drs[2] : null), drs[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_UP:
			// 抬起位置落在右侧删除图标区域内时清空内容
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& (event.getX() < ((getWidth() - getPaddingRight())));
			
			if(touchable) {
				this.setText("");
			}
			
			break;
		}
		// The event is always passed on, so the cursor and focus still behave normally after a
		// clear.
		return super.onTouchEvent(event);
	}
	
	/**
	 * 抖动功能
	 * @param counts 抖动次数
	 */
	public void startShake(int counts) {
		// Moves the view between -10 and 10 pixels on x. CycleInterpolator repeats that swing
		// counts times within 1000 ms, and the view ends back in place.
		Animation mShakeAnimation = new TranslateAnimation(-10, 10, 0, 0);
		mShakeAnimation.setFillAfter(false);
		mShakeAnimation.setDuration(1000);
		mShakeAnimation.setInterpolator(new CycleInterpolator(counts));
		startAnimation(mShakeAnimation);
	}
}
