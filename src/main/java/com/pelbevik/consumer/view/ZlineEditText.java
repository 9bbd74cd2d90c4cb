/*
 * Wraps an EditText and a clear button in one layout inflated from zline_edittext. The class
 * listens to its own text changes to do three things: strip a trailing space, cap the length at
 * maxLength and show the clear button only when there is non-blank text. Clicks and focus changes
 * on the inner field are forwarded to optional callbacks set through setClickListener and
 * setFocusListener. The remaining setters pass styling straight through to the inner views.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelbevik.consumer.R;

/**
 * 带清除按钮的自定义输入框，可以适用于输入框背景图变化和字号变化，也可以通过接口设置hint及inputType等属性
 */
public class ZlineEditText extends LinearLayout implements TextWatcher,
		View.OnClickListener {

	/**
	 * Inner field holding the real text; every text, hint and style setter goes through it.
	 */
	private EditText inputEditText;
	private Button clearButton;
	private RelativeLayout layer;
	private boolean clear;// 控制清除
	private clickListener clickListener;
	private focusListener focuListener;
	/**
	 * Character cap checked in afterTextChanged; it is not an InputFilter, so longer text is first
	 * inserted and then cut back.
	 */
	private int maxLength = 100;

	public ZlineEditText(Context context) {
		this(context, null);
	}

	public ZlineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.zline_edittext, this);
		inputEditText = (EditText) view.findViewById(R.id.zline_edit_text);
		clearButton = (Button) view.findViewById(R.id.btn_edit_clear);
		layer = (RelativeLayout) view.findViewById(R.id.layer);
		clear = true;
		// The view is its own TextWatcher and click handler, so afterTextChanged and onClick below
		// drive the clear behaviour.
		inputEditText.addTextChangedListener(this);
		clearButton.setOnClickListener(this);

		setListeners();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Calls to setText here re-enter this method with the new text. The early return and the
	 * length cut make those nested calls end without further changes.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString().trim();
		if (s.length() > 0) {
			// If the last character is a space, the text is cut at the first space, not only the
			// trailing one. For example "ab cd " becomes "ab" and the cursor moves to the end.
			char c = s.charAt(s.length() - 1);
			if (c == ' ') {
				String text = s.toString();
				int indexTest = text.indexOf(c);
				text = text.substring(0, indexTest);
				inputEditText.setText(text);
				inputEditText.setSelection(text.length());
				return;
			}
		}

		// With maxLength 4, "abcdef" becomes "abcd". A cursor that was at 6 is clamped to 4, while
		// one at 2 stays at 2.
		if (s.length() > maxLength) {
			int selEndIndex = Selection.getSelectionEnd(s);
			String str1 = s.toString();
			// 截取新字符串
			String newStr = str1.substring(0, maxLength);
			inputEditText.setText(newStr);
			Editable editable = inputEditText.getText();

			// 新字符串的长度
			int newLen = editable.length();
			// 旧光标位置超过字符串长度
			if (selEndIndex > newLen) {
				selEndIndex = editable.length();
			}
			// 设置新光标所在的位置
			Selection.setSelection(editable, selEndIndex);
		}
		// Uses the trimmed text, so text made only of spaces hides the button. When clear is
		// false, the button's visibility is left as it was.
		if (str.length() > 0 && clear) {
			clearButton.setVisibility(View.VISIBLE);
		} else if (clear) {
			clearButton.setVisibility(View.INVISIBLE);
		}
	}

	public void setHint(String str) {
		inputEditText.setHint(str);
	}

	public void setInputType(int type) {
		inputEditText.setInputType(type);
	}

	public void setPassword() {
		inputEditText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

	public void showPassword() {
		inputEditText.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
	}

	public String getText() {
		return inputEditText.getText().toString();
	}

	public void setText(String str) {
		inputEditText.setText(str);
	}

	public void setSingleLine(boolean line) {
		inputEditText.setSingleLine(line);
	}

	/**
	 * Limits the field's width in ems, not the number of characters; use setMaxLength for the
	 * character cap.
	 */
	public void setMaxNums(int nums) {
		inputEditText.setMaxEms(nums);
	}

	@Override
	public void onClick(View view) {
		// Emptying the field runs afterTextChanged, which hides the clear button.
		inputEditText.setText("");
	}

	/**
	 * Besides switching the button logic, this also allows up to 100 lines and anchors text at the
	 * top left, so it suits multi-line boxes.
	 */
	public void setClear(boolean cear) {
		clear = cear;
		inputEditText.setMaxLines(100);
		inputEditText.setGravity(Gravity.LEFT | Gravity.TOP);
	}

	/**
	 * 设置输入框背景
	 * 
	 * @param id
	 */
	public void setMyBackground(int id) {
		inputEditText.setBackgroundResource(id);
	}

	/**
	 * 设置输入框中的左右图标
	 * 
	 * @param left
	 * @param right
	 * @param padding
	 * @param ctx
	 */
	public void setEditTextLeftDrawable(Drawable left, Drawable right,
			int padding, Context ctx) {
		// Only the left and right drawables are set; top and bottom are cleared.
		inputEditText.setCompoundDrawablesWithIntrinsicBounds(left, null,
				right, null);
		inputEditText.setCompoundDrawablePadding(padding);
	}

	public void setClearBtnBackground(int id) {
		clearButton.setBackgroundResource(id);
	}

	/**
	 * 设置按钮的大小
	 * 
	 * @param w
	 * @param h
	 */
	public void setClearBtnSize(int w, int h) {
		ViewGroup.LayoutParams params = clearButton.getLayoutParams();
		params.height = h;
		params.width = w;
		clearButton.setLayoutParams(params);
	}

	/**
	 * 设置输入框外层布局的高度
	 * 
	 * @param h
	 */
	public void setLayerHeight(int h) {
		ViewGroup.LayoutParams p = layer.getLayoutParams();
		p.height = h;
		layer.setLayoutParams(p);
	}

	/**
	 * 设置输入框的内边距
	 * 
	 * @param px1
	 * @param px2
	 * @param px3
	 * @param px4
	 */
	public void setPaddinBottom(int px1, int px2, int px3, int px4) {
		inputEditText.setPadding(px1, px2, px3, px4);
	}

	/**
	 * 设置文本字号
	 * 
	 * @param size
	 */
	public void setTextSize(int size) {
		inputEditText.setTextSize(size);
	}

	/**
	 * 设置是否可聚焦
	 * 
	 * @param flag
	 */
	public void setEditFocusable(boolean flag) {
		inputEditText.setFocusable(flag);
		inputEditText.setFocusableInTouchMode(flag);
		// Focus is requested even when flag is false.
		inputEditText.requestFocus();
	}

	public interface clickListener {
		void onClick(View view);
	}

	public void setClickListener(clickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface focusListener {
		void onFocus(View view);
	}

	public void setFocusListener(focusListener focuListener) {
		this.focuListener = focuListener;
	}

	/**
	 * Forwards inner-field events to whichever callbacks are set at event time; a null callback is
	 * skipped.
	 */
	private void setListeners() {
		inputEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onClick(view);
				}
			}
		});

		inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (focuListener != null) {
					focuListener.onFocus(view);
				}
			}
		});
	}

	/**
	 * Takes effect on the next text change; text already longer is not cut right away.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
