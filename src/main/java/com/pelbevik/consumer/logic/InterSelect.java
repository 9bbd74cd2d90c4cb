/*
 * Builds two rows of tappable option chips from a list of product variants, where each variant is
 * keyed by a pair of attribute values, and keeps the two rows consistent with each other. The
 * constructor indexes every variant under a "first,second" key in priceMap and, for each distinct
 * value of one attribute, collects the values of the other attribute that occur with it.
 * fillLayout then adds one TextView per distinct value, and the position of each chip in its
 * FlowLayout matches its index in specList or tasteList. A tap selects or clears one chip in its
 * row, disables the chips in the other row that never occur with it, and updateViewState repaints
 * both rows and reports the matching variant, or null, to the listener.
 */
package com.pelbevik.consumer.logic;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.ProductAttrDict;
import com.pelbevik.consumer.utils.L;
import com.pelbevik.consumer.view.FlowLayout.FlowLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品属性交互选择控制器
 */
public class InterSelect {
    private static final String TAG = InterSelect.class.getSimpleName();
    /**
     * Sizes below are in dp until the constructor multiplies them by screen density; textSize
     * stays in sp because it is applied with COMPLEX_UNIT_SP.
     */
    private float textSize = 14f;
    private int textColor_select = Color.parseColor("#f55865");
    private int textColor_unselect = Color.parseColor("#5f646e");
    private int textColor_unable = Color.parseColor("#ffffff");
    private float minItemWith = 54f;
    private float itemPaddingTop = 7f;
    private float itemPaddingLeft = 10f;
    private float horizontalSpacing = 10f;
    private float verticalSpacing = 10f;
    /**
     * Maps each first-attribute dict to the second-attribute dicts that appear with it in some
     * variant; grouping relies on how ProductAttrDict defines equality, and a list may hold null
     * for variants without a second attribute.
     */
    private LinkedHashMap<ProductAttrDict, ArrayList<ProductAttrDict>> dictOneMap = new LinkedHashMap<>();
    private LinkedHashMap<ProductAttrDict, ArrayList<ProductAttrDict>> dictTwoMap = new LinkedHashMap<>();
    /**
     * Index i here must be child i of layout_spec, because updateViewState pairs them by position.
     */
    private ArrayList<AttrControl> specList = new ArrayList<>();
    private ArrayList<AttrControl> tasteList = new ArrayList<>();
    /**
     * Keyed as "firstValue,secondValue" with an empty side when that attribute is missing, so a
     * variant with only "L" is stored under "L,"; a later variant with the same pair replaces an
     * earlier one.
     */
    private LinkedHashMap<String, ProductAttr> priceMap = new LinkedHashMap<>();
    private FlowLayout layout_spec;
    private FlowLayout layout_taste;

    public InterSelect(Context context, List<ProductAttr> productAttrs, View v_spec, FlowLayout layout_spec, View v_taste, FlowLayout layout_taste) {
        this.layout_spec = layout_spec;
        this.layout_taste = layout_taste;

        L.d(TAG, "ProductAttrs--->" + new Gson().toJson(productAttrs));

        // Converts the dp fields to pixels in place, for example a 7 dp top padding becomes 14 px
        // at density 2.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        itemPaddingTop *= dm.density;
        itemPaddingLeft *= dm.density;
        minItemWith *= dm.density;
        horizontalSpacing *= dm.density;
        verticalSpacing *= dm.density;

        layout_spec.setHorizontalSpacing((int) horizontalSpacing);
        layout_spec.setVerticalSpacing((int) verticalSpacing);
        layout_taste.setHorizontalSpacing((int) horizontalSpacing);
        layout_taste.setVerticalSpacing((int) verticalSpacing);

        dictOneMap.clear();
        dictTwoMap.clear();
        priceMap.clear();
        if (productAttrs != null) {
            // 构建属性名字和属性值的键值对
            for (ProductAttr attr : productAttrs) {
                ProductAttrDict one = attr.dictOne;
                ProductAttrDict two = attr.dictTwo;
                // Must produce exactly the same format that getCurrentProductAttr builds from the
                // selected chip keys, or lookups return null.
                String priceKey = new StringBuilder(String.valueOf(one == null ? "" : one.dictValue)).append(",").append(two == null ? "" : two.dictValue).toString();
                L.d(TAG, priceKey);
                priceMap.put(priceKey, attr);
                if (one != null) {
                    if (dictOneMap.containsKey(one)) {
                        // The same partner can be added more than once if two variants share a
                        // pair; this is harmless because the list is only used with contains.
                        dictOneMap.get(one).add(two);
                    } else {
                        ArrayList<ProductAttrDict> dicts = new ArrayList<>();
                        // two may be null here; such entries are dropped when the label lists are
                        // built below.
                        dicts.add(two);
                        dictOneMap.put(one, dicts);
                    }
                }

                if (two != null) {
                    if (dictTwoMap.containsKey(two)) {
                        dictTwoMap.get(two).add(one);
                    } else {
                        ArrayList<ProductAttrDict> dicts = new ArrayList<>();
                        dicts.add(one);
                        dictTwoMap.put(two, dicts);
                    }
                }
            }
        }
        L.d(TAG, "dictOneMap--->" + new Gson().toJson(dictOneMap));
        L.d(TAG, "dictTwoMap--->" + new Gson().toJson(dictTwoMap));

        // 构造第一种属性控制对象
        for (Map.Entry<ProductAttrDict, ArrayList<ProductAttrDict>> e : dictOneMap.entrySet()) {
            AttrControl attrControl = new AttrControl();
            ArrayList<ProductAttrDict> dicts = e.getValue();
            ArrayList<String> tempList = new ArrayList<>();
            if (e.getValue() != null) {
                for (ProductAttrDict d : dicts) {
                    if (d != null) {
                        tempList.add(d.dictValue);
                    }
                }
            }
            // The key is both the chip label and the string matched against the other row's value
            // lists.
            attrControl.key = e.getKey().dictValue;
            attrControl.value = tempList;

            specList.add(attrControl);
        }

        // 构造第二种属性控制对象
        for (Map.Entry<ProductAttrDict, ArrayList<ProductAttrDict>> e : dictTwoMap.entrySet()) {
            AttrControl attrControl = new AttrControl();
            ArrayList<ProductAttrDict> dicts = e.getValue();
            ArrayList<String> tempList = new ArrayList<>();
            if (e.getValue() != null) {
                for (ProductAttrDict d : dicts) {
                    if (d != null) {
                        tempList.add(d.dictValue);
                    }
                }
            }
            attrControl.key = e.getKey().dictValue;
            attrControl.value = tempList;

            tasteList.add(attrControl);
        }
        fillLayout(context, v_spec, layout_spec, v_taste, layout_taste);
    }

    /**
     * 填充两种属性的选项布局，只有一个选项时自动选中
     */
    private void fillLayout(Context context, View v_spec, FlowLayout layout_spec, View v_taste, FlowLayout layout_taste) {
        // Clearing first keeps the child count equal to the list size, which updateViewState
        // depends on.
        layout_spec.removeAllViews();
        // With no values for this attribute, both the heading view and the chip row are hidden.
        if (specList.size() == 0) {
            v_spec.setVisibility(View.GONE);
            layout_spec.setVisibility(View.GONE);
        } else {
            v_spec.setVisibility(View.VISIBLE);
            layout_spec.setVisibility(View.VISIBLE);
            for (int i = 0; i < specList.size(); i++) {
                AttrControl attrControl = specList.get(i);
                TextView tv = new TextView(context);
                tv.setText(attrControl.key);
                tv.setTextColor(textColor_unselect);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding((int) itemPaddingLeft, (int) itemPaddingTop, (int) itemPaddingLeft, (int) itemPaddingTop);
                tv.setBackgroundResource(R.drawable.product_attr_unselect);
                tv.setMinWidth((int) minItemWith);
                // Each listener captures its index so the tap can be mapped back to specList.
                tv.setOnClickListener(new DictOneListener(i));
                layout_spec.addView(tv);
            }
        }
        layout_taste.removeAllViews();
        if (tasteList.size() == 0) {
            v_taste.setVisibility(View.GONE);
            layout_taste.setVisibility(View.GONE);
        } else {
            v_taste.setVisibility(View.VISIBLE);
            layout_taste.setVisibility(View.VISIBLE);
            for (int i = 0; i < tasteList.size(); i++) {
                AttrControl attrControl = tasteList.get(i);
                TextView tv = new TextView(context);
                tv.setText(attrControl.key);
                tv.setTextColor(textColor_unselect);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding((int) itemPaddingLeft, (int) itemPaddingTop, (int) itemPaddingLeft, (int) itemPaddingTop);
                tv.setBackgroundResource(R.drawable.product_attr_unselect);
                tv.setMinWidth((int) minItemWith);
                tv.setOnClickListener(new DictTwoListener(i));
                layout_taste.addView(tv);
            }
        }

        // A single option is selected by simulating a click, which runs the listener, restricts
        // the other row and repaints. This happens inside the constructor, before
        // setOnProductAttrsSelectL can be called, so the listener is not notified of this
        // automatic choice; callers can read getCurrentProductAttr afterwards.
        if (specList.size() == 1) {
            TextView specChild = (TextView) layout_spec.getChildAt(0);
            specChild.performClick();
        }

        if (tasteList.size() == 1) {
            TextView tasteChild = (TextView) layout_taste.getChildAt(0);
            tasteChild.performClick();
        }
    }

    /**
     * 属性一点击事件回调
     */
    private class DictOneListener implements View.OnClickListener {
        /**
         * Position of the tapped chip in specList and in layout_spec.
         */
        private int index;

        public DictOneListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Keeps at most one chip checked per row: the tapped one toggles, so a second tap on
            // it leaves nothing selected, and all others are cleared.
            for (int i = 0; i < specList.size(); i++) {
                AttrControl attrControl = specList.get(i);
                if (i == index) {
                    attrControl.isChecked = !attrControl.isChecked;
                } else {
                    attrControl.isChecked = false;
                }
            }

            AttrControl currControl = specList.get(index);
            // Every taste chip is first re-enabled, so clearing the spec selection frees the whole
            // taste row; spec chips disabled by an earlier taste tap are left as they were.
            for (AttrControl attr : tasteList) {
                attr.isEnable = true;
                // 当前属性一被选中，才判断修改其他属性可选，否则所有属性全部可选
                if (currControl.isChecked) {
                    // For example, if spec "L" only occurs with "Red", taste "Blue" is disabled
                    // while "L" is checked.
                    attr.isEnable = currControl.value.contains(attr.key);
                }
            }
            updateViewState();
        }
    }

    /**
     * 属性二点击事件回调
     */
    private class DictTwoListener implements View.OnClickListener {
        /**
         * Position of the tapped chip in tasteList and in layout_taste.
         */
        private int index;

        public DictTwoListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < tasteList.size(); i++) {
                AttrControl attrControl = tasteList.get(i);
                if (i == index) {
                    attrControl.isChecked = !attrControl.isChecked;
                } else {
                    attrControl.isChecked = false;
                }
            }

            AttrControl currControl = tasteList.get(index);
            // Same rule as the spec listener, applied in the other direction: spec chips are
            // enabled only if they occur with the checked taste.
            for (AttrControl attr : specList) {
                attr.isEnable = true;
                // 当前属性二被选中，才判断修改其他属性可选，否则所有属性全部可选
                if (currControl.isChecked) {
                    attr.isEnable = currControl.value.contains(attr.key);
                }
            }
            updateViewState();
        }
    }

    private void updateViewState() {
        int i = 0;
        for (i = 0; i < specList.size(); i++) {
            // Assumes the layout still holds one TextView per list entry in the same order as
            // created in fillLayout.
            TextView specChild = (TextView) layout_spec.getChildAt(i);
            AttrControl attrControl = specList.get(i);
            if (attrControl.isEnable) {
                specChild.setClickable(true);
                specChild.setBackgroundResource(attrControl.isChecked ? R.drawable.product_attr_select : R.drawable.product_attr_unselect);
                specChild.setTextColor(attrControl.isChecked ? textColor_select : textColor_unselect);
            } else {
                specChild.setClickable(false);
                // A chip that becomes disabled also loses its selection, so picking an
                // incompatible value in one row drops the choice in the other row.
                attrControl.isChecked = false;
                specChild.setBackgroundResource(R.drawable.product_attr_unable);
                specChild.setTextColor(textColor_unable);
            }
        }

        for (i = 0; i < tasteList.size(); i++) {
            TextView tasteChild = (TextView) layout_taste.getChildAt(i);
            AttrControl attrControl = tasteList.get(i);
            if (attrControl.isEnable) {
                tasteChild.setClickable(true);
                tasteChild.setBackgroundResource(attrControl.isChecked ? R.drawable.product_attr_select : R.drawable.product_attr_unselect);
                tasteChild.setTextColor(attrControl.isChecked ? textColor_select : textColor_unselect);
            } else {
                tasteChild.setClickable(false);
                attrControl.isChecked = false;
                tasteChild.setBackgroundResource(R.drawable.product_attr_unable);
                tasteChild.setTextColor(textColor_unable);
            }
        }
        // The listener receives null while the chosen pair has no variant, for instance when one
        // row with values has nothing selected.
        ProductAttr productAttr = getCurrentProductAttr();
        if (onProductAttrsSelectL != null) {
            onProductAttrsSelectL.onSelect(productAttr);
        }
    }

    /**
     * Returns the promotional price when extIsCuxiao is 1, otherwise the normal price, and 0 when
     * no variant matches.
     */
    public float getCurrentShowPrice() {
        ProductAttr currentProductAttrs = getCurrentProductAttr();
        float price = 0f;
        if (currentProductAttrs != null) {
            price = currentProductAttrs.extIsCuxiao == 1 ? currentProductAttrs.promotionPrice : currentProductAttrs.price;
        }
        return price;
    }

    public ProductAttr getCurrentProductAttr() {
        StringBuffer sb = new StringBuffer();
        // Only the first checked chip is used; the listeners keep at most one checked per row.
        // With nothing checked the side is empty, so a product with only first attributes resolves
        // "L," as stored.
        for (AttrControl a : specList) {
            if (a.isChecked) {
                sb.append(a.key);
                break;
            }
        }

        sb.append(",");

        for (AttrControl a : tasteList) {
            if (a.isChecked) {
                sb.append(a.key);
                break;
            }
        }
        L.d(TAG, "priceKey--->" + sb.toString());
        return priceMap.get(sb.toString());
    }

    /**
     * 属性键值对控件选择控制器
     */
    private class AttrControl {
        /**
         * Starts true so all chips are selectable until a selection in the other row restricts
         * them.
         */
        public boolean isEnable = true;
        public boolean isChecked;
        public String key;
        /**
         * The dictValue strings of the other attribute that form a variant together with key.
         */
        public ArrayList<String> value;
    }

    /**
     * Stays null until set, in which case updateViewState skips the notification.
     */
    public OnProductAttrsSelectL onProductAttrsSelectL;

    public void setOnProductAttrsSelectL(OnProductAttrsSelectL onProductAttrsSelectL) {
        this.onProductAttrsSelectL = onProductAttrsSelectL;
    }

    public interface OnProductAttrsSelectL {
        void onSelect(ProductAttr productAttr);
    }
}
