/*
 * Shows one voucher as a selectable row with a check image and five text fields inflated from
 * voucher_radio_item. ChageImage flips the selection and swaps the image. The getters return the
 * field text only while the row is selected, so a caller can read all rows and keep the non-empty
 * ones.
 */
package com.pelbevik.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;

public class VoucherRadioButton extends LinearLayout {

	/** 选中状态：0 未选中，1 选中 */
	private int id = 0;
	private ImageView ivState;
	private TextView voucherNumber, voucherType, voucherLimit, voucherCash,
			voucherValidDate;
	/**
	 * Image resources indexed by the selection state: position 0 is shown when unselected and 1
	 * when selected.
	 */
	private int state[] = { R.drawable.radio_unchecked,
			R.drawable.radio_checked };
	/**
	 * Counts calls to ChageImage; the selection is derived from its parity.
	 */
	private int index = 0;
	private Context context;

	public VoucherRadioButton(Context context) {
		this(context, null);
	}

	public VoucherRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Attaches the inflated layout to this LinearLayout, so the findViewById calls below
		// search its children.
		LayoutInflater.from(context).inflate(R.layout.voucher_radio_item, this,
				true);

		ivState = (ImageView) findViewById(R.id.iv_ovl_state);
		voucherCash = (TextView) findViewById(R.id.ovl_cash);
		voucherLimit = (TextView) findViewById(R.id.ovl_limit);
		voucherNumber = (TextView) findViewById(R.id.ovl_vouchernumber);
		voucherType = (TextView) findViewById(R.id.ovl_type);
		voucherValidDate = (TextView) findViewById(R.id.ovl_validdate);
	}

	/**
	 * Each call toggles the selection. From the start, index goes 0→1 (selected, checked image),
	 * then 1→2 (unselected). No image is set before the first call, so the layout's own image
	 * shows until then.
	 */
	public void ChageImage() {
		index++;
		id = index % 2;
		ivState.setImageResource(state[id]);
	}

	public String getVoucherNumber() {
		// While unselected this returns an empty string whatever the field shows; the other
		// getters follow the same rule.
		return id == 0 ? "" : this.voucherNumber.getText().toString();
	}

	public void setVoucherNumber(String voucherNumber) {
		this.voucherNumber.setText(voucherNumber);
	}

	public String getVoucherType() {
		return id == 0 ? "" : this.voucherType.getText().toString();
	}

	public void setVoucherType(String voucherType) {
		this.voucherType.setText(voucherType);
	}

	public String getVoucherCash() {
		return id == 0 ? "" : this.voucherCash.getText().toString();
	}

	public void setVoucherCash(String voucherCash) {
		this.voucherCash.setText(voucherCash);
	}

	public String getVoucherLimit() {
		return id == 0 ? "" : this.voucherLimit.getText().toString();
	}

	public void setVoucherLimit(String voucherLimit) {
		this.voucherLimit.setText(voucherLimit);
	}

	public String getVoucherValidDate() {
		return id == 0 ? "" : this.voucherValidDate.getText().toString();
	}

	public void setVoucherValidDate(String voucherValidDate) {
		this.voucherValidDate.setText(voucherValidDate);
	}

}
