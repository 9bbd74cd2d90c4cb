/*
 * Lists the items of a shop consumption record. Each row shows product name, an optional spec in
 * parentheses, quantity as "x" plus the number, and price after a yen sign. Data arrive through
 * setData rather than the constructor, and rows reuse a ViewHolder kept in the view tag.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.ShopConsumation;
import com.pelbevik.consumer.utils.Assert;

import java.util.ArrayList;

public class ShopDetailConsumeAdapter extends BaseAdapter {
	
	private ArrayList<ShopConsumation> datas;
	private Context context;
	
	public ShopDetailConsumeAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Only replaces the list reference; the caller has to call notifyDataSetChanged afterwards for
	 * an attached list to redraw.
	 */
	public void setData(ArrayList<ShopConsumation> data){
		this.datas = data;
	}
	
	@Override
	public int getCount() {
		// Until setData supplies a list that Assert.listAssert accepts, the adapter reports zero
		// rows, so getView is never asked for a position.
		return Assert.listAssert(datas) ? datas.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_detail_item, null);
			holder = new ViewHolder();
			holder.tvNum = (TextView)convertView.findViewById(R.id.tv_num);
			holder.tvPrice= (TextView)convertView.findViewById(R.id.tv_price);
			holder.tvProdDict = (TextView)convertView.findViewById(R.id.tv_prod_dict);
			holder.tvProdName = (TextView)convertView.findViewById(R.id.tv_prod_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ShopConsumation data = datas.get(position);
		holder.tvNum.setText("x" + data.getNumber());
		holder.tvPrice.setText("￥" + data.getPrice());
		// The spec line is hidden rather than just emptied when there is no spec, so a recycled
		// row does not keep a previous item's text.
		if(Assert.stringAssert(data.getProductDict(), null)){
			holder.tvProdDict.setText("(" + data.getProductDict() + ")");
			holder.tvProdDict.setVisibility(View.VISIBLE);
		} else {
			holder.tvProdDict.setVisibility(View.GONE);
		}
		holder.tvProdName.setText(data.getProductName());
		return convertView;
	}
	
	class ViewHolder{
		TextView
			tvNum,
			tvPrice,
			tvProdDict, 
			tvProdName;
	}
}
