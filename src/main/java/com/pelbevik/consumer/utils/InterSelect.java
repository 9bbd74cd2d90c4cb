/*
 * Builds a two-row variant picker from a list of ProductAttr records and shows the price of the
 * variant that matches the current selection. The constructor groups the records by their first
 * and second dictionary values, stores each record in priceMap under a "first,second" key, and
 * adds one clickable label per distinct value to each row. A click toggles one label in its row.
 * It then enables only the labels in the other row whose values occur together with the selected
 * one, and calls updateViewState. updateViewState repaints both rows and rebuilds the same key
 * form through getCurrentAttrList to look up and display the matching record's price.
 */
package com.pelbevik.consumer.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.ProductAttrDict;
import com.pelbevik.consumer.view.LinearAutoAddView;
import com.pelbevik.consumer.view.ZlineLabel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InterSelect {
	/**
	 * Maps each first-dictionary entry to the second-dictionary entries that appear with it in the
	 * input, which may include null. The order of insertion is kept, so the labels follow the
	 * input order. Grouping depends on how ProductAttrDict compares as a map key.
	 */
	private LinkedHashMap<ProductAttrDict, ArrayList<ProductAttrDict>> dictOneMap;
	private LinkedHashMap<ProductAttrDict, ArrayList<ProductAttrDict>> dictTwoMap;
	/**
	 * Entry i belongs to child i of styleAddView, and updateViewState pairs them by that index.
	 * tasteList pairs with flaverAddView in the same way.
	 */
	private ArrayList<AttrControl> specList;
	private ArrayList<AttrControl> tasteList;
	private LinearAutoAddView styleAddView;
	private LinearAutoAddView flaverAddView;
	private TextView tv_priceall;
	/**
	 * Holds each input record under "firstValue,secondValue", with an empty side when that
	 * dictionary is absent.
	 */
	private LinkedHashMap<String, ProductAttr> priceMap;

	public InterSelect(Context context, List<ProductAttr> productAttr,
			TextView tvStyle, LinearAutoAddView styleAddView, TextView tvFlaver,
			LinearAutoAddView flaverAddView, TextView tv_priceall) {

		dictOneMap = new LinkedHashMap<ProductAttrDict, ArrayList<ProductAttrDict>>();
		dictTwoMap = new LinkedHashMap<ProductAttrDict, ArrayList<ProductAttrDict>>();
		specList = new ArrayList<AttrControl>();
		tasteList = new ArrayList<AttrControl>();
		priceMap = new LinkedHashMap<String, ProductAttr>();

		this.styleAddView = styleAddView;
		this.flaverAddView = flaverAddView;
		this.tv_priceall = tv_priceall;

		styleAddView.removeAllViews();
		flaverAddView.removeAllViews();

		dictOneMap.clear();
		dictTwoMap.clear();
		priceMap.clear();

		if (productAttr != null) {
			for (ProductAttr attrList : productAttr) {

				ProductAttrDict dictOne = attrList.getDictOne();
				ProductAttrDict dictTwo = attrList.getDictTwo();

				// For example, values "L" and "Spicy" give "L,Spicy", and a missing second
				// dictionary gives "L,". A later record with the same key replaces the earlier
				// one.
				String priceKey = new StringBuilder()
						.append(dictOne == null ? "" : dictOne.getDictValue())
						.append(",")
						.append(dictTwo == null ? "" : dictTwo.getDictValue())
						.toString();

				L.d("InterSelect", priceKey);

				priceMap.put(priceKey, attrList);

				if (dictOne != null) {
					if (dictOneMap.containsKey(dictOne)) {

						// dictTwo may be null here. Null entries are skipped when the value
						// strings are collected below.
						dictOneMap.get(dictOne).add(dictTwo);
					} else {

						ArrayList<ProductAttrDict> dicts = new ArrayList<ProductAttrDict>();
						dicts.add(dictTwo);
						dictOneMap.put(dictOne, dicts);
					}
				}

				if (dictTwo != null) {
					if (dictTwoMap.containsKey(dictTwo)) {

						dictTwoMap.get(dictTwo).add(dictOne);
					} else {

						ArrayList<ProductAttrDict> dicts = new ArrayList<ProductAttrDict>();
						dicts.add(dictOne);
						dictTwoMap.put(dictTwo, dicts);
					}
				}
			}
		}

		L.d("AAA", new Gson().toJson(dictOneMap));

		for (Map.Entry<ProductAttrDict, ArrayList<ProductAttrDict>> e : dictOneMap
				.entrySet()) {
			AttrControl attrControl = new AttrControl();
			ArrayList<String> tempList = new ArrayList<String>();

			if (e.getValue() != null) {
				for (ProductAttrDict productAttrDict : e.getValue()) {
					if (productAttrDict != null) {
						tempList.add(productAttrDict.getDictValue());
					}
				}
			}
			// The label text is the dictionary value. Two distinct map keys with the same value
			// therefore produce two labels with the same text.
			attrControl.key = e.getKey().getDictValue();
			attrControl.value = tempList;

			specList.add(attrControl);
		}

		for (Map.Entry<ProductAttrDict, ArrayList<ProductAttrDict>> e : dictTwoMap
				.entrySet()) {
			AttrControl attrControl = new AttrControl();
			ArrayList<String> tempList = new ArrayList<String>();

			if (e.getValue() != null) {
				for (ProductAttrDict productAttrDict : e.getValue()) {
					if (productAttrDict != null) {
						tempList.add(productAttrDict.getDictValue());
					}
				}
			}
			attrControl.key = e.getKey().getDictValue();
			attrControl.value = tempList;

			tasteList.add(attrControl);
		}

		// With no first-dictionary values, the row and its title are hidden instead of left empty.
		if (specList.size() == 0) {
			tvStyle.setVisibility(View.GONE);
			styleAddView.setVisibility(View.GONE);
		} else {

			for (int i = 0; i < specList.size(); i++) {
				AttrControl attrControl = specList.get(i);
				ZlineLabel styleLabel = new ZlineLabel(context);
				styleLabel.setText(attrControl.key);
				styleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				styleLabel.setPadding(DensityUtil.dip2px(context, 10), 0,
						DensityUtil.dip2px(context, 10), 0);
				styleLabel.setTextColor(Color.parseColor("#5f646e"));
				// The listener keeps the label's position, which is also its index in specList.
				styleLabel.setOnClickListener(new DictOneListener(i));
				styleAddView.addView(styleLabel);
			}
		}

		if (tasteList.size() == 0) {
			tvFlaver.setVisibility(View.GONE);
			flaverAddView.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < tasteList.size(); i++) {
				AttrControl attrControl = tasteList.get(i);
				ZlineLabel styleLabel = new ZlineLabel(context);
				styleLabel.setText(attrControl.key);
				styleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				styleLabel.setPadding(DensityUtil.dip2px(context, 10),
						DensityUtil.dip2px(context, 10),
						DensityUtil.dip2px(context, 10),
						DensityUtil.dip2px(context, 10));
				styleLabel.setTextColor(Color.parseColor("#5f646e"));
				styleLabel.setOnClickListener(new DictTwoListener(i));
				flaverAddView.addView(styleLabel);
			}
		}
	}

	/**
	 * Per-label state. key is the label text, and value lists the other row's values it combines
	 * with. isChecked marks the selected label, and isEnable marks whether the label can currently
	 * be chosen.
	 */
	private class AttrControl {
		public String key;
		public ArrayList<String> value;
		public boolean isChecked;
		public boolean isEnable = true;
	}

	private class DictOneListener implements View.OnClickListener {
		private int index;

		public DictOneListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			// Toggles the clicked label and clears every other one, so at most one label per row
			// is checked. Clicking a checked label unchecks it.
			for (int i = 0; i < specList.size(); i++) {
				AttrControl attrControl = specList.get(i);

				if (i == index) {

					attrControl.isChecked = !attrControl.isChecked;
				} else {

					attrControl.isChecked = false;
				}
			}

			AttrControl currControl = specList.get(index);

			// Every taste label is first re-enabled. If a spec label is now checked, only the
			// labels whose text is in its value list stay enabled. For example, if "L" has the
			// value list ["Spicy"], then "Mild" is disabled.
			for (AttrControl attrControl : tasteList) {
				attrControl.isEnable = true;

				if (currControl.isChecked) {
					attrControl.isEnable = currControl.value
							.contains(attrControl.key);
				}
			}

			updateViewState();
		}
	}

	private class DictTwoListener implements View.OnClickListener {
		private int index;

		public DictTwoListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			// Mirrors DictOneListener with the rows swapped. A taste selection limits which spec
			// labels are enabled.
			for (int i = 0; i < tasteList.size(); i++) {
				AttrControl attrControl = tasteList.get(i);

				if (i == index) {

					attrControl.isChecked = !attrControl.isChecked;
				} else {

					attrControl.isChecked = false;
				}
			}

			AttrControl currControl = tasteList.get(index);

			for (AttrControl attrControl : specList) {
				attrControl.isEnable = true;

				if (currControl.isChecked) {
					attrControl.isEnable = currControl.value
							.contains(attrControl.key);
				}
			}

			updateViewState();
		}
	}

	private void updateViewState() {
		for (int i = 0; i < styleAddView.getChildCount(); i++) {
			ZlineLabel specChild = (ZlineLabel) styleAddView.getChildAt(i);

			AttrControl attrControl = specList.get(i);

			if (attrControl.isEnable) {
				specChild.setClickable(true);
				specChild
						.setBackgroundResource(attrControl.isChecked ? R.drawable.zline_label_solid_bg
								: R.drawable.zline_label_stroke_bg);
				specChild.setTextColor(Color
						.parseColor(attrControl.isChecked ? "#f55865"
								: "#5f646e"));
			} else {
				specChild.setClickable(false);
				// A disabled label also loses its checked state, so a choice hidden by the other
				// row cannot take part in the price lookup.
				attrControl.isChecked = false;
				specChild.setBackgroundResource(R.drawable.label_gray);
				specChild.setTextColor(Color.parseColor("#ffffff"));
			}
		}

		for (int i = 0; i < flaverAddView.getChildCount(); i++) {
			ZlineLabel specChild = (ZlineLabel) flaverAddView.getChildAt(i);

			AttrControl attrControl = tasteList.get(i);

			if (attrControl.isEnable) {
				specChild.setClickable(true);
				specChild
						.setBackgroundResource(attrControl.isChecked ? R.drawable.zline_label_solid_bg
								: R.drawable.zline_label_stroke_bg);
				specChild.setTextColor(Color
						.parseColor(attrControl.isChecked ? "#f55865"
								: "#5f646e"));
			} else {
				specChild.setClickable(false);
				attrControl.isChecked = false;
				specChild.setBackgroundResource(R.drawable.label_gray);
				specChild.setTextColor(Color.parseColor("#ffffff"));
			}
		}

		// The lookup runs after both rows are repainted, because that pass may have cleared some
		// checks.
		ProductAttr productAttr = getCurrentAttrList();

		if (productAttr == null) {
			tv_priceall.setVisibility(View.GONE);
		} else {
			tv_priceall.setVisibility(View.VISIBLE);

			// When getExtIsCuxiao() returns 1, the promotion price is shown. Any other value shows
			// the regular price.
			if (productAttr.getExtIsCuxiao() == 1) {
				tv_priceall.setText("￥" + productAttr.getPromotionPrice());
			} else {
				tv_priceall.setText("￥" + productAttr.getPrice());
			}
		}
	}

	/**
	 * Returns 0 when no record matches the current selection.
	 */
	public float getCurrentShowPrice() {
		ProductAttr productAttr = getCurrentAttrList();

		if (productAttr != null) {
			if (productAttr.getExtIsCuxiao() == 1) {
				return productAttr.getPromotionPrice();
			} else {
				return productAttr.getPrice();
			}
		}
		return 0;
	}

	/**
	 * 返回当前所选属性对应的商品属性对象
	 */
	public ProductAttr getCurrentAttrList() {
		// Rebuilds the key in the same format as priceMap. A row with nothing checked contributes
		// an empty side. For example, with only "L" checked the key is "L,", which matches only a
		// record that had no second dictionary. With nothing checked in either row the key is ",".
		StringBuffer sb = new StringBuffer();

		for (AttrControl attrControl : specList) {
			if (attrControl.isChecked) {
				sb.append(attrControl.key);
				break;
			}
		}
		sb.append(",");

		for (AttrControl attrControl : tasteList) {
			if (attrControl.isChecked) {
				sb.append(attrControl.key);
				break;
			}
		}

		L.d("InterSelect", "priceKey--->" + sb.toString());

		return priceMap.get(sb.toString());
	}
}
