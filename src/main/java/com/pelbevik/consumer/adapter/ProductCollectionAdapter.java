/*
 * Shows collected products. Each row has an image, product and shop names, rating, badges, the
 * first attribute's price, the delivery fee and the shop distance. The constructor works out one
 * image width from the screen width, and every getView sizes the logo to that width with a 115:76
 * aspect ratio. Views are found through ViewFindUtils.hold on each bind, images load with Picasso,
 * and distances of 1000 or more are shown in km truncated to one decimal.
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
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

public class ProductCollectionAdapter extends BaseAdapter {

    private ArrayList<Product> list;
    private Context context;
    private int width;

    /**
     * 菜品收藏的适配器
     *
     * @param context 上下文
     * @param list    商品集合
     */
    public ProductCollectionAdapter(Context context, ArrayList<Product> list) {
        this.list = list;
        this.context = context;
        //屏幕自适应
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Three columns across the screen after removing 20dp. Example: 1080px at density 3 gives
        // (1080 - 60) / 3 = 340.
        this.width = (int) ((dm.widthPixels - 20 * dm.density) / 3);
    }


    @Override
    public int getCount() {
        // There is no null guard here, so the list passed in must be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so clicks must resolve the product by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.ad_product_collection, null);
        }

        ImageView iv_product_logo = ViewFindUtils.hold(convertView, R.id.iv_product_logo);
        ImageView iv_bager = ViewFindUtils.hold(convertView, R.id.iv_bager);
        TextView tv_product_name = ViewFindUtils.hold(convertView, R.id.tv_product_name);
        TextView tv_shop_name = ViewFindUtils.hold(convertView, R.id.tv_shop_name);
        ImageView iv_shop_state = ViewFindUtils.hold(convertView, R.id.iv_shop_state);
        RatingBar rb_score = ViewFindUtils.hold(convertView, R.id.rb_score);
        TextView tv_delivery_start_money = ViewFindUtils.hold(convertView, R.id.tv_delivery_start_money);
        TextView tv_distance = ViewFindUtils.hold(convertView, R.id.tv_distance);
        TextView tv_delivery_money = ViewFindUtils.hold(convertView, R.id.tv_delivery_money);
        //根据屏幕指定的宽度修改控件的宽高
        iv_product_logo.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 76 / 115));
        iv_product_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The product must have a non-null shop and at least one attribute, because get(0) is used
        // for the price below.
        final Product product = list.get(position);

        if (!TextUtils.isEmpty(product.imageUrl)) {
            //设置商品logo
            Picasso.with(context).load(product.imageUrl).placeholder(R.drawable.quality_huanchong).error(R.drawable.quality_huanchong).into(iv_product_logo);
        } else {
            //设置缓冲logo
            Picasso.with(context).cancelRequest(iv_product_logo);
            iv_product_logo.setImageResource(R.drawable.quality_huanchong);
        }
        //商品名称
        tv_product_name.setText(product.productName);
        //商家名称
        tv_shop_name.setText(product.shop.shopName);
        //商家评分
        rb_score.setRating(product.score);
        //配送方式
        iv_bager.setVisibility(product.shop.deliveryMethodType == 2 ? View.VISIBLE : View.GONE);
        //商店是否营业
        iv_shop_state.setImageResource(product.shop.isInBusiness == 1 ? R.drawable.main_icon_storeopen2x : R.drawable.main_icon_storeclose2x);
        //商品价格（第一个属性的价格）
        tv_delivery_start_money.setText("￥"+product.getAttrList().get(0).getPrice());
        //运费
        tv_delivery_money.setText("运费￥" + product.shop.deliveryFee);
        //距离
        String distance;
        // Example: 1234 becomes "1.234", then is cut to "1.2km". This truncates rather than
        // rounds, so 1999 shows "1.9km".
        if (product.shop.distance >= 1000) {
            distance = String.valueOf(product.shop.distance / 1000.0);
            int radix = distance.indexOf('.');
            // Keeps the digits up to the decimal point plus one more character.
            distance = distance.substring(0, radix + 1 + 1);
            distance+="km";
        } else {
            // Shorter distances are shown as the stored value followed by "m", e.g. 850 becomes
            // "850m".
            distance = product.shop.distance + "m";
        }
        tv_distance.setText(distance);

        return convertView;
    }
}
