/*
 * Drives an expandable list of one shop's products: each group row is a product and each child is
 * a cart entry from that product's buyAttrList. A single-style product (see isNoStyle) gets no
 * children and has its cart controls on the group row; a multi-style product lists one child per
 * chosen attribute. Clicks change purchaseNum in memory, save it through the Dao (update, or
 * delete at zero), play the activity's purchase animation and record recent browsing. They then
 * call notifyDataSetChanged, which is overridden so the activity recomputes the price before the
 * list redraws. The context must be a ShopProductListActivity, since handlers cast it.
 */
package com.pelbevik.consumer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.consumer.R;
import com.pelbevik.consumer.activity.ShopProductListActivity;
import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.logic.CommonLogicUtils;
import com.pelbevik.consumer.logic.DBOperUtils;
import com.pelbevik.consumer.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 商品列表的适配器
 */
public class ProductListAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Each product's buyAttrList mirrors its cart rows in the database; the click handlers keep
     * the two in step.
     */
    private ArrayList<Product> list;

    private Shop shop;

    private Dao dao;

    private Drawable detailDrawable;

    public ProductListAdapter(Context context, ArrayList<Product> list, Shop shop) {
        this.context = context;
        this.list = list;
        this.shop = shop;
        // One Dao instance is shared by all the click handlers below.
        dao = Dao.create(context);
        //详情图标
        detailDrawable = context.getResources().getDrawable(R.drawable.icn_description_store);
        // ImageSpan draws by the drawable's bounds, so these must be set before the span is used.
        detailDrawable.setBounds(0, 0, detailDrawable.getMinimumWidth(), detailDrawable.getMinimumHeight());
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A single-style product shows its quantity on the group row, so it has no children.
        // Otherwise there is one child per cart entry.
        return isNoStyle(list.get(groupPosition).attrList) ? 0 : list.get(groupPosition).buyAttrList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null; rows are bound by position, not through these objects.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ad_product_list_group, null);
        }

        final TextView tv_product_name = ViewFindUtils.hold(convertView, R.id.tv_product_name);
        TextView tv_show_price = ViewFindUtils.hold(convertView, R.id.tv_show_price);
        TextView tv_origin_price = ViewFindUtils.hold(convertView, R.id.tv_origin_price);
        TextView tv_sale_num = ViewFindUtils.hold(convertView, R.id.tv_sale_num);
        final LinearLayout ll_plus_or_minus = ViewFindUtils.hold(convertView, R.id.ll_plus_or_minus);
        ImageView iv_plus = ViewFindUtils.hold(convertView, R.id.iv_plus);
        ImageView iv_minus = ViewFindUtils.hold(convertView, R.id.iv_minus);
        final TextView tv_num = ViewFindUtils.hold(convertView, R.id.tv_num);
        ImageView iv_add_to_shopping_cart = ViewFindUtils.hold(convertView, R.id.iv_add_to_shopping_cart);

        final Product product = list.get(groupPosition);
        final ArrayList<ProductAttr> attrList = product.attrList;
        final ArrayList<ProductAttr> dbAttrList = product.buyAttrList;

        final String productName = product.productName;

        //商品名称，尾部有详情时追加详情图标
        if (!TextUtils.isEmpty(product.getArticle())) {
            // Appends " #" and replaces the final "#" with the icon. Example: "Tea" becomes "Tea
            // #" with the span over index 4 to 5; lastIndexOf picks the appended "#" even if the
            // name contains one.
            ImageSpan iSpan = new ImageSpan(detailDrawable);
            String productNameStr = productName + " #";
            SpannableStringBuilder builder = new SpannableStringBuilder(productNameStr);
            builder.setSpan(iSpan, productNameStr.lastIndexOf("#"), productNameStr.lastIndexOf("#") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_product_name.setText(builder);
        } else {
            tv_product_name.setText(productName);
        }

        //价格显示
        CommonLogicUtils.setPrice(product, tv_show_price, tv_origin_price);
        //销量
        tv_sale_num.setText("月销" + product.sales + "份");


        // Three row states: single-style in cart shows +/-, single-style not in cart shows the add
        // button, and multi-style always shows the add button.
        if (isNoStyle(attrList)) {
            //当前商品非多样式
            if (dbAttrList.size() == 1) {
                //当前商品只有一个条目在购物车，显示+,-按钮
                ll_plus_or_minus.setVisibility(View.VISIBLE);
                iv_add_to_shopping_cart.setVisibility(View.GONE);
                // Concatenating with "" passes a String, so setText does not treat a numeric count
                // as a resource id.
                tv_num.setText(dbAttrList.get(0).purchaseNum + "");
            } else {
                //购物车中商品个数为0,显示往购物车中添加按钮
                ll_plus_or_minus.setVisibility(View.GONE);
                iv_add_to_shopping_cart.setVisibility(View.VISIBLE);
            }
        } else {
            //当前商品为多样式，不显示+，＝按钮
            ll_plus_or_minus.setVisibility(View.GONE);
            iv_add_to_shopping_cart.setVisibility(View.VISIBLE);
        }

        // Listeners are reset on every bind and close over this row's product, so a recycled view
        // acts on its current product.
        iv_add_to_shopping_cart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ProductAttr> attrList = product.attrList;
                if (isNoStyle(attrList)) {
                    ProductAttr productAttr = attrList.get(0);
                    //将当前商品保存到购物车
                    DBOperUtils.ProductSave.add(context, shop, product, productAttr);
                    ((ShopProductListActivity) context).showPurchaseAnim(v);

                    // Saving must come first; the stored row is then read back by productAttrId so
                    // buyAttrList holds the database copy.
                    ProductAttr dbAttr = dao.queryOne(ProductAttr.class, new String[]{"productAttrId"}, new String[]{productAttr.productAttrId + ""});
                    // This raises the cart list to size 1, so the next bind shows the +/- controls
                    // instead of the add button.
                    product.buyAttrList.add(dbAttr);
                    //该商品添加到最近浏览
                    DBOperUtils.RecentBrowsing.add(context, product);
                    // Goes through the override below, so the activity's total is recalculated
                    // before the rows redraw.
                    notifyDataSetChanged();
                } else {
                    //显示属性选择的dialog
                    ((ShopProductListActivity) context).showProductAttrSelectDialog(product);
                }
            }
        });

        //增加按钮的功能
        iv_plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ProductAttr> attrList = product.buyAttrList;
                // Only acts for the single-entry case that the group row's +/- controls represent.
                if (null != attrList && attrList.size() == 1) {
                    ProductAttr productAttr = attrList.get(0);
                    //更新商品的购买数量
                    productAttr.purchaseNum++;
                    //保存该商品的购买数量
                    dao.update(productAttr, new String[]{"productId", "productAttrId"}, new String[]{productAttr.productId + "", productAttr.productAttrId + ""});
                    //显示动画
                    ((ShopProductListActivity) context).showPurchaseAnim(v);
                    //该商品添加到最近浏览
                    DBOperUtils.RecentBrowsing.add(context, product);
                    //更新数据
                    notifyDataSetChanged();
                }
            }
        });

        //减少按钮的功能
        iv_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ProductAttr> attrList = product.buyAttrList;
                if (null != attrList && attrList.size() == 1) {
                    ProductAttr productAttr = attrList.get(0);
                    //更新商品的购买数量
                    productAttr.purchaseNum--;
                    // Example: a count of 1 drops to 0. The row is deleted and the entry removed,
                    // which empties buyAttrList so the add button returns.
                    if (productAttr.purchaseNum == 0) {
                        //在数据库中清除当前商品属性
                        dao.delete(ProductAttr.class, new String[]{"productId", "productAttrId"}, new String[]{productAttr.productId + "", productAttr.productAttrId + ""});
                        product.buyAttrList.remove(0);
                        //重新获取数据
                        notifyDataSetChanged();
                    } else {
                        //保存该商品的购买数量
                        dao.update(productAttr, new String[]{"productId", "productAttrId"}, new String[]{productAttr.productId + "", productAttr.productAttrId + ""});
                        //更新数据
                        notifyDataSetChanged();
                    }
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ad_product_list_child, null);
        }
        TextView tv_product_attr = ViewFindUtils.hold(convertView, R.id.tv_product_attr);
        ImageView iv_plus = ViewFindUtils.hold(convertView, R.id.iv_plus);
        ImageView iv_minus = ViewFindUtils.hold(convertView, R.id.iv_minus);
        final TextView tv_num = ViewFindUtils.hold(convertView, R.id.tv_num);

        final Product product = list.get(groupPosition);
        // childPosition indexes buyAttrList, which matches the count that getChildrenCount
        // reports.
        final ProductAttr productAttr = product.buyAttrList.get(childPosition);

        //商品属性
        StringBuffer sb = new StringBuffer();

        // Example: spec "Large" and flavor "Spicy" build "Large/Spicy/", which is cut at the last
        // "/" to "Large/Spicy". With only spec the result is "Large"; with neither it is "".
        if (!TextUtils.isEmpty(productAttr.spec)) {
            sb.append(productAttr.spec).append("/");
        }
        if (!TextUtils.isEmpty(productAttr.flavor)) {
            sb.append(productAttr.flavor).append("/");
        }

        String productDesc = sb.toString();

        if (!TextUtils.isEmpty(sb)) {
            productDesc = productDesc.substring(0, sb.lastIndexOf("/"));
        }

        //商品属性
        tv_product_attr.setText(productDesc);

        //商品数量
        tv_num.setText(productAttr.purchaseNum + "");

        //增加按钮的功能
        iv_plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新商品的购买数量
                productAttr.purchaseNum++;
                // The count is shown at once, before the Dao write and the full refresh.
                tv_num.setText("" + productAttr.purchaseNum);
                //保存该商品的购买数量
                dao.update(productAttr, new String[]{"productId", "productAttrId"}, new String[]{productAttr.productId + "", productAttr.productAttrId + ""});
                ((ShopProductListActivity) context).showPurchaseAnim(v);
                //该商品添加到最近浏览
                DBOperUtils.RecentBrowsing.add(context, product);

                notifyDataSetChanged();
            }
        });

        //减少按钮的功能
        iv_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新商品的购买数量
                productAttr.purchaseNum--;

                if (productAttr.purchaseNum == 0) {
                    //在数据库中清除当前商品属性
                    dao.delete(ProductAttr.class, new String[]{"productId", "productAttrId"}, new String[]{productAttr.productId + "", productAttr.productAttrId + ""});
                    // Removes by the childPosition captured at bind time. The refresh that follows
                    // rebinds the children with fresh positions.
                    product.buyAttrList.remove(childPosition);
                    //重新获取数据
                    notifyDataSetChanged();
                } else {
                    tv_num.setText("" + productAttr.purchaseNum);
                    //保存该商品的购买数量
                    dao.update(productAttr, new String[]{"productId", "productAttrId"}, new String[]{productAttr.productId + "", productAttr.productAttrId + ""});
                    //更新数据
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        ((ShopProductListActivity) context).calcPrice();
        super.notifyDataSetChanged();
    }

    /**
     * 判断商品是否只有一个属性且没有样式
     *
     * @param attrList 商品属性
     * @return 是否无样式
     */
    private boolean isNoStyle(final ArrayList<ProductAttr> attrList) {
        // Only exactly one attribute with both dictOne and dictTwo null counts as no style. An
        // empty list returns false and is treated as multi-style.
        return attrList.size() == 1 && null == attrList.get(0).dictOne && null == attrList.get(0).dictTwo;
    }
}
