/*
 * Displays a user's collected shops. Each row shows logo, name, promotion icon, rating, delivery
 * badge, open or closed icon, minimum order, delivery fee and distance. The constructor keeps the
 * display metrics and derives one logo width from the screen width, which getView reuses for every
 * row. Logos load through Picasso into recycled views, with the placeholder drawable shown while
 * loading, on failure, or when the shop has no logo URL.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

public class ShopCollectionAdapter extends BaseAdapter {
    private ArrayList<Shop> list;
    private Context context;
    private DisplayMetrics dm;
    private int width;
    
    public ShopCollectionAdapter(Context context, ArrayList<Shop> list) {
        this.list = list;
        this.context = context;
        this.dm = context.getResources().getDisplayMetrics();
        // Subtracts 20 dp of margin and splits the rest into thirds; on a 1080-pixel screen with
        // density 3, (1080 - 60) / 3 = 340 pixels.
        this.width = (int) ((dm.widthPixels - 20 * dm.density) / 3);
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = View.inflate(parent.getContext(), R.layout.ad_shop_collection, null);
        }

        ImageView iv_shop_logo = ViewFindUtils.hold(convertView, R.id.iv_shop_logo);
        ImageView iv_bager = ViewFindUtils.hold(convertView, R.id.iv_bager);
        TextView tv_shop_name = ViewFindUtils.hold(convertView, R.id.tv_shop_name);
        ImageView iv_shop_state = ViewFindUtils.hold(convertView, R.id.iv_shop_state);
        RatingBar rb_score = ViewFindUtils.hold(convertView, R.id.rb_score);
        TextView tv_delivery_start_money = ViewFindUtils.hold(convertView, R.id.tv_delivery_start_money);
        TextView tv_distance = ViewFindUtils.hold(convertView, R.id.tv_distance);
        TextView tv_delivery_money = ViewFindUtils.hold(convertView, R.id.tv_delivery_money);
        
        Shop shop = list.get(position);
        
        // Height keeps a 115:76 aspect from the width using integer math, so a 340-pixel width
        // gives 340 * 76 / 115 = 224.
        iv_shop_logo.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 76 / 115));
        iv_shop_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        if (!TextUtils.isEmpty(shop.logo)) {
        	Picasso.with(context)
        	.load(shop.logo)
        	.placeholder(R.drawable.quality_huanchong)
        	.error(R.drawable.quality_huanchong)
        	.into(iv_shop_logo);
        } else {
        	Picasso.with(context).cancelRequest(iv_shop_logo);
        	iv_shop_logo.setImageResource(R.drawable.quality_huanchong);
        }
        tv_shop_name.setText(shop.shopName);
        // Padding and the discount icon are set on every bind and cleared for shops without a
        // promotion, so a recycled row never keeps the previous shop's icon.
        tv_shop_name.setCompoundDrawablePadding(shop.hasPromotion == 1? (int)(10 * dm.density): 0);
        tv_shop_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, shop.hasPromotion == 1 ? R.drawable.ic_active_discount : 0, 0);
        rb_score.setRating(shop.avgAppPoint);
        iv_bager.setVisibility(shop.deliveryMethodType == 2 ? View.VISIBLE : View.GONE);
        iv_shop_state.setImageResource(shop.isInBusiness == 1 ? R.drawable.main_icon_storeopen2x : R.drawable.main_icon_storeclose2x);
        tv_delivery_start_money.setText("￥" + shop.deliveryBeginMoney);
        tv_delivery_money.setText("运费￥" + shop.deliveryFee);
        String distance;
        // At 1000 metres or more the distance is shown in kilometres, cut (not rounded) to one
        // decimal by keeping one character after the point: 1234 becomes 1.234, then "1.2km"; 2000
        // gives "2.0km".
        if(shop.distance>=1000){
        	double fc = shop.distance / 1000.0;  
        	distance = String.valueOf(fc); 
        	int num = distance.indexOf('.');
        	distance = distance.substring(0,num+1+1);
        	distance = distance+"km";
        }else {
        	distance = shop.distance+"m";
        }
        tv_distance.setText(distance);
        
        return convertView;
    }
}
