/*
 * Persists cart items, browsing history and shop promotion trees through Dao, and rebuilds the
 * promotion tree when it is read. ProductSave.add stores the shop and product rows once each, then
 * either inserts a cart attribute row or adds to its purchase count. RecentBrowsing.add keeps one
 * history row per product, stamped with the current time. Promotion.add deletes and then
 * re-inserts an ActivityList and its child tables level by level, and getActivityList queries
 * those same tables by the same key columns to reattach the children. Because of this, the two
 * methods must stay in step on column names. Each method opens its own Dao with Dao.create(ctx).
 */
package com.pelbevik.consumer.logic;

import android.content.Context;

import com.pelbevik.consumer.db.Dao;
import com.pelbevik.consumer.entity.Product;
import com.pelbevik.consumer.entity.ProductAttr;
import com.pelbevik.consumer.entity.ProductAttrDict;
import com.pelbevik.consumer.entity.ProductBrowsingHistory;
import com.pelbevik.consumer.entity.Shop;
import com.pelbevik.consumer.jsonbean.ActivityList;
import com.pelbevik.consumer.jsonbean.ActivityProductAttrPromotion;
import com.pelbevik.consumer.jsonbean.ActivityProductPromotion;
import com.pelbevik.consumer.jsonbean.ActivityPromotionFilter;
import com.pelbevik.consumer.jsonbean.ActivityRule;
import com.pelbevik.consumer.jsonbean.ActivityRuleItem;
import com.pelbevik.consumer.jsonbean.ActivityShopPromotion;
import com.pelbevik.consumer.utils.L;

import java.util.ArrayList;

public class DBOperUtils {

	/**
	 * Log tag used for the timing messages in Promotion.
	 */
	private static final String TAG = DBOperUtils.class.getSimpleName();

	public static class ProductSave {
		/**
		 * 添加购物车数据
		 * 
		 * 将商品添加至购物车表中去，若商品已存在于购物车表中，则数量累加 若商品不存在于购物车表中，则直接添加记录
		 * 
		 * @param shop
		 * @param product
		 * @param attr
		 */
		public static void add(Context ctx, Shop shop, Product product, ProductAttr attr) {
			// Each call opens its own Dao, and no Dao is kept between calls.
			Dao dao = Dao.create(ctx);

			// 添加店铺信息
			Shop s = (Shop) dao.queryOne(Shop.class, new String[] { "shopId" }, new String[] { shop.shopId + "" });
			// A shop row is inserted only when no row with this shopId exists yet. An existing row
			// is never updated, so its stored fields keep their first values.
			if (s == null) {
				dao.addOne(shop);
			}

			// 添加商品信息
			product.shopId = shop.shopId + "";
			// product.shopId was just set to the shop's id as a string, so an inserted product row
			// carries the link to its shop. This also changes the caller's Product object.
			Product p = (Product) dao.queryOne(Product.class, new String[] { "productId" },
					new String[] { product.productId + "" });
			if (p == null) {
				dao.addOne(product);
			}

			// 加入购物车数据表，若已存在，则购买数量增加
			attr.shopId = shop.shopId + "";
			// The cart row is looked up by productAttrId alone, and attr.shopId is set beforehand
			// so that a new row records its shop.
			ProductAttr dbAttr = (ProductAttr) dao.queryOne(ProductAttr.class, new String[] { "productAttrId" },
					new String[] { attr.productAttrId + "" });

			// 若购车记录不存在
			if (dbAttr == null) {
				// 处理属性

				ProductAttrDict dict1 = attr.dictOne;
				ProductAttrDict dict2 = attr.dictTwo;
				// spec and flavor come from the two dict values, or "" when a dict is absent. The
				// image and name are copied from product so the cart row can be shown without the
				// product row.
				attr.spec = dict1 == null ? "" : dict1.dictValue;
				attr.flavor = dict2 == null ? "" : dict2.dictValue;
				attr.imageUrl = product.imageUrl;
				attr.productName = product.productName;

				// The caller's attr object itself is inserted, together with the fields set just
				// above.
				dao.addOne(attr);
			}
			// 购车记录已存在，则进行数量累加
			else {
				// For an existing row the quantities are added; for example, a stored 2 plus an
				// incoming 3 gives 5. The other fields of the stored row are left unchanged.
				dbAttr.purchaseNum += attr.purchaseNum;
				// The update matches productId and productAttrId taken from attr, while the lookup
				// used productAttrId only.
				dao.update(dbAttr, new String[] { "productId", "productAttrId" },
						new String[] { attr.productId + "", attr.productAttrId + "" });
			}

		}

	}

	/**
	 * 最近浏览
	 * 
	 */
	public static class RecentBrowsing {

		/**
		 * 添加最近浏览记录
		 * 
		 * @param product
		 */
		public static void add(Context ctx, Product product) {
			Dao dao = Dao.create(ctx);

			// 查询是否已经存在，若存在就更新否则新增
			ProductBrowsingHistory pbh = (ProductBrowsingHistory) dao.queryOne(ProductBrowsingHistory.class,
					new String[] { "productId" }, new String[] { product.productId + "" });

			// The same timestamp is used for an insert or an update, so viewing a product again
			// moves its recordTime to now.
			long recordTime = System.currentTimeMillis();

			// 添加操作
			if (pbh == null) {
				// A new history row stores only productId, imageUrl and recordTime.
				pbh = new ProductBrowsingHistory();
				pbh.productId = product.productId + "";
				pbh.imageUrl = product.imageUrl;
				pbh.recordTime = recordTime;
				dao.addOne(pbh);
			}
			// 更新操作
			else {
				pbh.imageUrl = product.imageUrl;
				pbh.recordTime = recordTime;
				// The update is keyed by productId, the same key as the lookup, so each product
				// keeps exactly one history row through this path.
				dao.update(pbh, new String[] { "productId" }, new String[] { product.productId + "" });
			}

		}

	}

	/**
	 * 本地化保存促销信息（缓存到数据库）
	 * 
	 */
	public static class Promotion {
		public static void add(Context ctx, ActivityList activityList) {

			// A null activityList does nothing at all, and no old rows are deleted.
			if (activityList != null) {

				long startT = System.currentTimeMillis();

				// Every shop-keyed delete below uses activityList.shopId. Old rows are removed
				// before the new ones are inserted, so that a repeat call does not leave
				// duplicates.
				Dao dao = Dao.create(ctx);

				// 店铺促销信息
				int shopId = activityList.shopId;

				// 先删除以前的数据
				dao.delete(ActivityList.class, new String[] { "shopId" }, new String[] { shopId + "" });

				// 1、保存店铺的促销信息
				dao.addOne(activityList);

				// 2、保存商品的促销信息
				// 2.1、活动促销商品

				ArrayList<ActivityProductPromotion> promotionList = activityList.activityProductPromotionList;

				// When promotionList is null, the shop's earlier ActivityProductPromotion rows are
				// neither deleted nor replaced.
				if (promotionList != null) {
					// 先删除以前的数据
					dao.delete(ActivityProductPromotion.class, new String[] { "shopId" }, new String[] { shopId + "" });
					// Child attribute rows are deleted by the ids of the incoming promotions. All
					// deletes run before any insert, so two promotions sharing an id cannot remove
					// each other's new rows.
					for (ActivityProductPromotion productPromotion : promotionList) {
						// 2.2、促销商品子项
						dao.delete(ActivityProductAttrPromotion.class, new String[] { "productPromotionId" },
								new String[] { productPromotion.activityProductPromotionId + "" });
					}
					// 保存到数据库
					for (ActivityProductPromotion productPromotion : promotionList) {
						// 2.1
						dao.addOne(productPromotion);

						// 2.2
						dao.addList(productPromotion.productAttrPromotions);
					}
				}

				// 3、保存店铺促销
				// 3.1
				ActivityShopPromotion activityShopPromotion = activityList.activityShopPromotion;
				// The shop promotion block follows the same delete-then-insert pattern, keyed by
				// shopId and then by the promotion id.
				if (activityShopPromotion != null) {
					// 先删除以前的数据
					dao.delete(ActivityShopPromotion.class, new String[] { "shopId" }, new String[] { shopId + "" });
					// 3.2
					long activityShopPromotionId = activityShopPromotion.id;
					dao.delete(ActivityRule.class, new String[] { "activityShopPromotionId" },
							new String[] { activityShopPromotionId + "" });
					// ruleList is iterated without a null check, so it must be non-null whenever
					// activityShopPromotion is present.
					ArrayList<ActivityRule> ruleList = activityShopPromotion.ruleList;
					for (ActivityRule shopRule : ruleList) {
						// 3.3
						int ruleId = shopRule.ruleId;
						dao.delete(ActivityRuleItem.class, new String[] { "ruleId" }, new String[] { ruleId + "" });
					}

					// 保存到数据库
					// 3.1
					dao.addOne(activityShopPromotion);
					// 3.2
					dao.addList(ruleList);
					// 3.3
					for (ActivityRule rule : ruleList) {
						// Each rule's ruleItems is handed to addList as it is.
						dao.addList(rule.ruleItems);
					}
				}

				// 4、保存赠品信息
				// 4.1、赠品
				ActivityPromotionFilter promotionFilter = activityList.activityPromotionFilter;
				// The filter rows are deleted with no key columns, unlike the shopId-keyed deletes
				// above, and getActivityList also reads the filter with no key.
				if (promotionFilter != null) {
					// 先删除以前的数据
					dao.delete(ActivityPromotionFilter.class, null, null);
					// 4.2
					int id = promotionFilter.id;
					dao.delete(ActivityRule.class, new String[] { "activityPromotionFilterId" },
							new String[] { id + "" });
					// This ruleList must also be non-null. Its rules are linked through
					// activityPromotionFilterId rather than activityShopPromotionId.
					ArrayList<ActivityRule> ruleList = promotionFilter.ruleList;
					for (ActivityRule filterRule : ruleList) {
						// 4.3
						int ruleId = filterRule.ruleId;
						dao.delete(ActivityRuleItem.class, new String[] { "ruleId" }, new String[] { ruleId + "" });
					}

					// 保存到数据库
					// 4.1
					dao.addOne(promotionFilter);
					// 4.2
					dao.addList(ruleList);
					// 4.3
					for (ActivityRule rule : ruleList) {
						dao.addList(rule.ruleItems);
					}
				}

				// Logs the elapsed milliseconds for the whole save.
				L.d(TAG, "促销信息数据库存储耗时--->" + (System.currentTimeMillis() - startT));
			}

		}

		/**
		 * 根据店铺ID获取促销活动
		 * 
		 * @param shopId
		 * @return
		 */
		public static ActivityList getActivityList(Context ctx, String shopId) {

			long startT = System.currentTimeMillis();

			Dao dao = Dao.create(ctx);

			// 1、店铺促销活动
			ActivityList activityList = (ActivityList) dao.queryOne(ActivityList.class, new String[] { "shopId" },
					new String[] { shopId + "" });

			// Child tables are read only when an ActivityList row exists for shopId; otherwise the
			// method returns null without any further queries.
			if (activityList != null) {
				// 2、活动商品信息
				// 2.1、活动促销商品
				ArrayList<ActivityProductPromotion> activityProductPromotionList = dao.query(
						ActivityProductPromotion.class, new String[] { "shopId" }, new String[] { shopId + "" });
				// If the query returns null, the loop is skipped, but the null is still assigned
				// below, so activityProductPromotionList can be null.
				if (activityProductPromotionList != null) {
					// 2.2、促销商品子项
					for (ActivityProductPromotion productPromotion : activityProductPromotionList) {
						ArrayList<ActivityProductAttrPromotion> productAttrPromotions = dao.query(
								ActivityProductAttrPromotion.class, new String[] { "productPromotionId" },
								new String[] { productPromotion.activityProductPromotionId + "" });
						// Children are matched by activityProductPromotionId, the same key
						// Promotion.add uses when it deletes them.
						productPromotion.productAttrPromotions = productAttrPromotions;
					}
				}
				activityList.activityProductPromotionList = activityProductPromotionList;

				// 3、店铺促销
				// 3.1
				ActivityShopPromotion activityShopPromotion = (ActivityShopPromotion) dao.queryOne(
						ActivityShopPromotion.class, new String[] { "shopId" }, new String[] { shopId + "" });
				// When there is no shop promotion row, the null is assigned at the end of this
				// block and replaces whatever the loaded ActivityList held.
				if (activityShopPromotion != null) {
					// 3.2
					ArrayList<ActivityRule> ruleList = dao.query(ActivityRule.class,
							new String[] { "activityShopPromotionId" },
							new String[] { activityShopPromotion.id + "" });
					// A null ruleList is assigned as it is, so a caller must check it before
					// iterating.
					if (ruleList != null) {
						// 3.3
						for (ActivityRule r : ruleList) {
							ArrayList<ActivityRuleItem> ruleItems = dao.query(ActivityRuleItem.class,
									new String[] { "ruleId" }, new String[] { r.ruleId + "" });
							r.ruleItems = ruleItems;
						}
					}
					activityShopPromotion.ruleList = ruleList;
				}
				activityList.activityShopPromotion = activityShopPromotion;

				// 4、赠品信息
				// 4.1
				ActivityPromotionFilter promotionFilter = (ActivityPromotionFilter) dao.queryOne(ActivityPromotionFilter.class, null,
						null);
				// The filter is read with no key columns, so the filter attached here does not
				// depend on shopId.
				if (promotionFilter != null) {
					// 4.2
					ArrayList<ActivityRule> ruleList = dao.query(ActivityRule.class,
							new String[] { "activityPromotionFilterId" }, new String[] { promotionFilter.id + "" });
					if (ruleList != null) {
						for (ActivityRule r : ruleList) {
							// 4.3
							ArrayList<ActivityRuleItem> ruleItems = dao.query(ActivityRuleItem.class,
									new String[] { "ruleId" }, new String[] { r.ruleId + "" });
							// Rule items are reattached by ruleId, the same key Promotion.add used
							// to store them.
							r.ruleItems = ruleItems;
						}
					}
					promotionFilter.ruleList = ruleList;
				}
				activityList.activityPromotionFilter = promotionFilter;

				// Logs the elapsed milliseconds for the whole read.
				L.d(TAG, "促销信息数据库查询耗时--->" + (System.currentTimeMillis() - startT));

			}

			// The result is null when no ActivityList row matches shopId.
			return activityList;

		}

	}

}
