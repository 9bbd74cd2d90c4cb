/*
 * Turns a product bought immediately, a shopping cart, or an existing OrderBean into a list of
 * TerminalOrder, one per shop. It then computes totals and finds the first selected shop that
 * blocks checkout. Each TerminalOrder holds a delivery method, a shop, a product list and
 * reference info. Every createOrder overload fills all four, and the price and check methods read
 * them without null checks. Only the cart overload sets the delivery method's begin money, which
 * getShopsNotoBeginMoney compares against.
 */
package com.pelbevik.consumer.utils;

import android.util.Log;

import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.entity.TerminalDeliveryMethod;
import com.pelbevik.consumer.entity.TerminalOrder;
import com.pelbevik.consumer.entity.TerminalOrderReferences;
import com.pelbevik.consumer.entity.TerminalProduct;
import com.pelbevik.consumer.jsonbean.ActivityList;
import com.pelbevik.consumer.jsonbean.Gift;
import com.pelbevik.consumer.jsonbean.OrderBean;
import com.pelbevik.consumer.jsonbean.OrderItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderUtils {
	/**
	 * Tag used by every Log.d call in this class.
	 */
	public static final String TAG = OrderUtils.class.getSimpleName();

	/**
	 * 立即购买 页面生成订单
	 */
	public static ArrayList<TerminalOrder> createOrder(Product prod, int buyNow,
			ProductAttr prodAttr) {
		// prod, prod.shop and prodAttr must be non-null, since all are dereferenced without
		// checks; the result always holds exactly one order.
		ArrayList<TerminalOrder> ordersToBuy = new ArrayList<TerminalOrder>();

		TerminalOrder orderToBuy = new TerminalOrder();
		TerminalDeliveryMethod orderDeliveryMethod = new TerminalDeliveryMethod();
		Shop orderShop = new Shop();
		ArrayList<TerminalProduct> products = new ArrayList<TerminalProduct>();
		Shop shop = prod.shop;
		// The coupon may be null, in which case gifts stays null too; both are stored on the order
		// as they are at the end.
		ActivityList coupon=shop.getActivityList();//优惠劵
		ArrayList<Gift> gifts=null;//赠品
		if(coupon!=null){//优惠劵
			 gifts=coupon.giftsList;//赠品
		}
		
		int deliveryMethodType = shop.getDeliveryMethodType();
		float deliveryFee = shop.getDeliveryFee();
		String deliveryContact = shop.getDeliveryPhone();

		// Delivery data is copied from the product's shop, including method id and shop id, but
		// begin money is not set here.
		orderDeliveryMethod.setDeliveryFee(deliveryFee);
		orderDeliveryMethod.setDeliveryMethodType(deliveryMethodType);
		orderDeliveryMethod.setDeliveryPhone(deliveryContact);
		orderDeliveryMethod.setDeliveryMethodId(shop.getDeliveryMethodId());
		orderDeliveryMethod.setShopId(shop.getShopId());

		orderToBuy.setDeliveryMethod(orderDeliveryMethod);

		// 店铺信息
		float freeFee = shop.getFreePost();
		float cutFee = shop.getCutPost();
		String shopName = shop.getShopName();
		String shopLogo = shop.logo;
		int shopId = shop.getShopId();

		// Only name, id, free-post, cut-post and logo are copied into a fresh Shop, so any other
		// field, such as the selection flag, is whatever a new Shop holds.
		orderShop.setShopName(shopName);
		orderShop.setShopId(shopId);
		orderShop.setFreePost(freeFee);
		orderShop.setCutPost(cutFee);
		orderShop.setLogo(shopLogo);

		orderToBuy.setShop(orderShop);

		// 商品信息
		TerminalProduct product = new TerminalProduct();
		int count = buyNow;
		String prodName = prod.getProductName();
		long productAttrId = prodAttr.productAttrId;
		long productId = prodAttr.getProductId();
		String prodLogo = prod.getImageUrl();
		float prodOriginPrice;
		// Price is the promotion price only when extIsCuxiao is 1; e.g. price 20, promotionPrice
		// 15, flag 1 gives price 15, while originPrice stays 20 in every case.
		if (prodAttr.extIsCuxiao == 1)
			prodOriginPrice = prodAttr.promotionPrice;
		else
			prodOriginPrice = prodAttr.price;
		String style = null;
		String flaver = null;
		// Style and flavor come from the two dictionary entries and stay null when an entry is
		// absent.
		if (prodAttr.dictOne != null)
			style = prodAttr.dictOne.getDictValue();
		if (prodAttr.dictTwo != null)
			flaver = prodAttr.dictTwo.getDictValue();

		product.setNum(count);
		product.setProductName(prodName);
		// Numeric ids are stored as strings through concatenation, e.g. 123 becomes "123".
		product.setProductAttrId(productAttrId + "");
		product.setProductId(productId + "");
		product.setImageUrl(prodLogo);
		product.setFlaver(flaver);
		product.setStyle(style);
		product.setPrice(prodOriginPrice);
		product.setOriginPrice(prodAttr.price);
		 
		product.setPackCost(prodAttr.packCost);
		Log.d(TAG, "立即购买 *****------> packCost" + prodAttr.packCost + " price " +prodOriginPrice );
		
		products.add(product);

		orderToBuy.setProducts(products);

		TerminalOrderReferences orderReferences = new TerminalOrderReferences();

		// The immediate-delivery label is only set for an open shop; a closed shop leaves the
		// translate time unset, which getShopsNoinBusiness inspects later.
		if (shop.getIsInBusiness() == 1) {
			orderReferences.setTranslateTime("即时送餐");
		}
		orderToBuy.setOrderReferInfo(orderReferences);
		orderToBuy.setCoupon(coupon);//优惠劵
		orderToBuy.setGiftList(gifts);//赠品
		ordersToBuy.add(orderToBuy);

		return ordersToBuy;
	}

	/**
	 * 购物车页面生成订单(多个店铺)
	 */
	public static ArrayList<TerminalOrder> createOrder(
			ArrayList<Shop> orderShops, ArrayList<Product> orderProds,
			ArrayList<ProductAttr> orderProdAttrs) {
		// If Assert.listAssert rejects orderShops, null is returned instead of a list, so callers
		// must check for null.
		ArrayList<TerminalOrder> ordersToBuy = new ArrayList<TerminalOrder>();
		if (!Assert.listAssert(orderShops)) {
			ordersToBuy = null;
		} else {
			// One order is built per shop; the Shop object itself is attached, not a copy, so
			// later changes to it are seen through the order.
			for (Shop tempShop : orderShops) {
				TerminalOrder tempOrder = new TerminalOrder();
				ArrayList<TerminalProduct> orderProduct = new ArrayList<TerminalProduct>();

				TerminalDeliveryMethod deliveryMethod = new TerminalDeliveryMethod();
				
				// Begin money is set here and nowhere else in this class, for the minimum-order
				// check.
				deliveryMethod.setBeginMoney(tempShop.getDeliveryBeginMoney());
				deliveryMethod.setDeliveryFee(tempShop.deliveryFee);
				deliveryMethod.setDeliveryPhone(tempShop.getDeliveryPhone());
				deliveryMethod.setShopId(tempShop.getShopId());
				deliveryMethod.setDeliveryMethodType(tempShop.getDeliveryMethodType());
				tempOrder.setDeliveryMethod(deliveryMethod);
				tempOrder.setShop(tempShop);
				tempOrder.setOrderReferInfo(new TerminalOrderReferences());
				// orderProds is iterated without a check, so it must be non-null; a product
				// belongs to this shop when its string shop id equals the shop's int id as text,
				// e.g. shop 7 matches "7".
				for (Product tempProd : orderProds) {
					if (tempProd.getShopId().equals(tempShop.getShopId() + "")) {
						// Every attribute whose product id matches adds its own line, so a product
						// with two attributes yields two lines, and a product listed twice adds
						// its attributes twice.
						if (Assert.listAssert(orderProdAttrs))
							for (ProductAttr productAttr : orderProdAttrs) {
								if (productAttr.getProductId() == tempProd
										.getProductId()) {
									TerminalProduct terminalProduct = new TerminalProduct();
									terminalProduct.setProductName(tempProd
											.getProductName());
									terminalProduct.setFlaver(productAttr
											.getFlavor());
									terminalProduct.setStyle(productAttr
											.getSpec());
									terminalProduct.setProductId(productAttr
											.getProductId() + "");
									terminalProduct.setProductAttrId(productAttr
											.getProductAttrId() + "");
									terminalProduct.setImageUrl(productAttr
											.getImageUrl());
									// The quantity comes from the attribute's purchase count, not
									// from the product.
									terminalProduct.setNum(productAttr
											.getPurchaseNum());
									terminalProduct.setPackCost(productAttr.getPackCost());
									// The attribute's shop id must be numeric text; otherwise
									// parseInt throws NumberFormatException and the whole call
									// fails.
									terminalProduct.setShopId(Integer.parseInt(productAttr.getShopId()));
									// Same price rule as the buy-now overload: promotion price
									// when the flag is 1, otherwise the regular price, with
									// originPrice always the regular price.
									if (productAttr.getExtIsCuxiao() == 1) {
										terminalProduct
												.setPrice(productAttr
														.getPromotionPrice());
									} else {
										terminalProduct.setPrice(productAttr
												.getPrice());
									}
									terminalProduct.setOriginPrice(productAttr.getPrice());
									orderProduct.add(terminalProduct);
								}
							}

					}
				}
				// Shops with no matched attribute are dropped, so the list can be shorter than
				// orderShops or empty.
				if (orderProduct.size() != 0) {
					tempOrder.setProducts(orderProduct);
					ordersToBuy.add(tempOrder);
				}
			}
		}
		return ordersToBuy;

	}

	/**
	 * 生成orders
	 */
	public static ArrayList<TerminalOrder> createOrder(OrderBean parentOrder) {
		ArrayList<TerminalOrder> ordersToBuy = new ArrayList<TerminalOrder>();
		// With son orders, one TerminalOrder is built per son order; otherwise a single order is
		// built from the parent's own fields.
		if (Assert.listAssert(parentOrder.getSonOrderList())) {
			List<OrderBean> sonOrderList = parentOrder.getSonOrderList();
			for (OrderBean tempOrder : sonOrderList) {
				TerminalOrder orderToBuy = new TerminalOrder();
				TerminalDeliveryMethod orderDeliveryMethod = new TerminalDeliveryMethod();
				Shop orderShop = new Shop();
				ArrayList<TerminalProduct> products = new ArrayList<TerminalProduct>();

				int deliveryMethodType = tempOrder.getDeliveryMethod();
				// A fee of -1 marks the fee as not known here; getOrdersPrice only adds fees above
				// 0, so it contributes nothing to the total.
				float deliveryFee=-1;
				String deliveryContact = tempOrder.getDeliveryPhone();

				orderDeliveryMethod.setDeliveryFee(deliveryFee);
				orderDeliveryMethod.setDeliveryMethodType(deliveryMethodType);
				orderDeliveryMethod.setDeliveryPhone(deliveryContact);

				orderToBuy.setDeliveryMethod(orderDeliveryMethod);

				// 店铺信息
				float freeFee = tempOrder.getFreePost();
				float cutFee = tempOrder.getCutPost();
				String shopName = tempOrder.getShopName();
				String shopLogo = tempOrder.getShopImg();
				int shopId = tempOrder.getShopId();

				orderShop.setShopName(shopName);
				orderShop.setShopId(shopId);
				orderShop.setFreePost(freeFee);
				orderShop.setCutPost(cutFee);
				orderShop.setLogo(shopLogo);

				orderToBuy.setShop(orderShop);

				// 商品信息
				for (OrderItemBean tempProd : tempOrder.getOrderItemList()) {
					TerminalProduct product = new TerminalProduct();
					int count = tempProd.getItemCount();
					String prodName = tempProd.getProductName();
					long productAttrId = tempProd.getProductAttrId();
					long productId = tempProd.getProductId();
					String prodLogo = tempProd.getProdImg();
					// The item's origin price becomes the line price; originPrice and pack cost
					// are not set on these products.
					float prodOriginPrice = tempProd.getOriginPrice();
					String style = tempProd.getDictOne();
					String flaver = tempProd.getDictTwo();

					product.setNum(count);
					product.setProductName(prodName);
					product.setProductAttrId(productAttrId + "");
					product.setProductId(productId +"");
					product.setImageUrl(prodLogo);
					product.setFlaver(flaver);
					product.setStyle(style);
					product.setPrice(prodOriginPrice);

					products.add(product);
				}

				orderToBuy.setProducts(products);

				// Reference info starts empty, with no translate time or voucher set.
				TerminalOrderReferences orderReferences = new TerminalOrderReferences();

				orderToBuy.setOrderReferInfo(orderReferences);

				ordersToBuy.add(orderToBuy);
			}
			return ordersToBuy;
		} else {
			// Mirrors one pass of the son-order loop, reading the parent's fields instead.
			TerminalOrder orderToBuy = new TerminalOrder();
			TerminalDeliveryMethod orderDeliveryMethod = new TerminalDeliveryMethod();
			Shop orderShop = new Shop();
			ArrayList<TerminalProduct> products = new ArrayList<TerminalProduct>();

			int deliveryMethodType = parentOrder.getDeliveryMethod();
			float deliveryFee=-1;
			String deliveryContact = parentOrder.getDeliveryPhone();

			orderDeliveryMethod.setDeliveryFee(deliveryFee);
			orderDeliveryMethod.setDeliveryMethodType(deliveryMethodType);
			orderDeliveryMethod.setDeliveryPhone(deliveryContact);

			orderToBuy.setDeliveryMethod(orderDeliveryMethod);

			// 店铺信息
			float freeFee = parentOrder.getFreePost();
			float cutFee = parentOrder.getCutPost();
			String shopName = parentOrder.getShopName();
			String shopLogo = parentOrder.getShopImg();
			int shopId = parentOrder.getShopId();

			orderShop.setShopName(shopName);
			orderShop.setShopId(shopId);
			orderShop.setFreePost(freeFee);
			orderShop.setCutPost(cutFee);
			orderShop.setLogo(shopLogo);

			orderToBuy.setShop(orderShop);

			// 商品信息
			for (OrderItemBean tempProd : parentOrder.getOrderItemList()) {
				TerminalProduct product = new TerminalProduct();
				int count = tempProd.getItemCount();
				String prodName = tempProd.getProductName();
				long productAttrId = tempProd.getProductAttrId();
				long productId = tempProd.getProductId();
				String prodLogo = tempProd.getProdImg();
				float prodOriginPrice = tempProd.getOriginPrice();
				String style = tempProd.getDictOne();
				String flaver = tempProd.getDictTwo();

				Log.d(TAG, TAG + "***---->" + prodName + " productAttrId "
						+ productAttrId);

				product.setNum(count);
				product.setProductName(prodName);
				product.setProductAttrId(productAttrId + "");
				product.setProductId(productId + "");
				product.setImageUrl(prodLogo);
				product.setFlaver(flaver);
				product.setStyle(style);
				product.setPrice(prodOriginPrice);

				products.add(product);
			}

			orderToBuy.setProducts(products);

			TerminalOrderReferences orderReferences = new TerminalOrderReferences();

			orderToBuy.setOrderReferInfo(orderReferences);

			ordersToBuy.add(orderToBuy);
			return ordersToBuy;
		}
	}

	/**
	 * 获取最终的订单价格(子订单之和)
	 * 
	 * @param orders
	 * @return
	 */
	public static float getOrdersPrice(ArrayList<TerminalOrder> orders) {
		// Each order adds its product total, its pack cost, its delivery fee if positive, and
		// subtracts its voucher if positive. The clamp to 0 applies to the running sum, so the
		// result depends on order: A (10+1+3-20 = -6) then B (5) gives 5, while B then A gives 0.
		float orderFee = 0.00f;
		for (TerminalOrder order : orders) {
			float prodPrice = order.getTotalProdPrice();
			float prodPackFee=order.getTotalPackCost();
			float deliveryFee = 0.00f;
			if (order.getDeliveryMethod().getDeliveryFee() > 0)
				deliveryFee = order.getDeliveryMethod().getDeliveryFee();
			float voucherPrice = 0.00f;
			if (order.getOrderReferInfo().getVoucherPrice() > 0)
				voucherPrice = order.getOrderReferInfo().getVoucherPrice();

			orderFee = orderFee + prodPrice +prodPackFee+ deliveryFee - voucherPrice;
			orderFee = orderFee <= 0 ? 0.00f : orderFee;

		}

		return orderFee;
	}

	/**
	 * 获取最终的订单价格(子订单)
	 * 
	 * @param parentOrder
	 * @return
	 */
	public static float getOrdersPrice(OrderBean parentOrder) {
		 // Sums shouldPay over the son orders when there are any; otherwise returns the parent's
		 // own shouldPay.
		 float totalFee = 0;
		if (Assert.listAssert(parentOrder.getSonOrderList())) {
			for (OrderBean orderTemp : parentOrder.getSonOrderList()) {
				totalFee+=orderTemp.getShouldPay();
			}
			return totalFee;
		} else {
			totalFee=parentOrder.getShouldPay();
			return totalFee;
		}
	}
	/**
	 * 获取购物车页面订单价格(orders)
	 * 
	 * @param ordersInside
	 * @return
	 */
	public static float getCarOrdersPrice(ArrayList<TerminalOrder> ordersInside) {
		// The cart total counts only product prices and pack costs, with no delivery fee or
		// voucher, unlike getOrdersPrice.
		float carFee = 0.00f;
		for (TerminalOrder order:ordersInside) {
			float prodPrice = order.getTotalProdPrice();
			float prodPackFee=order.getTotalPackCost();
			carFee = carFee + prodPrice+prodPackFee;
		}
		return carFee;
	}

	/**
	 * 获取orders中首个需要选择预约时间的店铺信息
	 * 
	 * @param orders
	 */
	public static HashMap<String, Object> getShopsNoinBusiness(
			ArrayList<TerminalOrder> orders) {
		// Returns the details of the first offending selected shop at once, or an empty map when
		// none is found.
		HashMap<String, Object> shops = new HashMap<String, Object>();
		for (TerminalOrder order : orders) {

			// The log reads shop, reference info and delivery method before the selection check,
			// so these must be non-null on every order, selected or not.
			Log.d(TAG, order.getShop().getShopName() + " "
					+ order.getOrderReferInfo().getTranslateTime() + " "
					+ order.getDeliveryMethod().getDeliveryMethodType()+order.getShop().getIsSelected());
			// Orders whose shop selection flag is 0 are skipped entirely.
			if (order.getShop().getIsSelected() == 0) {
				continue;
			}
			// Delivery type 2 is tested first and reported as type 2, so a closed shop with type 2
			// delivery gets the type 2 message rather than type 1. Both branches also require the
			// negated stringAssert check of the translate time against the appointment placeholder
			// text.
			if (order.getDeliveryMethod().getDeliveryMethodType() == 2
					&& !Assert.stringAssert(order.getOrderReferInfo()
							.getTranslateTime(),"点击设置预约时间")) {
				HashMap<String, Object> shopInfo = new HashMap<String, Object>();

				shopInfo.put("shopName", order.getShop().getShopName());
				shopInfo.put("type", 2);
				shopInfo.put("msg", "" + order.getShop().getShopName()
						+ "店铺自配送，需要选择预约时间");
				return shopInfo;
			} else if (order.getShop().getIsInBusiness() == 0
					&& !Assert.stringAssert(order.getOrderReferInfo()
							.getTranslateTime(), "点击设置预约时间")) {
				HashMap<String, Object> shopInfo = new HashMap<String, Object>();

				shopInfo.put("shopName", order.getShop().getShopName());
				shopInfo.put("type", 1);
				shopInfo.put("msg", "" + order.getShop().getShopName()
						+ "已打烊，需要选择预约时间");
				return shopInfo;
			}
		}
		return shops;
	}
	/**
	 * 获取orders中首个未达到起送价的店铺信息
	 * 
	 * @param orders
	 */
	public static HashMap<String, Object> getShopsNotoBeginMoney(ArrayList<TerminalOrder> orders) {
		// The same map is returned filled for the first selected shop below its minimum, or empty
		// when every selected shop reaches it.
		HashMap<String, Object> shop = new HashMap<String, Object>();
		for (TerminalOrder order : orders) {
			
			Log.d(TAG, "shopName " + order.getShop().getShopName()+" "+order.getShop().getIsSelected());
			if(order.getShop().getIsSelected()==0){
				continue;
			}
			float beginMoney = order.getDeliveryMethod().getBeginMoney();//起送价格
			// The actual amount is read from the map built by PriceUtils under "shopActureFee"; a
			// value that is not a Float throws ClassCastException.
			float shopActureFee = (Float)PriceUtils.getShopActureFee(order).get("shopActureFee");//各个店铺实付金额
					if (shopActureFee<beginMoney){
						String shopName = order.getShop().getShopName();
						// Shortfall example: begin money 20 and actual amount 15.5 give distMon
						// 4.5, which priceSubByPoint formats for the message.
						float distMon = beginMoney-shopActureFee;
						shop.put("shopName", shopName);//店铺名称
						shop.put("distMon", distMon);//差距金额
						shop.put("msg", shopName+"还差"+PriceUtils.priceSubByPoint(distMon+"")+"元起送");
						return shop;
					}
		}
		return shop;
	}
}
