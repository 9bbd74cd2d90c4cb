/*
 * Serializable cart line for one product: identity, name, description, image, the flavour and
 * style options, current and original price, per-unit pack cost, quantity and a selection flag.
 * TerminalOrder multiplies price and packCost by num for each product whose isSelected is 1;
 * originPrice is not used in those totals.
 */
package com.pelbevik.consumer.entity;

import java.io.Serializable;

public class TerminalProduct implements Serializable {
	private String productDesc;
	/**
	 * Starts at 1, so a new product counts in TerminalOrder's totals until setIsSelected stores
	 * another value.
	 */
	private int isSelected = 1;
	private float originPrice;
	private int shopId;
	/**
	 * A String here, while TerminalOrder keeps productId as a long, so matching the two needs a
	 * parse or a format.
	 */
	private String productId;
	private String productName;
	private float price;
	private String productAttrId;
	private String flaver; // 版本口味
	private String style; // 版本类型
	private String imageUrl;
	private float packCost;
	private int num;

	public TerminalProduct() {
		super();
	}

	/**
	 * Copies all thirteen fields from the given product, so changing num or isSelected on the copy
	 * leaves the source untouched. The String fields share references, and Strings cannot be
	 * changed. A null argument throws NullPointerException on the first getter call.
	 */
	public TerminalProduct(TerminalProduct product) {
		super();
		this.price = product.getPrice();
		this.originPrice = product.getOriginPrice();
		this.flaver = product.getFlaver();
		this.style = product.getStyle();
		this.num = product.getNum();
		this.isSelected = product.getIsSelected();
		this.productDesc = product.getProductDesc();
		this.imageUrl = product.getImageUrl();
		this.packCost = product.getPackCost();
		this.shopId = product.getShopId();
		this.productId = product.getProductId();
		this.productAttrId = product.getProductAttrId();
		this.productName = product.getProductName();
	}

	public float getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(float originPrice) {
		this.originPrice = originPrice;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getProductAttrId() {
		return productAttrId;
	}

	public void setProductAttrId(String productAttrId) {
		this.productAttrId = productAttrId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getFlaver() {
		return flaver;
	}

	public void setFlaver(String flaver) {
		this.flaver = flaver;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public float getPackCost() {
		return packCost;
	}

	public void setPackCost(float packCost) {
		this.packCost = packCost;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
