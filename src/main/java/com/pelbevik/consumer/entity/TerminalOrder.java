/*
 * Serializable cart group for one shop: the Shop, its chosen TerminalDeliveryMethod, order
 * reference data, coupon, gifts and the TerminalProduct list. Most members are plain accessors.
 * The two total getters, though, recompute their field from products on every call, counting only
 * products whose isSelected is 1, so a value given to setTotalProdPrice or setTotalPackCost lasts
 * only until the next get. Both getters need products to be set first, since iterating a null list
 * throws NullPointerException.
 */
package com.pelbevik.consumer.entity;

import com.pelbevik.consumer.jsonbean.ActivityList;
import com.pelbevik.consumer.jsonbean.Gift;

import java.io.Serializable;
import java.util.ArrayList;

public class TerminalOrder implements Serializable {
	private int shopId;
	private TerminalDeliveryMethod deliveryMethod;
	private TerminalOrderReferences orderReferInfo;
	private long productId;
	private String productAttrid;
	private String userPhone;
	private int selected;
	private int inside;
	private float totalProdPrice;
	private float totalPackCost;
	private int number; // 该商家购物车里面 的商品数量
	private ActivityList coupon;
	private ArrayList<TerminalProduct> products; // 客户购物车订单的商品详情,同一店铺
	private Shop shop;
	private ArrayList<Gift> giftList;

	public ArrayList<Gift> getGiftList() {
		return giftList;
	}

	public void setGiftList(ArrayList<Gift> giftList) {
		this.giftList = giftList;
	}

	public ActivityList getCoupon() {
		return coupon;
	}

	public void setCoupon(ActivityList coupon) {
		this.coupon = coupon;
	}

	public String getUserPhone() {
		return userPhone;
	}
	public int getInside() {
		return inside;
	}

	public void setInside(int inside) {
		this.inside = inside;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getProductAttrid() {
		return productAttrid;
	}

	public void setProductAttrid(String productAttrid) {
		this.productAttrid = productAttrid;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public ArrayList<TerminalProduct> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<TerminalProduct> products) {
		this.products = products;
	}

	public Shop getShop() {
		return shop;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

	public TerminalDeliveryMethod getDeliveryMethod() {
		return deliveryMethod;
	}

	public void setDeliveryMethod(TerminalDeliveryMethod deliveryMethod) {
		this.deliveryMethod = deliveryMethod;
	}

	public TerminalOrderReferences getOrderReferInfo() {
		return orderReferInfo;
	}

	public void setOrderReferInfo(TerminalOrderReferences orderReferInfo) {
		this.orderReferInfo = orderReferInfo;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}
	
	/**
	 * Resets the field, then adds price times num for each selected product; e.g. 12.5 x 2
	 * selected plus 3.0 x 4 unselected gives 25.0, and an empty list gives 0. The running sum is a
	 * float, so it carries float rounding of about seven significant digits.
	 */
	public float getTotalProdPrice() {
		totalProdPrice = 0;
		for (TerminalProduct product : products) {
			if (product.getIsSelected() == 1) {
				totalProdPrice += product.getPrice() * product.getNum();
			}
		}
		return totalProdPrice;
	}

	public void setTotalProdPrice(float totalProdPrice) {
		this.totalProdPrice = totalProdPrice;
	}

	/**
	 * Same pass as getTotalProdPrice but with the per-unit packCost; e.g. packCost 1.0 with num 2
	 * and 0.5 with num 3, both selected, gives 3.5.
	 */
	public float getTotalPackCost() {
		totalPackCost = 0;
		for (TerminalProduct product : products) {
			if (product.getIsSelected() == 1) {
				totalPackCost += product.getPackCost() * product.getNum();
			}
		}
		return totalPackCost;
	}

	public void setTotalPackCost(float totalPackCost) {
		this.totalPackCost = totalPackCost;
	}

}
