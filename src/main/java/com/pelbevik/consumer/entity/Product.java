/*
 * A product record carrying catalogue data, its attributes and the buyer's chosen attributes. Only
 * the four fields marked Ignore are left out by FieldUtils.isIgnore; the other fields, including
 * the String ones, are neither static nor annotated, so that check keeps them. shopId is a String
 * although productId is a long.
 */
package com.pelbevik.consumer.entity;

import com.pelbevik.consumer.db.annotation.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品. 也存入本地数据库(Product表), 非基本类型的属性都不建字段
 */
public class Product implements Serializable {
	/**
	 * 商品ID
	 */
	public long productId;
	/**
	 * 商品名称
	 */
	public String productName;
	/**
	 * 商品图片地址
	 */
	public String imageUrl;
	/**
	 * 价格区间
	 */
	public String priceRange;
	/**
	 * 月销量
	 */
	public int sales;
	/**
	 * 评分
	 */
	public float score;
	/**
	 * 收藏次数
	 */
	public int collectedNum;
	/**
	 * 商品描述
	 */
	public String productDesc;
	/**
	 * 图文详情
	 */
	public String article;
	/**
	 * 商铺Id
	 */
	public String shopId;

	/**
	 * 所属店铺
	 */
	@Ignore
	public Shop shop;
	/**
	 * 商品的所有属性
	 */
	@Ignore
	public ArrayList<ProductAttr> attrList;
	/**
	 * 用户选择购买的属性
	 */
	@Ignore
	public ArrayList<ProductAttr> buyAttrList = new ArrayList<ProductAttr>();
	/**
	 * 降价属性
	 */
	@Ignore
	public PriceDownAttr priceDownAttr;

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public int getSales() {
		return sales;
	}

	public int getCollectedNum() {
		return collectedNum;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getShopId() {
		return shopId;
	}

	/**
	 * Returns null until a caller assigns the public shop field.
	 */
	public Shop getShop() {
		return shop;
	}

	/**
	 * May return null, since attrList has no initial value, whereas buyAttrList starts as an empty
	 * list.
	 */
	public ArrayList<ProductAttr> getAttrList() {
		return attrList;
	}

	/**
	 * Null when nothing has set priceDownAttr, so callers must check before reading it.
	 */
	public PriceDownAttr getPriceDownAttr() {
		return priceDownAttr;
	}
}
