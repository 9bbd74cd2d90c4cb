/*
 * Carries one order as a Serializable bean: identifiers, delivery and receiver details, many money
 * amounts, payment state, remarks and timestamps. Each field is reached only through a matching
 * getter and setter, with no checks, conversions or derived values. An order holds child orders of
 * the same type in sonOrderList and its lines in orderItemList, so one bean can be the root of a
 * tree. Most fields start null. The exceptions are the primitive float amounts, which start at 0,
 * and the few fields given initial values.
 */
package com.pelbevik.consumer.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * If the bean is written with Java serialization, the nested lists are written with it, so every
 * element they hold must also be serializable or writing fails.
 */
public class OrderBean implements Serializable {

	/**
	 * Boxed Long, so an unset id reads as null rather than 0, and code that unboxes it must check
	 * for null first.
	 */
	private Long orderId;

	private Long userId;

	private String orderCode;
	
	private Integer orderSource;//订单来源
	
	private Integer orderBookingType;//预约类型
	
	/**
	 * Unlike cutPost and deliveryTime below, it has no initial value, so a new bean reads null
	 * here, which is the not-free case in the note beside it.
	 */
	private Integer freePost; //免费配送金额 ||null 不免费
	
	/**
	 * The initializer sets 6 whenever the object is built through its constructor, so the null "no
	 * reduction" case arises only when setCutPost(null) is called.
	 */
	private Integer cutPost = 6; //减免配送费 ||null 不减免
	
	/**
	 * For example, new OrderBean().getDeliveryTime() returns 60 until setDeliveryTime is called,
	 * and a null from it marks the no-choice case in the note.
	 */
	private Integer deliveryTime = 60; //配送时间 分钟 默认 60 ||null 不提供选择时间配送
	
	private String  deliveryPhone;//配送员电话
	
	private Integer integral;//积分
	
	private Integer serviceType;//平台运营类型

	private Integer consumerCount;

	private Float lossAmount;

	/**
	 * Each date is a String paired with an Integer period field. Nothing here parses or checks
	 * either one, so their format and range are whatever the code filling the bean provides.
	 */
	private String expectedReceiveDate;

	private Integer expectedReceiveTimePeriod;

	private String beginReceiveDate;

	private Integer beginReceiveTimePeriod;

	private String beginDeliveryDate;

	private Integer beginDeliveryTimePeriod;

	/**
	 * Its getter and setter come straight after the field, ahead of the remaining fields, while
	 * all other accessors follow the full field list.
	 */
	private Integer isAppraised;

	public Integer getIsAppraised() {
		return isAppraised;
	}

	/**
	 * Stores the value as given, including null. No other field is updated with it.
	 */
	public void setIsAppraised(Integer isAppraised) {
		this.isAppraised = isAppraised;
	}

	private Long csOrderId;
	private Long voucherId;// 消费券id
	private Integer exchangeType; // 积分兑换券的积分(使用积分兑换用)

	/**
	 * Plain Integer code with no constants or checks declared here, so the valid values are set by
	 * the code that fills and reads the bean.
	 */
	private Integer orderStatus;

	private Integer deliveryMethod;


	private String goodReceiver; //收货人姓名

	private String receiverMobile; //收货人手机号

	private String receiverPhone; //收货人电话

	private String receiverAddress;
	/**
	 * Money amounts mix types. The Float ones read null when unset, while shopCoupon,
	 * platformCoupon, orderCutAmount, orderActualFee and orderShopDeliveryFee are primitive float
	 * and read 0.0, so for those an unset amount cannot be told apart from zero.
	 */
	private Float goodAmount;
	private Float hotFee;
	/**
	 * Primitive: passing a null Float to setShopCoupon or setPlatformCoupon throws
	 * NullPointerException on unboxing before the setter runs.
	 */
	private float shopCoupon;
	private float platformCoupon;
	private float orderCutAmount;

	private float orderActualFee;
	
	private float orderShopDeliveryFee;


	private Float orderWeight;
	private Float coverCharge;
	private Float orderDeliveryCost;
	private Float orderPerferentialAmount;
	/**
	 * No method relates the amount fields. orderAmount is not computed from goodAmount,
	 * orderDeliveryCost or the coupons, so each amount must be set on its own and kept consistent
	 * by the caller.
	 */
	private Float orderAmount;

	/**
	 * Stored exactly as set; nothing here derives it from orderAmount, orderPaymentUsedAccount,
	 * orderPaymentVoucher or onlinePayAmount.
	 */
	private Float shouldPay; // 应该支付的
	private Float orderPaymentUsedAccount;
	private Float orderPaymentVoucher;
	private Float onlinePayAmount;
	/**
	 * Boxed Integer, so it reads null rather than 0 when unset.
	 */
	private Integer orderCount;

	/**
	 * Kept as a String and never parsed here, like every other time field in this bean.
	 */
	private String createTime;
	/**
	 * Same type as the parent, so every child carries the full field set. It is null until set, so
	 * callers must check before iterating.
	 */
	private List<OrderBean> sonOrderList;
	/**
	 * Null until set; the getter hands back the stored list itself, so changes made through it are
	 * seen by this bean.
	 */
	private List<OrderItemBean> orderItemList;
	// 其他
	private Double receiveLng;
	/**
	 * Coordinates are boxed Doubles and read null until set; nothing here checks their range.
	 */
	private Double receiveLat;

	private Integer shopId;
	private String shopName;
	private String shopImg;
	/**
	 * A Double with no unit fixed in this class; it reads null when unset.
	 */
	private Double distance;

	/** 用户备注 */
	private String userRemark;
	/** CS备注 */
	private String csRemark;
	/** 商家备注 */
	private String shopRemark;

	/** 价格更改 */
	private Integer priceShiftNotifyAmount;
	/**
	 * Unlike most money fields, both price-shift amounts are Integer, so fractional values cannot
	 * be stored in them.
	 */
	private Integer priceShiftCancelAmount;


	/** 查询订单 操作 */
	private String orderCancelReason;
	private String orderRefuseAcceptReason;
	private String orderArrivedTime;// 订单接收时间
	private String orderCanceledTime;// 订单取消时间
	private String orderShippingTime; // 物流配送时间
	
	
	

	/**
	 * These three times are Strings with no ordering enforced between them or against
	 * orderArrivedTime and orderConfirmTime.
	 */
	private String csExpectOperateTime;// 商户预计送达时间
	private String orderConfirmTime;// 用户确认收货时间
	private String orderEstimatedArrivedTime;// 商户最终操作预计送达时间

	private String orderPaymentCode;// 交易码
	private Integer onlinePayMethod;// 线上支付方式
	private Integer onlinePayStatus;// 线上支付状态
	private Integer orderPaymentStatus;// 订单付款状态
	private Integer orderPaymentMethod;// 订单付款方式
	private String orderPaymentVerifyTime;// 付款验证时间

	/**
	 * The three ext flags start at 0 rather than null, so their getters on a freshly built bean
	 * return 0 while the other Integer getters return null.
	 */
	private Integer extCanChangePayMethod = 0;
	private Integer extCancelOrder = 0;
	private Integer extCanOnlinepay = 0;
	
	private String voucherType;
	
	private String voucherSource;
	
	/**
	 * A Float, whereas integral above is an Integer, so the two point values are not kept in the
	 * same type.
	 */
	private Float orderPaymentIntegral;
	
	private String onlinePayMethodLogo;
	
	private String onlinePayMethodName;

	/**
	 * Returns a primitive float, so an unset amount comes back as 0.0f rather than null.
	 */
	public float getOrderCutAmount() {
		return orderCutAmount;
	}

	public void setOrderCutAmount(float orderCutAmount) {
		this.orderCutAmount = orderCutAmount;
	}

	public float getOrderActualFee() {
		return orderActualFee;
	}

	public void setOrderActualFee(float orderActualFee) {
		this.orderActualFee = orderActualFee;
	}

	public float getOrderShopDeliveryFee() {
		return orderShopDeliveryFee;
	}

	public void setOrderShopDeliveryFee(float orderShopDeliveryFee) {
		this.orderShopDeliveryFee = orderShopDeliveryFee;
	}

	/**
	 * Returns the stored reference without copying, so adding to or removing from the list changes
	 * this order's children directly.
	 */
	public List<OrderBean> getSonOrderList() {
		return sonOrderList;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show up in
	 * this bean.
	 */
	public void setSonOrderList(List<OrderBean> sonOrderList) {
		this.sonOrderList = sonOrderList;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * May return null, and unboxing it straight into a float throws NullPointerException.
	 */
	public Float getShouldPay() {
		return shouldPay;
	}

	public void setShouldPay(Float shouldPay) {
		this.shouldPay = shouldPay;
	}

	/**
	 * Returns null for a bean whose id was never set.
	 */
	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public List<OrderItemBean> getOrderItemList() {
		return orderItemList;
	}

	/**
	 * Stores the reference as given, including null or an empty list; nothing checks the items.
	 */
	public void setOrderItemList(List<OrderItemBean> orderItemList) {
		this.orderItemList = orderItemList;
	}

	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}


	public Float getGoodAmount() {
		return goodAmount;
	}

	public void setGoodAmount(Float goodAmount) {
		this.goodAmount = goodAmount;
	}


	public Float getHotFee() {
		return hotFee;
	}

	public void setHotFee(Float hotFee) {
		this.hotFee = hotFee;
	}

	public Float getCoverCharge() {
		return coverCharge;
	}

	public void setCoverCharge(Float coverCharge) {
		this.coverCharge = coverCharge;
	}

	public Float getOrderDeliveryCost() {
		return orderDeliveryCost;
	}

	public void setOrderDeliveryCost(Float orderDeliveryCost) {
		this.orderDeliveryCost = orderDeliveryCost;
	}

	public Float getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public Float getOrderPaymentUsedAccount() {
		return orderPaymentUsedAccount;
	}

	public void setOrderPaymentUsedAccount(Float orderPaymentUsedAccount) {
		this.orderPaymentUsedAccount = orderPaymentUsedAccount;
	}

	public Float getOrderPaymentVoucher() {
		return orderPaymentVoucher;
	}

	public void setOrderPaymentVoucher(Float orderPaymentVoucher) {
		this.orderPaymentVoucher = orderPaymentVoucher;
	}

	public Float getOnlinePayAmount() {
		return onlinePayAmount;
	}

	public void setOnlinePayAmount(Float onlinePayAmount) {
		this.onlinePayAmount = onlinePayAmount;
	}

	public Double getReceiveLng() {
		return receiveLng;
	}

	public void setReceiveLng(Double receiveLng) {
		this.receiveLng = receiveLng;
	}

	public Double getReceiveLat() {
		return receiveLat;
	}

	public void setReceiveLat(Double receiveLat) {
		this.receiveLat = receiveLat;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}

 
	public String getGoodReceiver() {
		return goodReceiver;
	}

	public void setGoodReceiver(String goodReceiver) {
		this.goodReceiver = goodReceiver;
	}

	public Integer getOnlinePayMethod() {
		return onlinePayMethod;
	}

	public void setOnlinePayMethod(Integer onlinePayMethod) {
		this.onlinePayMethod = onlinePayMethod;
	}

	public Integer getOnlinePayStatus() {
		return onlinePayStatus;
	}

	public void setOnlinePayStatus(Integer onlinePayStatus) {
		this.onlinePayStatus = onlinePayStatus;
	}

	public Integer getOrderPaymentStatus() {
		return orderPaymentStatus;
	}

	public void setOrderPaymentStatus(Integer orderPaymentStatus) {
		this.orderPaymentStatus = orderPaymentStatus;
	}

	public Integer getOrderPaymentMethod() {
		return orderPaymentMethod;
	}

	public void setOrderPaymentMethod(Integer orderPaymentMethod) {
		this.orderPaymentMethod = orderPaymentMethod;
	}

	public String getOrderPaymentCode() {
		return orderPaymentCode;
	}

	public void setOrderPaymentCode(String orderPaymentCode) {
		this.orderPaymentCode = orderPaymentCode;
	}

	public Float getOrderPaymentIntegral() {
		return orderPaymentIntegral;
	}

	public void setOrderPaymentIntegral(Float orderPaymentIntegral) {
		this.orderPaymentIntegral = orderPaymentIntegral;
	}

	public String getOrderPaymentVerifyTime() {
		return orderPaymentVerifyTime;
	}

	public void setOrderPaymentVerifyTime(String orderPaymentVerifyTime) {
		this.orderPaymentVerifyTime = orderPaymentVerifyTime;
	}

	public Integer getDeliveryMethod() {
		return deliveryMethod;
	}

	public void setDeliveryMethod(Integer deliveryMethod) {
		this.deliveryMethod = deliveryMethod;
	}

	public Float getOrderWeight() {
		return orderWeight;
	}

	public void setOrderWeight(Float orderWeight) {
		this.orderWeight = orderWeight;
	}

	public Float getOrderPerferentialAmount() {
		return orderPerferentialAmount;
	}

	public void setOrderPerferentialAmount(Float orderPerferentialAmount) {
		this.orderPerferentialAmount = orderPerferentialAmount;
	}

	public String getOrderArrivedTime() {
		return orderArrivedTime;
	}

	public void setOrderArrivedTime(String orderArrivedTime) {
		this.orderArrivedTime = orderArrivedTime;
	}

	public Integer getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(Integer orderCount) {
		this.orderCount = orderCount;
	}

	public Integer getShopId() {
		return shopId;
	}

	/**
	 * shopId is an Integer while orderId, userId, csOrderId and voucherId are Long.
	 */
	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopImg() {
		return shopImg;
	}

	public void setShopImg(String shopImg) {
		this.shopImg = shopImg;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public Integer getIntegral() {
		return integral;
	}

	public void setIntegral(Integer integral) {
		this.integral = integral;
	}

	public Integer getServiceType() {
		return serviceType;
	}

	public void setServiceType(Integer serviceType) {
		this.serviceType = serviceType;
	}

	public Long getCsOrderId() {
		return csOrderId;
	}

	public void setCsOrderId(Long csOrderId) {
		this.csOrderId = csOrderId;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getCsRemark() {
		return csRemark;
	}

	public void setCsRemark(String csRemark) {
		this.csRemark = csRemark;
	}

	public String getShopRemark() {
		return shopRemark;
	}

	public void setShopRemark(String shopRemark) {
		this.shopRemark = shopRemark;
	}

	public Integer getPriceShiftNotifyAmount() {
		return priceShiftNotifyAmount;
	}

	public void setPriceShiftNotifyAmount(Integer priceShiftNotifyAmount) {
		this.priceShiftNotifyAmount = priceShiftNotifyAmount;
	}

	public Integer getPriceShiftCancelAmount() {
		return priceShiftCancelAmount;
	}

	public void setPriceShiftCancelAmount(Integer priceShiftCancelAmount) {
		this.priceShiftCancelAmount = priceShiftCancelAmount;
	}

	public String getOrderCancelReason() {
		return orderCancelReason;
	}

	public void setOrderCancelReason(String orderCancelReason) {
		this.orderCancelReason = orderCancelReason;
	}

	public String getOrderRefuseAcceptReason() {
		return orderRefuseAcceptReason;
	}

	public void setOrderRefuseAcceptReason(String orderRefuseAcceptReason) {
		this.orderRefuseAcceptReason = orderRefuseAcceptReason;
	}

	public String getOrderCanceledTime() {
		return orderCanceledTime;
	}

	public void setOrderCanceledTime(String orderCanceledTime) {
		this.orderCanceledTime = orderCanceledTime;
	}

	public String getCsExpectOperateTime() {
		return csExpectOperateTime;
	}

	public void setCsExpectOperateTime(String csExpectOperateTime) {
		this.csExpectOperateTime = csExpectOperateTime;
	}

	public String getOrderConfirmTime() {
		return orderConfirmTime;
	}

	public void setOrderConfirmTime(String orderConfirmTime) {
		this.orderConfirmTime = orderConfirmTime;
	}

	public String getOrderEstimatedArrivedTime() {
		return orderEstimatedArrivedTime;
	}

	public void setOrderEstimatedArrivedTime(String orderEstimatedArrivedTime) {
		this.orderEstimatedArrivedTime = orderEstimatedArrivedTime;
	}

	public Integer getExchangeType() {
		return exchangeType;
	}

	public void setExchangeType(Integer exchangeType) {
		this.exchangeType = exchangeType;
	}

	public Long getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(Long voucherId) {
		this.voucherId = voucherId;
	}

	public Integer getConsumerCount() {
		return consumerCount;
	}

	public void setConsumerCount(Integer consumerCount) {
		this.consumerCount = consumerCount;
	}

	public Float getLossAmount() {
		return lossAmount;
	}

	public void setLossAmount(Float lossAmount) {
		this.lossAmount = lossAmount;
	}

	public String getExpectedReceiveDate() {
		return expectedReceiveDate;
	}

	public void setExpectedReceiveDate(String expectedReceiveDate) {
		this.expectedReceiveDate = expectedReceiveDate;
	}

	public Integer getExpectedReceiveTimePeriod() {
		return expectedReceiveTimePeriod;
	}

	public void setExpectedReceiveTimePeriod(Integer expectedReceiveTimePeriod) {
		this.expectedReceiveTimePeriod = expectedReceiveTimePeriod;
	}

	public String getBeginReceiveDate() {
		return beginReceiveDate;
	}

	public void setBeginReceiveDate(String beginReceiveDate) {
		this.beginReceiveDate = beginReceiveDate;
	}

	public Integer getBeginReceiveTimePeriod() {
		return beginReceiveTimePeriod;
	}

	public void setBeginReceiveTimePeriod(Integer beginReceiveTimePeriod) {
		this.beginReceiveTimePeriod = beginReceiveTimePeriod;
	}

	public String getBeginDeliveryDate() {
		return beginDeliveryDate;
	}

	public void setBeginDeliveryDate(String beginDeliveryDate) {
		this.beginDeliveryDate = beginDeliveryDate;
	}

	public Integer getBeginDeliveryTimePeriod() {
		return beginDeliveryTimePeriod;
	}

	public void setBeginDeliveryTimePeriod(Integer beginDeliveryTimePeriod) {
		this.beginDeliveryTimePeriod = beginDeliveryTimePeriod;
	}

	/**
	 * Returns 0 on a new bean because of the field initializer, and returns null only after
	 * setExtCanChangePayMethod(null).
	 */
	public Integer getExtCanChangePayMethod() {
		return extCanChangePayMethod;
	}

	public void setExtCanChangePayMethod(Integer extCanChangePayMethod) {
		this.extCanChangePayMethod = extCanChangePayMethod;
	}

	public Integer getExtCancelOrder() {
		return extCancelOrder;
	}

	public void setExtCancelOrder(Integer extCancelOrder) {
		this.extCancelOrder = extCancelOrder;
	}

	public Integer getExtCanOnlinepay() {
		return extCanOnlinepay;
	}

	public void setExtCanOnlinepay(Integer extCanOnlinepay) {
		this.extCanOnlinepay = extCanOnlinepay;
	}

	public String getVoucherSource() {
		return voucherSource;
	}

	public void setVoucherSource(String voucherSource) {
		this.voucherSource = voucherSource;
	}

	public String getVoucherType() {
		return voucherType;
	}

	public void setVoucherType(String voucherType) {
		this.voucherType = voucherType;
	}

	public Integer getOrderBookingType() {
		return orderBookingType;
	}

	public void setOrderBookingType(Integer orderBookingType) {
		this.orderBookingType = orderBookingType;
	}

	public Integer getOrderSource() {
		return orderSource;
	}

	public void setOrderSource(Integer orderSource) {
		this.orderSource = orderSource;
	}

	/**
	 * Returns null on a new bean, since this field has no initializer.
	 */
	public Integer getFreePost() {
		return freePost;
	}

	public void setFreePost(Integer freePost) {
		this.freePost = freePost;
	}

	/**
	 * Returns 6 on a new bean until setCutPost is called.
	 */
	public Integer getCutPost() {
		return cutPost;
	}

	public void setCutPost(Integer cutPost) {
		this.cutPost = cutPost;
	}

	public Integer getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(Integer deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getDeliveryPhone() {
		return deliveryPhone;
	}

	public void setDeliveryPhone(String deliveryPhone) {
		this.deliveryPhone = deliveryPhone;
	}

	public String getOrderShippingTime() {
		return orderShippingTime;
	}

	public void setOrderShippingTime(String orderShippingTime) {
		this.orderShippingTime = orderShippingTime;
	}

	/**
	 * Returns 0.0f when no coupon amount has been set.
	 */
	public float getPlatformCoupon() {
		return platformCoupon;
	}

	public void setPlatformCoupon(float platformCoupon) {
		this.platformCoupon = platformCoupon;
	}

	public float getShopCoupon() {
		return shopCoupon;
	}

	/**
	 * The float parameter means a boxed Float argument is unboxed at the call site, and a null one
	 * throws there.
	 */
	public void setShopCoupon(float shopCoupon) {
		this.shopCoupon = shopCoupon;
	}

	public String getOnlinePayMethodLogo() {
		return onlinePayMethodLogo;
	}

	public void setOnlinePayMethodLogo(String onlinePayMethodLogo) {
		this.onlinePayMethodLogo = onlinePayMethodLogo;
	}

	public String getOnlinePayMethodName() {
		return onlinePayMethodName;
	}

	public void setOnlinePayMethodName(String onlinePayMethodName) {
		this.onlinePayMethodName = onlinePayMethodName;
	}
	
	

}
