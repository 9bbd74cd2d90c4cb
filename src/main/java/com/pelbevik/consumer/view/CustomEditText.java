/*
 * Extends the platform text field with two optional behaviours driven by one text watcher:
 * regrouping typed characters into blocks split by a delimiter, and a clear button that reuses the
 * right compound drawable. When grouping is on, the watcher rewrites the text on every change,
 * guarded by a flag so its own setText does not regroup again. When clearing is on, it then shows
 * or hides the right drawable. A touch released over that drawable empties the field, which runs
 * the watcher again and hides it. getRealText strips the delimiter back out, and three shake
 * methods play short translate animations.
 */
package com.pelbevik.consumer.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 自定义的输入框
 * 功能:
 * 1.字符间隔
 * 2.一键清空
 */
public class CustomEditText extends EditText {
    private DisplayMetrics dm;
    /**
     * Captured once in init from the compound drawables set on the view; setClearDrawableVisible
     * switches between this drawable and null, so the clear button can only appear if a right
     * drawable existed at construction.
     */
    private Drawable rightDrawable;
    private int divisionLength = 4; //默认设置4为间隔
    private String delimiter = " "; //默认设置空格为间隔
    private String content = "";
    private boolean isDivisionEnable = false;
    /**
     * Set only around the watcher's own setText, so the nested onTextChanged call returns at once
     * instead of regrouping the already formatted text.
     */
    private boolean isChanged;
    private boolean isCleanable = false;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // The context is cast to Activity, so this view can only be created with an Activity
        // context; any other context throws ClassCastException here.
        dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        rightDrawable = getCompoundDrawables()[2];
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (isDivisionEnable) {
                    if (isChanged) {
                        return;
                    }
                    // All spaces and delimiters are stripped first, so grouping always starts from
                    // the bare characters; e.g. after typing the fifth digit the text "12345" is
                    // rebuilt below as "1234 5" with the default length 4.
                    String divisionText = s.toString().replace(" ", "")
                            .replace(delimiter, "");
                    StringBuffer strBuild = new StringBuffer();
                    for (int i = 0; i < divisionText.length(); i++) {
                        // A delimiter goes before each character whose index is a positive
                        // multiple of divisionLength, so the result never starts or ends with a
                        // delimiter.
                        strBuild.append(i % divisionLength == 0 && i != 0 ? delimiter : "");
                        strBuild.append(divisionText.charAt(i));
                    }
                    content = strBuild.toString();
                    isChanged = true;
                    setText(content);
                    isChanged = false;
                    // The rewrite can change the length, so the cursor is placed after the last
                    // character.
                    setSelection(content.length());
                }
                if (isCleanable) {
                    // Reads the field's current text, which by now includes any regrouping, and
                    // shows the clear drawable only when it is non-empty.
                    boolean isVisible = getText().toString().length() < 1 ? false
                            : true;
                    setClearDrawableVisible(isVisible);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setDivisionEnable(boolean isDivisionEnable) {
        this.isDivisionEnable = isDivisionEnable;
    }

    /**
     * With grouping on, the delimiter is removed, so "1234 5" yields "12345"; with grouping off
     * the text is returned as shown.
     */
    public String getRealText() {
        return isDivisionEnable ? getText().toString().replace(delimiter, "")
                : getText().toString();
    }

    public void setDivisionLength(int divisionLength) {
        this.divisionLength = divisionLength;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public void setCleanable(boolean isCleanable) {
        this.isCleanable = isCleanable;
        // Enabling hides the drawable until the watcher sees non-empty text; disabling puts the
        // original right drawable back.
        setClearDrawableVisible(!isCleanable);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // A release counts as a clear tap when x lies between the left edge of the right
                // drawable area (width minus total right padding, which includes the drawable) and
                // the inner edge of the plain right padding.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));
                if (isCleanable && isInnerWidth) {
                    setText("");
                }
                break;
        }
        // The event is still passed to the base class, so normal cursor and focus handling go on
        // after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * @param isVisible 清除按钮是否显示
     */
    private void setClearDrawableVisible(boolean isVisible) {
        Drawable rightDrawable = isVisible ? this.rightDrawable : null;
        // Only the right slot changes; the other three drawables are read back and passed in
        // unchanged, keeping their current bounds.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], rightDrawable,
                getCompoundDrawables()[3]);
    }

    /**
     * 抖动效果
     *
     * @param CycleTimes
     *            抖动次数
     */
    public void shake(int CycleTimes) {
        // Moves 10 px on both axes, so this shake runs diagonally; the CycleInterpolator repeats
        // the motion CycleTimes times within the fixed 1000 ms.
        Animation transAnim = new TranslateAnimation(0, 10, 0, 10);
        transAnim.setInterpolator(new CycleInterpolator(CycleTimes));
        transAnim.setDuration(1000);
        startAnimation(transAnim);
    }

    /**
     * 抖动效果
     *
     * @param CycleTimes
     *            抖动次数
     */
    public void shakeHorizontal(int CycleTimes) {
        // Swings from -10 to 10 px on the x axis only, with the same cycle count and duration
        // rules as shake.
        Animation transAnim = new TranslateAnimation(-10, 10, 0, 0);
        transAnim.setInterpolator(new CycleInterpolator(CycleTimes));
        transAnim.setDuration(1000);
        startAnimation(transAnim);
    }

    /**
     * 抖动效果
     *
     * @param CycleTimes
     *            抖动次数
     */
    public void shakeVertical(int CycleTimes) {
        // Swings from -10 to 10 px on the y axis only, with the same cycle count and duration
        // rules as shake.
        Animation transAnim = new TranslateAnimation(0, 0, -10, 10);
        transAnim.setInterpolator(new CycleInterpolator(CycleTimes));
        transAnim.setDuration(1000);
        startAnimation(transAnim);
    }


}
