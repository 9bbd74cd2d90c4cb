/*
 * Fills staggered-grid cells with a product image, name and prices. Each position gets a random
 * height ratio between 1.0 and 1.5 of the width, generated on first use and cached in a static
 * SparseArray, so a cell keeps its height when it is rebound or the adapter is recreated. Images
 * are resized to a square of one and a half times half the screen width and center-cropped. A
 * promotion price of "-1" means no promotion, and only the original price is shown.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.squareup.picasso.Picasso;
import com.pelbevik.consumer.R;
import com.pelbevik.consumer.jsonbean.GuessYouLikeBean;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.Random;

public class GuessYouLikeAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by every instance and outlives the adapter; a new list reuses the
     * ratios already stored for the same positions.
     */
    private static final SparseArray<Double> positionHeightRatios = new SparseArray<Double>();
    private ArrayList<GuessYouLikeBean> list = new ArrayList<GuessYouLikeBean>();
    private final Random random;
    private int resizeW;


    private final Context context;

    public GuessYouLikeAdapter(Context context,ArrayList<GuessYouLikeBean> list) {
        this.context = context;
        random = new Random();
        this.list = list;
        // The width is halved with integer division before scaling: 1080 pixels gives 540 × 1.5 =
        // 810, and 1081 also gives 810.
        resizeW = (int) (context.getResources().getDisplayMetrics().widthPixels/2*1.5);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        // Always null; callers must read items from the list themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = View.inflate(parent.getContext(), R.layout.ad_guess_you_like, null);
        }

        DynamicHeightImageView iv_product = ViewFindUtils.hold(convertView, R.id.iv_product);
        TextView tv_product_name = ViewFindUtils.hold(convertView, R.id.tv_product_name);
        TextView tv_origin_price = ViewFindUtils.hold(convertView, R.id.tv_origin_price);
        TextView tv_promotion_price = ViewFindUtils.hold(convertView, R.id.tv_promotion_price);

        // Set on every bind; in the promotion case this view shows the original price, so that is
        // the price that gets struck through.
        tv_promotion_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        double positionHeight = getPositionRatio(position);
        iv_product.setHeightRatio(positionHeight);

        GuessYouLikeBean guessYouLikeBean = list.get(position);
        if(!TextUtils.isEmpty(guessYouLikeBean.imageUrl)){
            Picasso.with(context)
                    .load(guessYouLikeBean.imageUrl)
                    .placeholder(R.drawable.quality_huanchong)
                    .error(R.drawable.quality_huanchong)
                    .resize(resizeW, resizeW)
                    .centerCrop()
                    .into(iv_product);
        }else{
            // Cancels any load still pending for a recycled view, so an earlier row's image cannot
            // replace the placeholder afterward.
            Picasso.with(context).cancelRequest(iv_product);
            iv_product.setImageResource(R.drawable.quality_huanchong);
        }

        tv_product_name.setText(guessYouLikeBean.productName);
        // With a promotion, the first view shows the promotion price and the struck view shows the
        // original: promotion "8", origin "10" shows "￥8" and a struck "￥10".
        if(!"-1".equals(guessYouLikeBean.promotionPrice)){
            tv_origin_price.setText("￥"+guessYouLikeBean.promotionPrice);
            tv_promotion_price.setText("￥"+guessYouLikeBean.originPrice);
            tv_promotion_price.setVisibility(View.VISIBLE);
        }else{
            tv_origin_price.setText("￥"+guessYouLikeBean.originPrice);
            tv_promotion_price.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    private double getPositionRatio(final int position) {
        // A stored value of 0.0 means not yet generated; generated ratios are at least 1.0, so a
        // cached entry is never mistaken for a missing one.
        double ratio = positionHeightRatios.get(position, 0.0);
        // generate and cache a ratio the first time a position is seen
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            positionHeightRatios.append(position, ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        // nextDouble is in [0, 1), so the ratio falls in [1.0, 1.5); a draw of 0.6 gives 1.3.
        return (random.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5 the width
    }
}
