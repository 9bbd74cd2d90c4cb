/*
 * Builds a row of equal-width tabs, each with an optional icon plus a title, and draws a
 * full-width underline and a coloured slider along the bottom. Callers chain the setter methods,
 * which only store values, and then call show(), which creates all child views from those values.
 * setCurrentTab and tab clicks work only after show() has run. A click reads the tab index stored
 * as the view tag, notifies the listener, recolours titles, swaps icons and animates the slider
 * from its previous x to index times avgWidth.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 自定义底部Bar
 */
public class CustomTabBar extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private String[] titles;
    private float titleTextSize;
    private int iconWidth, iconHeight;
    private int[] iconNormalIds;
    private int[] iconSelectIds;
    private int textNormalColor;
    private int textSelectColor;
    private int margin;
    /**
     * Per-tab views in tab order, filled by show(); ivs is filled only when icons are used, so it
     * is read only under isIconExist.
     */
    private ArrayList<LinearLayout> lls = new ArrayList<>();
    private ArrayList<ImageView> ivs = new ArrayList<>();
    private ArrayList<TextView> tvs = new ArrayList<>();
    private ImageView iv_underline, iv_slider;
    private int currentTab;
    /**
     * X offset of the slider after the last move, used as the start point of the next animation.
     */
    private int startLeft;
    /**
     * Width in px of one tab as passed to sliderWidth; slider positions are multiples of it, so
     * the slider lines up with the tabs only when this equals the container width divided by the
     * title count. It must be non-zero before show(), because moveAnim divides by it.
     */
    private int avgWidth;
    private int sliderColor = 0xffffffff;
    private int sliderWidth;
    /**
     * Slider height in px, used as given with no dp conversion.
     */
    private int sliderHeight = 2;
    private int underlineColor = Color.parseColor("#1A000000");
    /**
     * Defaults to 0, so the underline takes no height until one is set.
     */
    private int underlineHeight;
    private boolean isVertical;
    private OnTabClickL onTabClickL;
    private boolean isIconExist;
    private DisplayMetrics dm;

    public CustomTabBar(Context context) {
        this(context, null);
    }

    public CustomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dm = context.getResources().getDisplayMetrics();
    }

    /**
     * 设置标题,数组格式,个数需与选中或未选中图标个数相同或为0
     */
    public CustomTabBar titles(String[] titles) {
        this.titles = titles;
        return this;
    }



    /**
     * 设置标题字体大小
     */
    public CustomTabBar titleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    /**
     * 设置标题字体颜色
     */
    public CustomTabBar titleTextColor(int textNormalColor, int textSelectColor) {
        this.textSelectColor = textSelectColor;
        this.textNormalColor = textNormalColor;
        return this;
    }

    /**
     * 设置图标资源
     *
     * @param iconNormalIds 未选中图标资源id
     * @param iconSelectIds 选中图标资源id
     */
    public CustomTabBar icons(int[] iconNormalIds, int[] iconSelectIds) {
        this.iconNormalIds = iconNormalIds;
        this.iconSelectIds = iconSelectIds;
        return this;
    }


    /**
     * 设置图标大小,0为图标原始大小
     *
     * @param iconWidth  默认单位dp
     * @param iconHeight 默认单位dp
     */
    public CustomTabBar iconSize(float iconWidth, float iconHeight) {
        // dp are converted to px by multiplying by density and truncating, e.g. 24 dp at density
        // 2.0 gives 48 px; a zero in either dimension makes show() fall back to wrap content.
        this.iconWidth = (int) (iconWidth * dm.density);
        this.iconHeight = (int) (iconHeight * dm.density);
        return this;
    }

    /**
     * 设置图标与标题间隔
     *
     * @param margin 默认单位dp
     */
    public CustomTabBar marginOfTextAndIcon(float margin) {
        this.margin = (int) (margin * dm.density);
        return this;
    }

    /**
     * 设置滑块高度
     */
    public CustomTabBar sliderHeight(int sliderHeight) {
        this.sliderHeight = sliderHeight;
        return this;
    }


    /**
     * 设置滑块宽度
     *
     * @param avgWidth 宽度平均值
     * @param scale    比例  0~1
     */
    public CustomTabBar sliderWidth(int avgWidth, float scale) {
        this.avgWidth = avgWidth;
        // E.g. avgWidth 200 and scale 0.5 give a 100 px slider, which show() centres in the first
        // tab with a 50 px left margin.
        this.sliderWidth = (int) (avgWidth * scale);
        return this;
    }

    /**
     * 设置滑块颜色
     */
    public CustomTabBar sliderColor(int sliderColor) {
        this.sliderColor = sliderColor;
        return this;
    }

    /**
     * 设置底部线条颜色
     */
    public CustomTabBar underlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        return this;
    }

    /**
     * 设置底部线条高度
     *
     * @param underlineHeight 单位 px
     */
    public CustomTabBar underlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        return this;
    }

    /**
     * @param isVerticle 是否竖直方向  否: 图标和文字横向显示  true:图标和文字竖直显示
     */
    public CustomTabBar orientation(boolean isVerticle) {
        isVertical = isVerticle;
        return this;
    }

    /**
     * 获取当前选中位置,从0开始
     */
    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 显示TabBar
     */
    public void show() {
        // Icons are used only when both arrays are present and all three arrays have the same
        // length; otherwise tabs show titles alone. titles must be set before show(), since its
        // length drives the loop below.
        if (iconNormalIds == null || iconSelectIds == null || iconNormalIds.length != iconSelectIds.length || iconSelectIds.length != titles.length) {
            isIconExist = false;
        } else {
            isIconExist = true;
        }
        LayoutParams param;
        LinearLayout ll_container = new LinearLayout(context);
        ll_container.setOrientation(LinearLayout.HORIZONTAL);
        addView(ll_container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < titles.length; i++) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER);
            if (isIconExist) {
                ImageView iv = new ImageView(context);
                iv.setImageResource(iconNormalIds[i]);
                LinearLayout.LayoutParams lp;
                if (iconWidth != 0 && iconHeight != 0) {
                    lp = new LinearLayout.LayoutParams(iconWidth, iconHeight);
                } else {
                    lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                if (isVertical) {
                    lp.bottomMargin = margin;
                } else {
                    lp.rightMargin = margin;
                }
                ll.addView(iv, lp);
                ivs.add(iv);
            }
            TextView tv = new TextView(context);

            tv.setText(titles[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            ll.addView(tv);
            tvs.add(tv);
            // Zero width with weight 1 gives every tab an equal share of the container width.
            ll_container.addView(ll, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            lls.add(ll);
            // The tag holds the tab index that onClick reads back.
            ll.setTag(i);
            ll.setOnClickListener(this);
        }
        iv_underline = new ImageView(context);
        iv_underline.setBackgroundColor(underlineColor);
        param = new LayoutParams(LayoutParams.MATCH_PARENT, underlineHeight);
        // -1 is RelativeLayout.TRUE, which pins the line to the bottom edge.
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        addView(iv_underline, param);
        iv_slider = new ImageView(context);
        iv_slider.setBackgroundColor(sliderColor);
        param = new LayoutParams(sliderWidth, sliderHeight);
        // Centres the slider inside the first tab; later tabs are reached by translating the
        // slider, not by changing this margin.
        param.leftMargin = (avgWidth - sliderWidth) / 2;
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        addView(iv_slider, param);
        // Applies the starting selection; with currentTab 0 and startLeft 0 the slider animation
        // covers no distance.
        setCurrentTab(currentTab);
    }


    @Override
    public void onClick(View v) {
        // The listener is called before the selection changes, so getCurrentTab inside it still
        // returns the previous tab.
        int index = (Integer) v.getTag();
        if (onTabClickL != null) {
            onTabClickL.onTabClick(index);
        }
        setCurrentTab(index);
    }

    public void setCurrentTab(int tab) {
        this.currentTab = tab;
        setTabState(currentTab);
        // The slider animates from the last recorded offset to this tab's offset, then startLeft
        // is updated so the next move starts where this one ended.
        moveAnim(iv_slider, startLeft, currentTab * avgWidth);
        startLeft = currentTab * avgWidth;
    }

    private void setTabState(int index) {
        for (int i = 0; i < titles.length; i++) {
            // Every tab is recoloured and, when icons exist, given its normal or selected icon, so
            // only the tab at index looks selected.
            tvs.get(i).setTextColor(i == index ? textSelectColor : textNormalColor);
            if (isIconExist) {
                ivs.get(i).setImageResource(i == index ? iconSelectIds[i] : iconNormalIds[i]);
            }
        }

    }

    private void moveAnim(View v, int startX, int toX) {
        TranslateAnimation anim = new TranslateAnimation(startX, toX, 0, 0);
        // Duration is 100 ms per tab moved, e.g. going from tab 0 to tab 2 with avgWidth 200 takes
        // 400 * 100 / 200 = 200 ms.
        anim.setDuration(Math.abs(startX - toX) * 100 / avgWidth);
        // Fill-after keeps the slider drawn at the end position, because a translate animation
        // does not move the view's layout position.
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    public void setOnTabClickL(OnTabClickL onTabClickL) {
        this.onTabClickL = onTabClickL;
    }


    /**
     * Callback for tab clicks, receiving the zero-based tab index.
     */
    public interface OnTabClickL {
        void onTabClick(int index);
    }
}
