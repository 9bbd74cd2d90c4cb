/*
 * Serializable record of one shop for the consumer side: identity, location, opening hours,
 * ratings and sales, delivery terms, promotion text and several int status flags. Every field is
 * public and also has a plain getter and setter, so a direct field write and a setter call change
 * the same state, and neither checks the value. The class declares no constructor, so the
 * initializers below are the whole starting state and all other fields start at zero or null.
 * Flags are ints, not booleans, so any int can be stored; TerminalOrder holds one Shop beside its
 * cart products.
 */
package com.pelbevik.consumer.entity;

import com.pelbevik.consumer.db.annotation.Ignore;
import com.pelbevik.consumer.jsonbean.ActivityList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization writes every non-transient field, including the nested list and activity
 * object, so their contents must be serializable too or writeObject throws
 * NotSerializableException.
 */
public class Shop implements Serializable {
	/**
	 * marketCircleId and merchantId are long but shopId is int, and TerminalOrder and
	 * TerminalProduct also keep shopId as int, so an id from a long source must fit in 32 bits.
	 */
	public long marketCircleId;
	public int shopId;
	public String shopName;
	public int shopStatus;
	public float avgAppPoint;
	public float avgCost;
	public float avgSales;
	public int mainBusiness;
	public String logo;
	public long merchantId;
	/**
	 * Both business-time strings are stored as given; nothing in this class parses them or keeps
	 * them consistent with each other.
	 */
	public String busiTime;
	public String busiTimeBin;
	public String busiArea;
	public String remark;
	public String shortMsg;
	public double pointX;
	public double pointY;
	public String shopTel;
	public String address;
	public String shopAnounce; // 商家公告
	public int isAnounceShow; // 商家公告显示标志，1--显示，0--不显示
	/**
	 * A double here but a String in ShopDetail, so copying needs formatting, e.g.
	 * String.valueOf(1.5) gives "1.5".
	 */
	public double distance;
	public float deliveryFee;
	public int deliveryTime;
	public int preparedTime;
	/**
	 * Starts at 0.0f, so an unset shop reads as 0; ShopDetail keeps this amount as a String and
	 * TerminalDeliveryMethod as the float beginMoney.
	 */
	public float deliveryBeginMoney = 0.0f; // 起送金额
	public long deliveryMethodId;
	public int deliveryMethodType;
	/**
	 * A double, while TerminalDeliveryMethod holds its maximum distance as a float, so copying it
	 * there needs a cast that keeps only about seven significant digits.
	 */
	public double deliveryMaxDistance;
	public int hasPromotion;
	public String deliveryPhone;
	@Ignore
	public ArrayList<DeliveryMethord> deliveryMethods;
	@Ignore
	public ActivityList activityList;
	public String promotionInfo; // 商家促销信息, eg.已减20,已经！
	public int promotionMark; // 0--无促销信息，1--覆盖
	public String promotionTitle; // 商家覆盖信息：eg.最高返30
	public int shopType; // 商家类型：商超/餐饮
	/**
	 * isCollected starts at 0 while isSelected and isOutOfSize start at 1, so code that tests
	 * these for 1 sees a new shop as selected and flagged until a setter changes them.
	 */
	public int isCollected = 0;
	public int isSelected = 1;
	public int isOutOfSize = 1; // 标记购物车中店铺下的商品数量是否超过了限制数量

	public int isInBusiness = 0; // 店铺是否营业，0--不营业，1--营业
	public int salesInWeek; // 周销量
	/**
	 * Test a single bit with a mask: with flag = 5 (binary 101), flag & 1 is 1 and flag & 2 is 0.
	 */
	public int flag; // 店铺标志位，对应二进制，具体含义定义按顺序，eg:第一位1--是，0--否支持红包
	
	// 免运费规则
	public float freePost = 0.0f;
	public float cutPost = 6.0f;
	
	public int getHasPromotion() {
		return hasPromotion;
	}

	public void setHasPromotion(int hasPromotion) {
		this.hasPromotion = hasPromotion;
	}

	public ActivityList getActivityList() {
		return activityList;
	}

	public void setActivityList(ActivityList activityList) {
		this.activityList = activityList;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public int getIsOutOfSize() {
		return isOutOfSize;
	}

	public void setIsOutOfSize(int isOutOfSize) {
		this.isOutOfSize = isOutOfSize;
	}

	/**
	 * Returns the stored list itself, null until set, so a caller that adds or removes entries
	 * changes this shop's list.
	 */
	public ArrayList<DeliveryMethord> getDeliveryMethods() {
		return deliveryMethods;
	}

	/**
	 * Keeps the caller's list reference without copying it, so later changes to that list show up
	 * here.
	 */
	public void setDeliveryMethods(ArrayList<DeliveryMethord> deliveryMethods) {
		this.deliveryMethods = deliveryMethods;
	}

	public String getPromotionInfo() {
		return promotionInfo;
	}

	public void setPromotionInfo(String promotionInfo) {
		this.promotionInfo = promotionInfo;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public int getShopStatus() {
		return shopStatus;
	}

	public void setShopStatus(int shopStatus) {
		this.shopStatus = shopStatus;
	}

	public int getMainBusiness() {
		return mainBusiness;
	}

	public void setMainBusiness(int mainBusiness) {
		this.mainBusiness = mainBusiness;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(long merchantId) {
		this.merchantId = merchantId;
	}

	public String getBusiTime() {
		return busiTime;
	}

	public void setBusiTime(String busiTime) {
		this.busiTime = busiTime;
	}

	public String getBusiTimeBin() {
		return busiTimeBin;
	}

	public void setBusiTimeBin(String busiTimeBin) {
		this.busiTimeBin = busiTimeBin;
	}

	public String getBusiArea() {
		return busiArea;
	}

	public void setBusiArea(String busiArea) {
		this.busiArea = busiArea;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getShortMsg() {
		return shortMsg;
	}

	public void setShortMsg(String shortMsg) {
		this.shortMsg = shortMsg;
	}

	public double getPointX() {
		return pointX;
	}

	public void setPointX(double pointX) {
		this.pointX = pointX;
	}

	public double getPointY() {
		return pointY;
	}

	public void setPointY(double pointY) {
		this.pointY = pointY;
	}

	public String getShopTel() {
		return shopTel;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getAvgCost() {
		return avgCost;
	}

	public void setAvgCost(float avgCost) {
		this.avgCost = avgCost;
	}

	public long getMarketCircleId() {
		return marketCircleId;
	}

	public void setMarketCircleId(long marketCircleId) {
		this.marketCircleId = marketCircleId;
	}

	public float getAvgAppPoint() {
		return avgAppPoint;
	}

	public void setAvgAppPoint(float avgAppPoint) {
		this.avgAppPoint = avgAppPoint;
	}

	public int getPromotionMark() {
		return promotionMark;
	}

	public void setPromotionMark(int promotionMark) {
		this.promotionMark = promotionMark;
	}

	public String getPromotionTitle() {
		return promotionTitle;
	}

	public void setPromotionTitle(String promotionTitle) {
		this.promotionTitle = promotionTitle;
	}

	public String getShopAnounce() {
		return shopAnounce;
	}

	public void setShopAnounce(String shopAnounce) {
		this.shopAnounce = shopAnounce;
	}

	public int getIsAnounceShow() {
		return isAnounceShow;
	}

	public void setIsAnounceShow(int isAnounceShow) {
		this.isAnounceShow = isAnounceShow;
	}

	public int getShopType() {
		return shopType;
	}

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(int isCollected) {
		this.isCollected = isCollected;
	}

	public int getIsInBusiness() {
		return isInBusiness;
	}

	public void setIsInBusiness(int isInBusiness) {
		this.isInBusiness = isInBusiness;
	}

	public float getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(float deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public int getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(int deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public int getDeliveryMethodType() {
		return deliveryMethodType;
	}

	public void setDeliveryMethodType(int deliveryMethodType) {
		this.deliveryMethodType = deliveryMethodType;
	}

	public float getDeliveryBeginMoney() {
		return deliveryBeginMoney;
	}

	public void setDeliveryBeginMoney(float deliveryBeginMoney) {
		this.deliveryBeginMoney = deliveryBeginMoney;
	}

	public double getDeliveryMaxDistance() {
		return deliveryMaxDistance;
	}

	public void setDeliveryMaxDistance(double deliveryMaxDistance) {
		this.deliveryMaxDistance = deliveryMaxDistance;
	}

	public long getDeliveryMethodId() {
		return deliveryMethodId;
	}

	public void setDeliveryMethodId(long deliveryMethodId) {
		this.deliveryMethodId = deliveryMethodId;
	}

	public int getPreparedTime() {
		return preparedTime;
	}

	public void setPreparedTime(int preparedTime) {
		this.preparedTime = preparedTime;
	}

	public float getAvgSales() {
		return avgSales;
	}

	public void setAvgSales(float avgSales) {
		this.avgSales = avgSales;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Replaces every bit at once; to set one bit and keep the others, combine with the current
	 * value, e.g. setFlag(getFlag() | 2) turns 5 into 7.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getSalesInWeek() {
		return salesInWeek;
	}

	public void setSalesInWeek(int salesInWeek) {
		this.salesInWeek = salesInWeek;
	}

	public float getFreePost() {
		return freePost;
	}

	public void setFreePost(float freePost) {
		this.freePost = freePost;
	}

	public float getCutPost() {
		return cutPost;
	}

	public void setCutPost(float cutPost) {
		this.cutPost = cutPost;
	}

	public String getDeliveryPhone() {
		return deliveryPhone;
	}

	public void setDeliveryPhone(String deliveryPhone) {
		this.deliveryPhone = deliveryPhone;
	}

}
