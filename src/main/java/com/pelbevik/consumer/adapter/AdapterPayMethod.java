/*
 * Binds a list of payment methods to rows that show each method's name, remark and logo, plus a
 * check mark on the row whose type equals the selected type. Callers hand over the list with
 * setMethodItems and the selection with setSelectedOne. reset clears the selection and redraws the
 * list.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.jsonbean.PayMethodListBean.MethodItemBean;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

public class AdapterPayMethod extends BaseAdapter {

	private Context context;
	/**
	 * Type of the marked method. -1 is the start and reset value, so no row is marked unless some
	 * item's type is -1.
	 */
	private int selectedType = -1;
	private ArrayList<MethodItemBean> payItems;
	
	public AdapterPayMethod(Context mContexts) {
		this.context = mContexts;
		
	}
	
	public void setMethodItems(ArrayList<MethodItemBean> paymethods) {
		this.payItems = paymethods;
	}
	
	/**
	 * Only stores the type and does not request a refresh, so the mark moves on the next getView
	 * pass.
	 */
	public void setSelectedOne(int types) {
		this.selectedType = types;
	}
	
	public void reset() {
		selectedType = -1;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A list that was never set gives zero rows instead of failing.
		return payItems == null?0:payItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_paymethod_item, null);
        }
        ImageView iv_pay = ViewFindUtils.hold(convertView, R.id.iv_pay);
        ImageView rb_pay = ViewFindUtils.hold(convertView, R.id.rb_pay);
        TextView tv_payintro = ViewFindUtils.hold(convertView, R.id.tv_payintro);
        TextView tv_payname = ViewFindUtils.hold(convertView, R.id.tv_payname);
        
        MethodItemBean payItem = payItems.get(position);
        String introText = payItem.remark;
        String payMethodText = payItem.name;
        tv_payintro.setText(introText);
        
		Log.e("NormalPayMethodDialog", "pay name " + payItem.name 
				+ " short one " + payItem.nameShort
				+ " paymethod type " + payItem.type);
        
        tv_payname.setText(payMethodText);
        // Set both ways because rows are recycled: a view that showed the mark for another
        // position must hide it again.
        if(this.selectedType == payItem.type) {
        	rb_pay.setVisibility(View.VISIBLE);
        } else {
        	rb_pay.setVisibility(View.GONE);
        }
        
        Log.e("NormalPayMethodDialog", "logoUrl " + payItem.logoUrl);
		if(!TextUtils.isEmpty(payItem.logoUrl)) {
			
			Picasso.with(context)
					.load(payItem.logoUrl)
					.placeholder(R.drawable.quality_huanchong)
					.error(R.drawable.ion_payment_alipay)
					.into(iv_pay);
		} else {
			// Cancels any Picasso load still pending for this recycled ImageView, so an earlier
			// row's logo cannot land here after the fallback is set.
			Picasso.with(context).cancelRequest(iv_pay);
			iv_pay.setImageDrawable(null);
			iv_pay.setBackgroundResource(R.drawable.ion_payment_alipay);
		}
		
		return convertView;
	}
}
