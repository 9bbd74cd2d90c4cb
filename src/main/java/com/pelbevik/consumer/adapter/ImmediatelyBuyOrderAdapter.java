/*
 * Drives an expandable list on the buy-now checkout screen: each group is one TerminalOrder (one
 * shop), and its children are that order's product rows, then its gift rows, then one summary row
 * with prices, coupons, delivery, message and contact details. The caller hands in the orders
 * through setOrders, and getChildrenCount fixes the child indexing that getChildView relies on to
 * tell products, gifts and the summary apart. Amounts come from the order's own getters and from
 * the map returned by PriceUtils.getOrderActureFee. The summary row's delivery, message and
 * voucher areas open screens for a result, passing the group and child positions so the hosting
 * activity can update the matching order; without a stored login token they open the login screen
 * instead.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ImmediatelyBuyDeliveryActivity;
import com.pelbevik.consumer.activity.ImmediatelyBuyMessageActivity;
import com.pelbevik.consumer.activity.ImmediatelyBuyOrderActivity;
import com.pelbevik.consumer.activity.ImmediatelyBuyVoucherActivity;
import com.pelbevik.consumer.activity.LogInActivity;
import com.pelbevik.consumer.dao.ZlineEditor;
import com.pelbevik.consumer.entity.TerminalDeliveryMethod;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.jsonbean.Gift;
import com.pelbevik.consumer.third.bitmapfun.ImageFetcher;
import com.pelbevik.consumer.utils.Assert;
import com.pelbevik.consumer.utils.PriceUtils;
import com.pelbevik.consumer.view.DialogPopWidget.NormalAlertDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 用于立即购买商品页面的ExpandableListView的适配器
 */
public class ImmediatelyBuyOrderAdapter extends BaseExpandableListAdapter {
    /**
     * Used for inflating rows, reading colours and starting activities; the result-returning flows
     * cast it to FragmentActivity, so the adapter must be built with such an activity for those
     * clicks to work.
     */
    private Context context;
    private List<TerminalOrder> orders;
    /**
     * Shared image loader from ImageFetcher.getInstance, reused for every product and gift
     * thumbnail.
     */
    private ImageFetcher fetcher;
    /**
     * Read on each summary-row click to fetch the stored "user_first_token" that decides between
     * the target screen and the login screen.
     */
    private ZlineEditor editor;

    public ImmediatelyBuyOrderAdapter(Context context) {
        this.context = context;
        this.fetcher = ImageFetcher.getInstance(context);
        editor = new ZlineEditor(context);
    }

    /**
     * Keeps the list by reference and triggers no redraw itself, so the caller has to notify the
     * adapter after setting or changing orders.
     */
    public void setOrders(List<TerminalOrder> orders) {
        this.orders = orders;
    }

    @Override
    public int getGroupCount() {
        // Falls back to zero groups when Assert.listAssert rejects the list, for example before
        // setOrders has been called.
        return Assert.listAssert(orders) ? orders.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are laid out as products, then gifts, then the summary row. With 3 products and
        // 2 gifts this returns 6: positions 0-2 are products, 3-4 are gifts, 5 is the summary.
        // Gifts are only counted when the product list passes the check, so an order whose
        // products fail it gets a single summary child.
        int prodNum = 0;
        int giftNum = 0;
        if (Assert.listAssert(orders.get(groupPosition).getProducts())) {
            prodNum = orders.get(groupPosition).getProducts().size();
            if (Assert.listAssert(orders.get(groupPosition).getGiftList())) {
                giftNum = orders.get(groupPosition).getGiftList().size();
            }
        }
        // one extra child for the order summary row
        return prodNum + giftNum + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Always indexes the products list, whatever kind of row the position actually holds.
        return orders.get(groupPosition).getProducts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: an id follows the
        // slot, not the order in it.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled view's cached holder when one is passed in, so the findViewById
        // lookups happen only when a row is first inflated.
        GroupHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_immediatelybuy_group, null);
            holder = new GroupHolder();
            holder.rlFreeLayer = (RelativeLayout) convertView.findViewById(R.id.free_layer);
            holder.tvFreeIntro = (TextView) convertView.findViewById(R.id.freepost_tv);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.order_shop_tvname);
            holder.ivFreeFee = (ImageView) convertView.findViewById(R.id.freepost_iv);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        TerminalOrder order = orders.get(groupPosition);
        String shopName = order.getShop().getShopName();
        float yuanPrice = order.getTotalProdPrice();
        float cupFee = order.getTotalPackCost();
        float shopFee = PriceUtils.getVoucherFee(order);
        // The map holds the coupon breakdown for this order; the fee entries are cast straight to
        // Float, so each key read here must be present with a Float value or the unboxing fails.
        HashMap<String,Object> orderCouponMap = PriceUtils.getOrderActureFee(order);
        float platformCouponFee = (Float)orderCouponMap.get("platformCouponFee");
        float platformDeliveryCouponFee = (Float)orderCouponMap.get("platformDeliveryCouponFee");
        String platformCouponType =(String) orderCouponMap.get("platformCouponType");
        float shopCouponFee=(Float)orderCouponMap.get("shopCouponFee");
        String shopCouponType =(String)orderCouponMap.get("shopCouponType");
        // The discount badge appears when the shop coupon, platform coupon and platform delivery
        // coupon fees add up to more than zero, or when the order has a gift list. Otherwise it is
        // hidden, and both branches set visibility because the view may be recycled from another
        // order.
        if ((shopCouponFee + platformCouponFee + platformDeliveryCouponFee > 0)||Assert.listAssert(orders.get(groupPosition).getGiftList())) {
            holder.rlFreeLayer.setVisibility(View.VISIBLE);
            holder.ivFreeFee.setBackgroundResource(R.drawable.ic_active_discount);
            holder.tvFreeIntro.setText("");

        } else {
            holder.rlFreeLayer.setVisibility(View.GONE);
        }
        holder.tvShopName.setText(shopName);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The holder is final because the click listeners created below read tvContactNum through
        // it when they fire.
        final ChildHolder holder;
        if (null == convertView) {
            // One layout serves both product/gift rows and the summary row; which part shows is
            // switched per bind below, since a recycled view can come from either kind.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_immediatelybuy_child, null);
            holder = new ChildHolder();
            holder.rlContaction = (RelativeLayout) convertView.findViewById(R.id.second_layer);
            holder.rlDelivery = (RelativeLayout) convertView.findViewById(R.id.shop_delivery_layer);
            holder.rlMessage = (RelativeLayout) convertView.findViewById(R.id.third_layer);
            holder.rlVoucher = (RelativeLayout) convertView.findViewById(R.id.first_layer);
            holder.tvBottomPlatformCouponName = (TextView) convertView.findViewById(R.id.tv_platformcoupon_name);
            holder.tvBottomShopCouponName = (TextView) convertView.findViewById(R.id.tv_shopcoupon_name);
            holder.tvBottomShopCouponFee = (TextView) convertView.findViewById(R.id.tv_coupon_fee);
            holder.tvBottomDeliveryCost = (TextView) convertView.findViewById(R.id.tv_delivery_fee);
            holder.tvBottomPackCost = (TextView) convertView.findViewById(R.id.tv_pack_cost);
            holder.tvBottomProdPrice = (TextView) convertView.findViewById(R.id.tv_prod_price);
            holder.tvBottomPlatformCouponFee = (TextView) convertView.findViewById(R.id.tv_platform_couponfee);

            holder.tvBottomVoucherFee = (TextView) convertView.findViewById(R.id.tv_voucher_fee);
            holder.tvProdName = (TextView) convertView.findViewById(R.id.tv_order_item_product_name);
            holder.tvProdPrice = (TextView) convertView.findViewById(R.id.tv_order_item_product_price);
            holder.tvProdNum = (TextView) convertView.findViewById(R.id.tv_order_item_product_count);
            holder.tvDeliveryType = (TextView) convertView.findViewById(R.id.order_delivery_type);
            holder.tvDeliveryTime = (TextView) convertView.findViewById(R.id.order_shop_modeinfo);
            holder.tvDeliveryFee = (TextView) convertView.findViewById(R.id.tv_order_deliveryfee);
            holder.tvContactNum = (TextView) convertView.findViewById(R.id.tv_phone_num);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.user_message);
            holder.tvVoucherIntro = (TextView) convertView.findViewById(R.id.order_shop_youhuiinfo);
            holder.incLayer = (RelativeLayout) convertView.findViewById(R.id.inc_layout);
            holder.prodLayer = (RelativeLayout) convertView.findViewById(R.id.prod_layer);
            holder.ivProd = (ImageView) convertView.findViewById(R.id.iv_order_item_product);
            holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.order_shop_price);
            holder.tvBottomVoucherName=(TextView)convertView.findViewById(R.id.tv_order_voucher);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The last child of each group is always the summary row, matching the extra one counted
        // in getChildrenCount.
        if (isLastChild) {
            holder.incLayer.setVisibility(View.VISIBLE);
            holder.prodLayer.setVisibility(View.GONE);
            final TerminalOrder order = orders.get(groupPosition);
            final int shopId = order.getShop().getShopId();
            float yuanPrice = order.getTotalProdPrice();
            float cupFee = order.getTotalPackCost();
            float deliveryFee = order.getDeliveryMethod().getDeliveryFee();
            String coup = order.getOrderReferInfo().getVoucherCode();
            int delivery = order.getDeliveryMethod().getDeliveryMethodType();
            String deliveryTime = order.getOrderReferInfo().getTranslateTime();
            String sendNum = order.getDeliveryMethod().getDeliveryPhone();
            String msg = order.getOrderReferInfo().getMessage();
            HashMap<String,Object> orderCouponMap = PriceUtils.getOrderActureFee(order);
            float shopFee=(Float)orderCouponMap.get("voucherFee");
            float actualCost =  (Float)orderCouponMap.get("orderActureFee");
            float platformCouponFee = (Float)orderCouponMap.get("platformCouponFee");
            float platformDeliveryCouponFee = (Float)orderCouponMap.get("platformDeliveryCouponFee");
            // Platform coupon and platform delivery coupon are shown as one deduction: a 5.0
            // coupon plus a 3.0 delivery coupon displays as a single 8.0 line.
            platformCouponFee = platformCouponFee + platformDeliveryCouponFee;
            String platformCouponType =(String) orderCouponMap.get("platformCouponType");
            float shopCouponFee=(Float)orderCouponMap.get("shopCouponFee");
            String shopCouponType =(String)orderCouponMap.get("shopCouponType");
            // An empty space is set rather than leaving the text alone, so a recycled row never
            // keeps another order's message.
            if (!Assert.stringAssert(msg, null)) {
                holder.tvMessage.setText(" ");
            } else {
                holder.tvMessage.setText(msg);
            }
            // Shows either the applied voucher code with its discount or a prompt to pick one;
            // shopFee here comes from the map's "voucherFee" entry.
            if (Assert.stringAssert(coup, null)) {
                holder.tvVoucherIntro.setText("使用优惠券" + coup + "优惠" + shopFee + "元");
            } else {
                holder.tvVoucherIntro.setText("点击使用优惠券");
            }
            // A negative delivery fee hides the fee text and is clamped to 0, so the breakdown
            // below shows +￥0.0 instead of a negative amount. Float concatenation gives text such
            // as 12.5 or 3.0.
            if (deliveryFee < 0) {
                holder.tvDeliveryFee.setText("");
                deliveryFee = 0;
            } else {
                holder.tvDeliveryFee.setText("运费:￥" + deliveryFee);
            }
            if (Assert.stringAssert(deliveryTime, "")) {
                holder.tvDeliveryTime.setText(deliveryTime);
            } else {
                holder.tvDeliveryTime.setText("点击设置预约时间");
            }
            // Types 1, 2 and 3 each get a fixed label; any other value sets nothing, so the text
            // left over from a recycled row stays.
            switch (delivery) {
                case 1:
                    holder.tvDeliveryType.setText("零号线专送");
                    break;
                case 2:
                    holder.tvDeliveryType.setText("店家配送");
                    break;
                case 3:
                    holder.tvDeliveryType.setText("客户自提");
                    break;
            }
            final String finalSendNum;
            // Only the first number is kept. In Java "\\" is a single backslash, so "12345\6789"
            // becomes "12345", and "111/222" is then split to "111". When the check on sendNum
            // fails, the fixed number below is shown instead.
            if (Assert.stringAssert(sendNum, null)) {
                // keep only the first number when several are given
                int index = sendNum.indexOf("\\");
                if (index != -1) {
                    sendNum = sendNum.substring(0, index);
                }
                if (sendNum.contains("/")) {
                    sendNum = sendNum.split("/")[0];
                }
                finalSendNum = sendNum;
            } else {
                finalSendNum = "4000000000";
            }
            holder.tvContactNum.setText(finalSendNum);
            // Breakdown lines use the raw float values, while the grand total is the
            // "orderActureFee" entry of the coupon map.
            holder.tvBottomPackCost.setText("+￥" + cupFee);
            holder.tvBottomProdPrice.setText("+￥" + yuanPrice);
            holder.tvBottomDeliveryCost.setText("+￥" + deliveryFee);
            holder.tvTotalPrice.setText("￥" + actualCost);
            // Each deduction line shows its label and amount only when the amount is above zero;
            // both views are toggled in both branches because the row may be recycled.
            if (shopFee>0){
                holder.tvBottomVoucherName.setVisibility(View.VISIBLE);
                holder.tvBottomVoucherFee.setVisibility(View.VISIBLE);
                holder.tvBottomVoucherFee.setText("-￥" +shopFee);
            }else{
                holder.tvBottomVoucherName.setVisibility(View.GONE);
                holder.tvBottomVoucherFee.setVisibility(View.GONE);
            }
            if (platformCouponFee >0){
                holder.tvBottomPlatformCouponName.setVisibility(View.VISIBLE);
                holder.tvBottomPlatformCouponFee.setVisibility(View.VISIBLE);
                // When the type text fails the check, the label view keeps whatever text it
                // already had.
                if(Assert.stringAssert(platformCouponType,null)){
                    holder.tvBottomPlatformCouponName.setText(platformCouponType);

                }
                holder.tvBottomPlatformCouponFee.setText("-￥" +PriceUtils.priceSubByPoint(""+platformCouponFee));
            }else{
                holder.tvBottomPlatformCouponName.setVisibility(View.GONE);
                holder.tvBottomPlatformCouponFee.setVisibility(View.GONE);
            }
            if (shopCouponFee>0){
                holder.tvBottomShopCouponName.setVisibility(View.VISIBLE);
                holder.tvBottomShopCouponFee.setVisibility(View.VISIBLE);
                if(Assert.stringAssert(shopCouponType,null)){
                    holder.tvBottomShopCouponName.setText(shopCouponType);

                }
                holder.tvBottomShopCouponFee.setText("-￥" +PriceUtils.priceSubByPoint(""+shopCouponFee));
            }else{
                holder.tvBottomShopCouponName.setVisibility(View.GONE);
                holder.tvBottomShopCouponFee.setVisibility(View.GONE);

            }
            // Listeners are set again on every bind, so each one captures this bind's order,
            // shopId and positions rather than those of an earlier order that used the view.
            holder.rlContaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the number from the text view at click time, so it dials whatever was
                    // last bound. ACTION_DIAL only opens the dialer with the number filled in; it
                    // does not place the call.
                    Uri uri = Uri.parse("tel:" + holder.tvContactNum.getText().toString());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    // Lets the dialer start even if context is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            holder.rlDelivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A token accepted by Assert.stringAssert counts as logged in; any other value
                    // sends the user to LogInActivity.
                    String token = editor.getExtra("user_first_token",null);
                    if(Assert.stringAssert(token,"")){
                        // The group and child positions travel as extras so the hosting activity,
                        // on receiving REQUEST_DELIVERY, can find the order to update.
                        Intent intent = new Intent(context, ImmediatelyBuyDeliveryActivity.class);
                        intent.putExtra("shopId", shopId);
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("childPosition", childPosition);
                        ((FragmentActivity) context).startActivityForResult(intent, ImmediatelyBuyOrderActivity.REQUEST_DELIVERY);
                    }else{
                        Intent intent = new Intent(context,LogInActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
            holder.rlMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = editor.getExtra("user_first_token",null);
                    if(Assert.stringAssert(token,"")){
                        // Same pattern as the delivery area, using REQUEST_MSG so the host can
                        // tell the returning message screen apart.
                        Intent intent = new Intent(context, ImmediatelyBuyMessageActivity.class);
                        intent.putExtra("shopId", shopId);
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("childPosition", childPosition);
                        ((FragmentActivity) context).startActivityForResult(intent, ImmediatelyBuyOrderActivity.REQUEST_MSG);
                    }else{
                        Intent intent = new Intent(context,LogInActivity.class);
                        context.startActivity(intent);
                    }

                }
            });
            holder.rlVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = editor.getExtra("user_first_token",null);
                    if(Assert.stringAssert(token,"")){
                        // The delivery method is read from the list at click time, not from the
                        // bind, so a change made since the last redraw is seen.
                        TerminalDeliveryMethod dm = orders.get(groupPosition).getDeliveryMethod();
                        // vouchers cannot be used for shop-delivered orders
                        if (dm.getDeliveryMethodType() == 2) {
                            final NormalAlertDialog alertDialog = new NormalAlertDialog(context);
                            alertDialog.setMessageContent("亲，店家配送的订单，暂时还不能使用优惠券哦！");
                            alertDialog.setCancelGone();
                            alertDialog.setConfirmContent("知道了");
                            alertDialog.setConfirmClickListener(new NormalAlertDialog.onClickConfirmListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            Intent intent = new Intent(context, ImmediatelyBuyVoucherActivity.class);
                            intent.putExtra("shopId", shopId);
                            intent.putExtra("groupPosition", groupPosition);
                            intent.putExtra("childPosition", childPosition);
                            // Besides the positions, the bound order object is passed whole so the
                            // voucher screen can work out what applies to it.
                            intent.putExtra("order",order);
                            ((FragmentActivity) context).startActivityForResult(intent, ImmediatelyBuyOrderActivity.REQUEST_VOUCHER);
                        }
                    }else{
                        Intent intent = new Intent(context,LogInActivity.class);
                        context.startActivity(intent);
                    }

                }
            });
        } else {
            // Product and gift rows both reset the background to white and show the product layer,
            // because a recycled view may carry a dimmed gift background or be a summary row.
            holder.prodLayer.setVisibility(View.VISIBLE);
            holder.prodLayer.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.incLayer.setVisibility(View.GONE);
            // Positions below the product count are products; the rest up to the summary are
            // gifts. With 3 products, child 4 maps to gift 4 - 3 = 1.
            if (childPosition < orders.get(groupPosition).getProducts().size()) {
                TerminalProduct product = (TerminalProduct) orders.get(groupPosition).getProducts().get(childPosition);
                String prodName = product.getProductName();
                String prodImgUrl = product.getImageUrl();
                float prodPrice = product.getPrice();
                int prodNum = product.getNum();
                fetcher.setLoadingImage(R.drawable.quality_huanchong);
                // The image is requested at the stored URL with "_100x.jpg" appended, showing the
                // loading drawable until it arrives.
                fetcher.loadImage(prodImgUrl + "_100x.jpg", holder.ivProd);
                holder.tvProdName.setText(prodName);
                holder.tvProdNum.setText("X" + prodNum);
                holder.tvProdPrice.setText("￥" + prodPrice);
                // Made visible again because gift rows hide the price and the view may have been a
                // gift row before.
                holder.tvProdPrice.setVisibility(View.VISIBLE);
            } else {
                Gift gift = orders.get(groupPosition).getGiftList().get(childPosition - orders.get(groupPosition).getProducts().size());
                String prodName = "【赠品】" + gift.name;
                String prodImgUrl = gift.img;
                // Gifts always show a count of 1 and no price.
                int prodNum = 1;
                fetcher.setLoadingImage(R.drawable.quality_huanchong);
                fetcher.loadImage(prodImgUrl + "_100x.jpg", holder.ivProd);
                holder.tvProdName.setText(prodName);
                holder.tvProdNum.setText("X" + prodNum);
                holder.tvProdPrice.setVisibility(View.GONE);
                // A gift whose isMatched flag is false gets a semi-transparent dark background
                // over its row; matched gifts stay white.
                if (gift.isMatched) {
                    holder.prodLayer.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.prodLayer.setBackgroundColor(Color.parseColor("#b0000000"));
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Caches the group row's child views in the row's tag so a recycled view skips the lookups.
     */
    static class GroupHolder {
        ImageView ivFreeFee;
        RelativeLayout rlFreeLayer;
        TextView tvShopName;
        TextView tvFreeIntro;
    }

    /**
     * Caches views for both kinds of child row, the product/gift part and the summary part, since
     * both live in the same inflated layout.
     */
    static class ChildHolder {
        RelativeLayout rlVoucher;
        RelativeLayout rlContaction;
        RelativeLayout rlDelivery;
        RelativeLayout rlMessage;
        RelativeLayout incLayer;
        RelativeLayout prodLayer;
        TextView tvVoucherIntro;
        TextView tvMessage;
        TextView tvDeliveryType;
        TextView tvDeliveryTime;
        TextView tvDeliveryFee;
        TextView tvContactNum;
        TextView tvBottomPlatformCouponName;
        TextView tvBottomShopCouponName;
        TextView tvBottomShopCouponFee;
        TextView tvBottomDeliveryCost;
        TextView tvBottomProdPrice;
        TextView tvBottomPackCost;
        TextView tvBottomPlatformCouponFee;
        TextView tvBottomVoucherName;
        TextView tvBottomVoucherFee;
        TextView tvTotalPrice;
        TextView tvProdName;
        TextView tvProdPrice;
        TextView tvProdNum;
        ImageView ivProd;
    }

}
