/*
 * One row for a delivery method: it inflates its own layout, then callers fill in the name, fee
 * and minimum order texts and toggle a checkbox image. The checkbox state is a counter whose
 * parity picks the normal or selected drawable, and initImageState sets it back to normal.
 */
package com.pelbevik.consumer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;

@SuppressLint("NewApi")
public class DeliveryMethodItemView extends LinearLayout {
    private TextView deliveryFeeTv;
    private TextView deliveryMethodNameTv;
    private ImageView statusIv;
    private TextView deliveryBeginMon;

    private int index = 0;
    private int id = 0;
    /**
     * Index 0 is the unselected image and index 1 the selected one, matching id = index % 2.
     */
    private int[] state = {R.drawable.ic_checkbox_normal,
            R.drawable.ic_checkbox_sel};

    public DeliveryMethodItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        componentInit(context);
    }

    /**
     * This constructor also calls componentInit, so the child views are inflated.
     */
    public DeliveryMethodItemView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        componentInit(context);
    }

    public DeliveryMethodItemView(Context context) {
        // the delegated constructor already inflates the layout
        this(context, null);
    }

    private void componentInit(Context context) {
        // Attaching to this view puts the inflated children inside it, so the findViewById calls
        // below find them; this must run before any setter touches the text or image views.
        LayoutInflater.from(context).inflate(R.layout.deliverymethod_item_view,
                this, true);
        deliveryFeeTv = (TextView) this.findViewById(R.id.deliveryfee);
        statusIv = (ImageView) this.findViewById(R.id.item_ways_state);
        deliveryMethodNameTv = (TextView) this.findViewById(R.id.deliveryname);
        deliveryBeginMon = (TextView) this.findViewById(R.id.delivery_beginmon);
    }

    public void ChageImage() {
        // Each call flips the image: after a reset the first call selects (index 1), the second
        // deselects (index 2), and so on.
        index++;
        id = index % 2;
        statusIv.setImageResource(state[id]);
    }

    /**
     * index is reset here, so the next ChageImage call shows selected again.
     */
    public void initImageState() {
        index = 0;
        id = 0;
        statusIv.setImageResource(state[0]);
    }

    public void setDeliveryName(String deliveryName) {
        deliveryMethodNameTv.setText(deliveryName);
    }

    public void setDeliveryFee(String deliveryFee) {
        // Any zero amount ("0", "0.0") counts as free. A null or non-numeric value throws.
        if (Float.parseFloat(deliveryFee) == 0) {
            deliveryFeeTv.setText("免运费");
        } else {
            // Non-zero fees are shown as passed, so "5.00" stays "5.00" rather than the parsed
            // float.
            deliveryFeeTv.setText("运费￥" + deliveryFee);
        }
    }

    public void setDeliveryBeginMon(String deliveryBeginMon) {
        // The value is appended to a fixed price label exactly as passed, with no number parsing.
        this.deliveryBeginMon.setText("起送价￥" + deliveryBeginMon);
    }
}
