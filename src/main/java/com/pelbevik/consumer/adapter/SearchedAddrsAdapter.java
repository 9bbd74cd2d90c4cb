/*
 * Lists TerminalUserAddressEntity items as two text lines per row: the getPreAddr value on top,
 * and beneath it the city followed by the detail address. Rows are recycled through a ViewHolder
 * stored in each view's tag, so findViewById runs only when a row is first inflated.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.TerminalUserAddressEntity;
import com.pelbevik.consumer.utils.Assert;

import java.util.ArrayList;

public class SearchedAddrsAdapter extends BaseAdapter {
	
	private ArrayList<TerminalUserAddressEntity> addrsDatas;
	private Context context;
	
	public SearchedAddrsAdapter(Context context, ArrayList<TerminalUserAddressEntity> addAddrs){
		this.addrsDatas = addAddrs;
		this.context= context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter reports zero rows until a list is supplied.
		return addrsDatas == null? 0: addrsDatas.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.addr_list_item, null);
			holder = new ViewHolder();
			holder.tvAddrs = (TextView)convertView.findViewById(R.id.tv_addr);
			holder.tvInfos = (TextView)convertView.findViewById(R.id.tv_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tvAddrs.setText(addrsDatas.get(position).getPreAddr());
		// City and detail address are joined with no separator, and each part is added only when
		// Assert.stringAssert accepts it. If neither is added, the second line is set to GONE so
		// the row collapses to the first line.
		String infos = "";
		if(Assert.stringAssert(addrsDatas.get(position).getCity(), null)){
			infos += addrsDatas.get(position).getCity();
		}
		if(Assert.stringAssert(addrsDatas.get(position).getDetailAddr(), null)){
			infos += addrsDatas.get(position).getDetailAddr();
		}
		if(Assert.stringAssert(infos, null)){
			holder.tvInfos.setText(infos);
			holder.tvInfos.setVisibility(View.VISIBLE);
		} else {
			holder.tvInfos.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvAddrs;
		TextView tvInfos;
	}

}
