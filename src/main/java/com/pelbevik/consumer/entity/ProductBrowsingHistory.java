package com.pelbevik.consumer.entity;

import java.io.Serializable;

/**
 * 商品浏览历史
 * 
 * @className ProductBrowsingHistory
 */
public class ProductBrowsingHistory implements Serializable {

	/** 产品名称 **/
	public String productName;
	/** 产品编码 **/
	public String productCode;
	/** 产品描述 **/
	public String productDesc;
	/** 产品图片地址 **/
	public String imageUrl;
	/** 浏览记录时间 **/
	public long recordTime;
	/** 最小价格 **/
	public float priceDown;
	/** 价格区间**/
	public String priceRange;//价格区间
	/** 销售量**/
	public String sales;//销售量
	/**收藏量**/
	public String collectedNum;//收藏量
	/**商品文章**/
	public String article;
	/** 产品ID **/
	public String productId;
	/** 店铺ID **/
	public String shopId;
	/** 店铺商品分类ID **/
	public String shopProdTypeId;
	//店铺坐标 
	public double  shopPointX;
	/**
	 * This pairs with shopPointX. Both are 0.0 when never set.
	 */
	public double  shopPointY;
}
