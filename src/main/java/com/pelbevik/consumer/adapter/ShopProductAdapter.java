/*
 * Shows a shop's products as rows with style and flavour text, a count, and plus and minus
 * buttons. Each tap writes a one-unit TerminalOrder through ZlineSqlite and changes the product's
 * num and the shown count. It then posts two 0x64 messages to the handler from setParentHandler:
 * one with arg1 1 for the count, one with arg1 2 carrying the signed unit price. The list passed
 * to the constructor is kept, not copied, so rows removed here also leave the caller's list.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.dao.ZlineSqlite;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.utils.Assert;

import java.util.ArrayList;

public class ShopProductAdapter extends BaseAdapter {

    /**
     * Backing list; a row's index in it is the position that row's click listeners capture.
     */
    private ArrayList<TerminalProduct> datas; // 数据源
    private ZlineSqlite db; // 本地数据库
    private Context context; // 上下文
    /**
     * Receives the update messages and must be set through setParentHandler before any row is
     * tapped.
     */
    private Handler parentHandler;
    
    public ShopProductAdapter(Context context, ArrayList<TerminalProduct> datas) {
        this.context = context;
        this.datas = datas;
        this.db = new ZlineSqlite(context);
    }

    @Override
    public int getCount() {
        // The row count is the list size only when Assert.listAssert accepts the list; otherwise
        // the list shows no rows.
        return Assert.listAssert(this.datas) ? this.datas.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: the holder made on first inflation is kept as the view's tag, so
        // later binds skip the findViewById lookups.
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shop_product_item, null);
            holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
            holder.ivSub = (ImageView) convertView.findViewById(R.id.iv_sub);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TerminalProduct product = datas.get(position);
        int number = product.getNum();
        product.getPrice();
        // The label holds only style and flavour, each after one space, so style "L" and flavour
        // "Hot" give " L Hot"; a part that Assert.stringAssert rejects is left out.
        StringBuilder nameBuilder = new StringBuilder();
        String style = product.getStyle();
        String flaver = product.getFlaver();
		if (Assert.stringAssert(style,null)){
			nameBuilder.append(" ");
			nameBuilder.append(style);
		}
		if (Assert.stringAssert(flaver,null)){
			nameBuilder.append(" ");
			nameBuilder.append(flaver);
		}
        holder.tvProductName.setText(nameBuilder.toString());
        holder.tvNum.setText(String.valueOf(number));
        
        // Because views are recycled, both listeners are set again on every bind so they act on
        // the current position, and they reach the shown count through this holder.
        final ViewHolder finalHolder = holder;
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TerminalOrder order = new TerminalOrder();
                TerminalProduct product = datas.get(position);
                order.setShopId(product.getShopId());
                // The product id is held as a string and must parse as a long, or the tap throws
                // NumberFormatException before anything is stored.
                order.setProductId(Long.parseLong(product.getProductId()));
                order.setProductAttrid(product.getProductAttrId());
                // One unit per tap: the stored order records the change, not the new total.
                order.setNumber(1);
                ArrayList<TerminalProduct> products = new ArrayList<TerminalProduct>();
                products.add(product);
                db.insertOrder(order);
                // The new count is read from the displayed text and kept in the product's own num,
                // which the row shows when it is bound again.
                int number = Integer.parseInt(finalHolder.tvNum.getText().toString());
                number++;
                product.setNum(number);
                finalHolder.tvNum.setText(String.valueOf(number));
                // 完成数据本地化更新以后，发送消息通知界面数据更新
                Message message = new Message();
                // 0x64 表示订单发生更新
                message.what = 0x64;
                // 1 表示更新的是数量
                message.arg1 = 1;
                // Two messages go out per tap, one for the count and one for the price; here obj
                // is the positive price of the single unit added.
                parentHandler.sendMessage(message);
                Message message1 = new Message();
                // 0x64 表示订单发生更新
                message1.what = 0x64;
                // 2 表示更新的是价格
                message1.arg1 = 2;
                message1.obj = product.getPrice();
                parentHandler.sendMessage(message1);
            }
        });
        
        holder.ivSub.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TerminalOrder order = new TerminalOrder();
                TerminalProduct product = datas.get(position);
                order.setShopId(product.getShopId());
                order.setProductId(Long.parseLong(product.getProductId()));
                order.setProductAttrid(product.getProductAttrId());
                // Taking one unit away is stored as an order with number -1, mirroring the plus
                // button.
                order.setNumber(-1);
                ArrayList<TerminalProduct> products = new ArrayList<TerminalProduct>();
                products.add(product);
                db.insertOrder(order);
                int number = Integer.parseInt(finalHolder.tvNum.getText().toString());
                number--;
                product.setNum(number);
                // When the count reaches zero, the entry is dropped from datas and the list is
                // redrawn.
                if(number <= 0) { // 如果商品数量小于1,表示这条记录已经失去保存意义
                    // 移除该条记录
                    datas.remove(position);
                    // Redrawing after the removal rebinds every row, so the listeners of later
                    // entries pick up their shifted positions.
                    ShopProductAdapter.this.notifyDataSetChanged();
                } else { // 否则只更新显示的数量
                    finalHolder.tvNum.setText(String.valueOf(number));
                }
                // 完成数据本地化更新以后，发送消息通知界面数据更新
                Message message = new Message();
                // 0x64 表示订单发生更新
                message.what = 0x64;
                // 1 表示更新的是数量
                message.arg1 = 1;
                parentHandler.sendMessage(message);
                Message message1 = new Message();
                // 0x64 表示订单发生更新
                message1.what = 0x64;
                // 2 表示更新的是价格
                message1.arg1 = 2;
                // The price is sent negated, the opposite sign of the plus button's message, for
                // the one unit taken away.
                message1.obj = -product.getPrice();
                parentHandler.sendMessage(message1);
            }
        });
        
        return convertView;
    }
    
    public void setParentHandler(Handler parentHandler) {
        this.parentHandler = parentHandler;
    }
    
    /**
     * Caches a row's child views; one instance is stored as each inflated row's tag.
     */
    static class ViewHolder {
        TextView tvProductName;
        ImageView ivAdd;
        TextView tvNum;
        ImageView ivSub;
    }

}
