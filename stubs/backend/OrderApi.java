// Stand-in backend replacement: cart sync, delivery methods and times, orders, pay methods, upload, statistics and the pay gateway.
package backend;

import static backend.Backend.arr;
import static backend.Backend.d;
import static backend.Backend.distance;
import static backend.Backend.find;
import static backend.Backend.i;
import static backend.Backend.list;
import static backend.Backend.msg;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.r2;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderApi {

	private static final long DAY = 24 * 3600 * 1000L;
	private static final String[] AMOUNTS = { "goodAmount", "shopCoupon", "platformCoupon", "orderDeliveryCost", "orderPaymentVoucher",
			"orderPerferentialAmount", "orderActualFee", "shouldPay", "orderPaymentUsedAccount", "orderCount" };
	private final Backend b;

	OrderApi(Backend b) {
		this.b = b;
		b.route("/shop/productattr", this::productAttr);
		b.route("/shop/delivery", this::delivery);
		b.route("/shop/bespokeTime", this::bespokeTime);
		b.route("/order/checkVoucher", this::checkVoucher);
		b.route("/order/onlinePayMethods", this::onlinePayMethods);
		b.route("/order/createOrder", this::createOrder);
		b.route("/order/changePayMethod", this::changePayMethod);
		b.route("/order/orderList", this::orderList);
		b.route("/order/order", this::order);
		b.route("/order/cancel", this::cancel);
		b.route("/imageupload", this::imageUpload);
		b.route("/user/upLoadInter", this::upLoadInter);
	}

	/* ---------------- 购物车同步、配送 ---------------- */

	// 购物车价格同步：每店的配送范围、营业状态、默认配送方式、促销与各规格现价
	JsonObject productAttr(JsonObject p) {
		JsonArray cars = new JsonArray();
		for (JsonObject car : list(arr(p.get("shopcar")))) {
			JsonObject shop = b.shop.shop(s(car, "shopId"));
			if (shop == null) {
				continue;
			}
			long dist = distance(p, shop);
			JsonObject m = ShopApi.method(shop, dist);
			JsonObject c = new JsonObject();
			c.add("shopId", shop.get("shopId"));
			c.addProperty("isOutOfSide", dist <= d(m, "deliveryMaxDistance") ? 1 : 0);
			c.addProperty("isInBusiness", ShopApi.inBusiness(shop) ? 1 : 0);
			c.add("deliveryMethodId", m.get("deliveryMethodId"));
			c.add("deliveryMethodType", m.get("deliveryMethodType"));
			c.add("deliveryFee", m.get("deliveryFee"));
			c.add("deliveryBeginMoney", m.get("beginMoney"));
			c.add("deliveryPhone", m.get("deliveryPhone"));
			c.add("activityList", shop.get("activityList"));
			JsonArray prices = new JsonArray();
			for (JsonElement id : arr(car.get("productAttrIds"))) {
				JsonObject pr = b.shop.productOfAttr(id.getAsString());
				if (pr == null) {
					continue;
				}
				JsonObject a = ShopApi.attr(pr, id.getAsString()), promo = b.shop.promo(shop, id.getAsString(), 1);
				JsonObject price = new JsonObject();
				price.add("productAttrId", a.get("productAttrId"));
				price.addProperty("promotionPrice", promo == null ? 0 : d(promo, "typeValue"));
				price.add("originPrice", a.get("price"));
				price.add("packCost", a.get("packCost"));
				price.add("storeNum", a.get("stock"));
				price.addProperty("prodStatus", i(pr, "productStatus", 1));
				prices.add(price);
			}
			c.add("productAndPrice", prices);
			cars.add(c);
		}
		JsonObject r = new JsonObject();
		r.add("shopcar", cars);
		return r;
	}

	// 能送到用户处的配送方式（deType 1 零号线专送，2 店家配送，3 客户自提）
	JsonObject delivery(JsonObject p) {
		JsonObject shop = b.shop.shop(s(p, "shopId"));
		if (shop == null) {
			throw new Backend.Fail(-20, "该商家不存在");
		}
		JsonArray methods = new JsonArray();
		for (JsonObject m : list(shop.getAsJsonArray("deliveryMethods"))) {
			if (distance(p, shop) <= d(m, "deliveryMaxDistance")) {
				JsonObject j = new JsonObject();
				j.add("deliveryMethodId", m.get("deliveryMethodId"));
				j.add("deliveryMethodName", m.get("deliveryMethodName"));
				j.add("distance", m.get("deliveryMaxDistance"));
				j.add("beginMon", m.get("beginMoney"));
				j.add("deType", m.get("deliveryMethodType"));
				j.addProperty("isStandard", 1);
				j.add("deliveryFee", m.get("deliveryFee"));
				j.add("deliveryPhone", m.get("deliveryPhone"));
				j.add("deliveryTime", m.get("deliveryTime"));
				methods.add(j);
			}
		}
		JsonObject r = new JsonObject();
		r.add("methods", methods);
		return r;
	}

	// 今天、明天、后天的可预约时段
	JsonObject bespokeTime(JsonObject p) {
		JsonObject shop = b.shop.shop(s(p, "objectId"));
		if (shop == null) {
			throw new Backend.Fail(-20, "该商家不存在");
		}
		JsonObject r = new JsonObject();
		r.addProperty("isInBusiness", ShopApi.inBusiness(shop) ? 1 : 0);
		r.addProperty("firstTimeBin", ShopApi.bin(shop, 0));
		r.addProperty("secondTimeBin", ShopApi.bin(shop, 1));
		r.addProperty("thirdTimeBin", ShopApi.bin(shop, 2));
		r.addProperty("deliveryMethodType", i(p, "deliveryMethodType", 1));
		return r;
	}

	/* ---------------- 计价（与 PriceUtils.getOrderActureFee 同一规则） ---------------- */

	// handsetCartStr 里一个店铺的商品：规格 id -> 件数（同一规格出现多次时合并）
	private static Map<String, Integer> lines(JsonObject car) {
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		for (JsonObject line : list(arr(car.get("prodAttrArray")))) {
			Integer n = m.get(s(line, "prodAttrId"));
			m.put(s(line, "prodAttrId"), (n == null ? 0 : n) + i(line, "quantity", 0));
		}
		return m;
	}

	// 一行商品金额：特价（有限量时只限量内）加打包费
	private double line(JsonObject shop, JsonObject a, int n) {
		JsonObject promo = b.shop.promo(shop, s(a, "productAttrId"), 1);
		int cheap = promo == null ? 0 : i(promo, "isStock", 0) == 1 ? Math.min(n, i(promo, "stock", 0)) : n;
		return cheap * (d(promo, "typeValue") + d(a, "packCost")) + (n - cheap) * (d(a, "price") + d(a, "packCost"));
	}

	private JsonObject product(JsonObject shop, String attrId) {
		JsonObject pr = b.shop.productOfAttr(attrId);
		if (pr == null || !s(pr, "shopId").equals(s(shop, "shopId")) || i(pr, "productStatus", 1) != 1) {
			throw new Backend.Fail(500005, "商品不存在或已下架");
		}
		return pr;
	}

	private double goods(JsonObject shop, Map<String, Integer> lines) {
		double goods = 0;
		for (Map.Entry<String, Integer> e : lines.entrySet()) {
			goods += line(shop, ShopApi.attr(product(shop, e.getKey()), e.getKey()), e.getValue());
		}
		return goods;
	}

	// 满额规则：门槛不超过金额的最高一档
	private static JsonObject rule(JsonObject promotion, double amount) {
		JsonObject best = null;
		if (promotion != null && promotion.has("ruleList")) {
			for (JsonObject r : list(promotion.getAsJsonArray("ruleList"))) {
				if (d(r, "initAmount") <= amount && (best == null || d(r, "initAmount") > d(best, "initAmount"))) {
					best = r;
				}
			}
		}
		return best;
	}

	private static JsonObject item(JsonObject pr, JsonObject a, int n, double price, int gift) {
		JsonObject it = new JsonObject();
		it.add("productId", pr.get("productId"));
		it.add("productAttrId", a.get("productAttrId"));
		it.addProperty("productName", (gift == 1 ? "【赠品】" : "") + s(pr, "productName"));
		it.addProperty("originPrice", price);
		it.addProperty("itemCount", n);
		it.addProperty("isGift", gift);
		it.addProperty("dictOne", a.has("spec") ? s(a, "spec") : "");
		it.addProperty("dictTwo", a.has("flavor") ? s(a, "flavor") : "");
		it.add("shopId", pr.get("shopId"));
		return it;
	}

	// 赠品（giftsList 中按规格 id）
	private void gift(JsonArray items, JsonObject shop, String attrId) {
		JsonObject al = obj(shop, "activityList");
		JsonObject g = al == null || !al.has("giftsList") ? null : find(al.getAsJsonArray("giftsList"), "productAttrId", attrId);
		JsonObject pr = b.shop.productOfAttr(attrId);
		if (g != null && pr != null) {
			JsonObject it = item(pr, ShopApi.attr(pr, attrId), 1, 0, 1);
			it.addProperty("prodImg", s(g, "img"));
			items.add(it);
		}
	}

	/**
	 * 一个店铺的子订单：商品金额、单品折扣、平台满额（减/折/免运费）、店铺满额（减/折/改运费/赠品）、运费、抵用券。
	 * 下单时 deliveryMethodId 选配送方式，voucherCode 为本店抵用券。
	 */
	private JsonObject shopOrder(JsonObject u, JsonObject p, JsonObject shop, Map<String, Integer> lines, String methodId, String voucherCode) {
		JsonArray items = new JsonArray();
		double goods = goods(shop, lines), shopCoupon = 0, platformCoupon = 0, waive = 0, cash = 0;
		int count = 0;
		for (Map.Entry<String, Integer> e : lines.entrySet()) {
			JsonObject pr = product(shop, e.getKey()), a = ShopApi.attr(pr, e.getKey());
			JsonObject off = b.shop.promo(shop, e.getKey(), 2), give = b.shop.promo(shop, e.getKey(), 3);
			int n = e.getValue();
			if (n > i(a, "stock", 0)) {
				throw new Backend.Fail(0, s(pr, "productName") + "库存不足");
			}
			JsonObject it = item(pr, a, n, d(a, "price"), 0);
			it.addProperty("prodImg", b.img("p" + s(pr, "productId")));
			items.add(it);
			count += n;
			if (off != null) {
				shopCoupon += (1 - d(off, "typeValue") / 100) * (d(a, "price") + d(a, "packCost")) * n;
			}
			if (give != null && n >= i(give, "typeNumber", 1)) {
				gift(items, shop, e.getKey());
			}
		}
		long dist = distance(p, shop);
		JsonObject m = methodId == null ? ShopApi.method(shop, dist) : find(shop.getAsJsonArray("deliveryMethods"), "deliveryMethodId", methodId);
		if (m == null) {
			throw new Backend.Fail(0, "配送方式不存在");
		}
		double fee = d(m, "deliveryFee");
		JsonObject filter = rule(obj(obj(shop, "activityList"), "activityPromotionFilter"), goods);
		for (JsonObject ri : filter == null ? new ArrayList<JsonObject>() : list(filter.getAsJsonArray("ruleItems"))) {
			double v = d(ri, "typeValue");
			int type = i(ri, "type", 0);
			platformCoupon += type == 1 ? v : type == 2 ? (1 - v / 100) * goods : 0;
			waive = type == 3 ? (v > 0 && fee >= v ? v : fee) : waive;
		}
		JsonObject shopRule = rule(obj(obj(shop, "activityList"), "activityShopPromotion"), goods);
		for (JsonObject ri : shopRule == null ? new ArrayList<JsonObject>() : list(shopRule.getAsJsonArray("ruleItems"))) {
			double v = d(ri, "typeValue");
			int type = i(ri, "type", 0);
			shopCoupon += type == 1 ? v : type == 2 ? (1 - v / 100) * goods : 0;
			fee = type == 3 ? v : fee;
			if (type == 4) {
				for (String id : s(ri, "gift").split(",")) {
					gift(items, shop, id.trim());
				}
			}
		}
		if (i(m, "deliveryMethodType", 1) != 1) {
			waive = 0;
		}
		if (voucherCode != null) {
			cash = d(b.user.usable(u, voucherCode, s(shop, "shopId"), goods), "cash");
		}
		if (i(m, "deliveryMethodType", 1) != 3 && dist > d(m, "deliveryMaxDistance")) {
			throw new Backend.Fail(500004, s(shop, "shopName") + "：当前位置超出配送范围");
		}
		if (goods - shopCoupon - platformCoupon < d(m, "beginMoney")) {
			throw new Backend.Fail(0, s(shop, "shopName") + "还差" + r2(d(m, "beginMoney") - goods + shopCoupon + platformCoupon) + "元起送");
		}
		double total = Math.max(0, scale(goods - platformCoupon - shopCoupon + fee - cash - waive));
		JsonObject o = new JsonObject();
		o.add("shopId", shop.get("shopId"));
		o.add("shopName", shop.get("shopName"));
		o.addProperty("shopImg", b.img("shop" + s(shop, "shopId")));
		o.addProperty("distance", dist);
		o.add("freePost", shop.get("freePost"));
		o.add("cutPost", shop.get("cutPost"));
		o.add("deliveryMethod", m.get("deliveryMethodType"));
		o.add("deliveryTime", m.get("deliveryTime"));
		o.add("deliveryPhone", m.get("deliveryPhone"));
		o.addProperty("goodAmount", r2(goods));
		o.addProperty("shopCoupon", r2(shopCoupon));
		o.addProperty("platformCoupon", r2(platformCoupon + waive));
		o.addProperty("orderDeliveryCost", r2(fee));
		o.addProperty("orderPaymentVoucher", r2(cash));
		o.addProperty("orderPerferentialAmount", r2(shopCoupon + platformCoupon + waive));
		o.addProperty("orderActualFee", total);
		o.addProperty("shouldPay", total);
		o.addProperty("orderPaymentUsedAccount", 0.0);
		o.addProperty("orderCount", count);
		o.addProperty("voucherCode", voucherCode);
		o.addProperty("voucherType", voucherCode == null ? "" : s(find(b.vouchers, "voucherCode", voucherCode), "type"));
		o.add("orderItemList", items);
		return o;
	}

	// 同 PriceUtils.floatScale：两位四舍五入后向下取一位
	private static double scale(double v) {
		return new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_FLOOR).doubleValue();
	}

	// 抵用券校验：voucherStr 与 handsetCartStr（prodAttrArray 为 JSON 文本）
	JsonObject checkVoucher(JsonObject p) {
		JsonObject u = b.user(p);
		JsonArray vs = arr(p.get("voucherStr"));
		if (vs.size() == 0) {
			throw new Backend.Fail(-4, "请输入抵用券");
		}
		JsonObject v = vs.get(0).getAsJsonObject();
		JsonObject car = find(arr(p.get("handsetCartStr")), "shopId", s(v, "shopId"));
		JsonObject shop = b.shop.shop(s(v, "shopId"));
		if (car == null || shop == null) {
			throw new Backend.Fail(-20, "该商家不存在");
		}
		JsonObject r = new JsonObject();
		r.add("handsetVoucher", b.user.usable(u, s(v, "voucherCode"), s(shop, "shopId"), goods(shop, lines(car))));
		r.addProperty("msg", "抵用券可用");
		return r;
	}

	/* ---------------- 订单 ---------------- */

	List<JsonObject> userOrders(JsonObject u) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : list(b.orders)) {
			if (s(o, "userId").equals(s(u, "userId"))) {
				l.add(0, o);
			}
		}
		return l;
	}

	private JsonObject userOrder(JsonObject u, String code) {
		for (JsonObject o : userOrders(u)) {
			if (s(o, "orderCode").equals(code)) {
				return o;
			}
		}
		throw new Backend.Fail(0, "订单不存在");
	}

	JsonObject createOrder(JsonObject p) {
		return create(b.user(p), p);
	}

	/**
	 * 下单：每店一个子订单（sonOrderList），父订单汇总金额与全部商品。payMethod 0 货到付款、1 在线支付、2 余额；
	 * userAccount 为余额抵扣，payMethodActivityId 为银行卡活动。库存与销量随之变化，抵用券记为已用。
	 */
	private JsonObject create(JsonObject u, JsonObject p) {
		JsonArray cart = arr(p.get("handsetCartStr"));
		if (cart.size() == 0) {
			throw new Backend.Fail(-23, "购物车为空，无法提交订单");
		}
		int payMethod = i(p, "payMethod", 0);
		double account = d(p, "userAccount");
		if (account > d(u, "balance") + 0.001) {
			throw new Backend.Fail(0, "账户余额不足");
		}
		String code = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "SJD" + String.format("%05d", ++b.seq);
		JsonObject head = new JsonObject();
		head.addProperty("orderCode", code);
		head.add("userId", u.get("userId"));
		head.addProperty("orderSource", i(p, "orderSource", 4));
		head.addProperty("orderStatus", 0);
		head.addProperty("orderBookingType", 0);
		head.addProperty("goodReceiver", s(p, "person"));
		head.addProperty("receiverMobile", s(p, "mobile"));
		head.addProperty("receiverAddress", s(p, "address"));
		head.addProperty("createTime", Backend.time(System.currentTimeMillis()));
		head.addProperty("orderPaymentMethod", payMethod);
		head.addProperty("onlinePayMethod", 0);
		head.addProperty("onlinePayStatus", 0);
		head.addProperty("orderPaymentStatus", 0);
		head.addProperty("extCanChangePayMethod", payMethod == 1 ? 1 : 0);
		head.addProperty("extCancelOrder", 1);
		JsonArray sons = new JsonArray(), items = new JsonArray();
		List<JsonObject> used = new ArrayList<JsonObject>();
		for (JsonObject car : list(cart)) {
			String shopId = s(car, "shopId");
			JsonObject shop = b.shop.shop(shopId);
			if (shop == null) {
				throw new Backend.Fail(-20, "该商家不存在");
			}
			JsonObject dm = find(arr(p.get("deliveryMethodParam")), "shopId", shopId), v = find(arr(p.get("voucherStr")), "shopId", shopId);
			JsonObject o = shopOrder(u, p, shop, lines(car), s(dm, "deliveryMethodId"), s(v, "voucherCode"));
			for (Map.Entry<String, JsonElement> e : head.entrySet()) {
				o.add(e.getKey(), e.getValue().deepCopy());
			}
			o.addProperty("orderCode", code + "-" + (sons.size() + 1));
			JsonObject remark = find(arr(p.get("remark")), "shopId", shopId), when = find(arr(p.get("yuyueDateTimeStr")), "shopId", shopId);
			o.addProperty("userRemark", remark == null ? "" : s(remark, "remark"));
			if (when != null) {
				int day = i(when, "date", 0), slot = i(when, "time", 0);
				if (slot < 0 || slot >= 48 || ShopApi.bin(shop, day).charAt(slot) != '1') {
					throw new Backend.Fail(-26, s(shop, "shopName") + "：预约时段不可用");
				}
				o.addProperty("orderBookingType", 1);
				o.addProperty("expectedReceiveDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + day * DAY)));
				o.addProperty("expectedReceiveTimePeriod", slot);
			} else if (!ShopApi.inBusiness(shop)) {
				throw new Backend.Fail(-26, s(shop, "shopName") + "已打烊，请选择预约时间");
			}
			if (v != null) {
				used.add(find(b.vouchers, "voucherCode", s(v, "voucherCode")));
			}
			items.addAll(o.getAsJsonArray("orderItemList"));
			sons.add(o);
		}
		// 银行卡活动：首个金额区间相符的活动，1 立减，2 折扣（onceAmount 封顶）
		JsonObject activity = payActivity(i(p, "payMethodActivityId", 0));
		double total = sum(sons, "shouldPay"), cut = 0;
		if (payMethod == 1 && activity != null && total >= d(activity, "manBeginAmount")
				&& (d(activity, "manEndAmount") == 0 || total <= d(activity, "manEndAmount"))) {
			cut = i(activity, "activityType", 0) == 1 ? d(activity, "jianAmount") : total * (1 - d(activity, "discountRate"));
			cut = i(activity, "activityType", 0) == 2 && d(activity, "onceAmount") != 0 ? Math.min(cut, d(activity, "onceAmount")) : cut;
		}
		spread(sons, cut, "orderPerferentialAmount");
		spread(sons, account, "orderPaymentUsedAccount");
		u.addProperty("balance", r2(d(u, "balance") - account));
		for (JsonObject v : used) {
			v.addProperty("status", 13);
		}
		for (JsonObject o : list(sons)) {
			for (JsonObject it : list(o.getAsJsonArray("orderItemList"))) {
				take(o, it);
			}
		}
		JsonObject parent = head.deepCopy();
		JsonObject first = sons.get(0).getAsJsonObject();
		for (String k : new String[] { "shopId", "shopName", "shopImg", "distance", "freePost", "cutPost", "deliveryMethod", "deliveryTime",
				"deliveryPhone", "userRemark", "orderBookingType", "expectedReceiveDate", "expectedReceiveTimePeriod", "voucherType" }) {
			if (first.has(k)) {
				parent.add(k, first.get(k));
			}
		}
		parent.add("orderItemList", items);
		parent.add("sonOrderList", sons);
		paid(parent);
		b.orders.add(parent);
		JsonObject r = msg("下单成功");
		r.addProperty("orderCode", code);
		return r;
	}

	// 下单后扣库存、加销量；限量特价同时扣特价库存
	private void take(JsonObject o, JsonObject it) {
		JsonObject shop = b.shop.shop(s(o, "shopId")), pr = b.shop.productOfAttr(s(it, "productAttrId"));
		if (i(it, "isGift", 0) == 1 || pr == null) {
			return;
		}
		JsonObject a = ShopApi.attr(pr, s(it, "productAttrId")), promo = b.shop.promo(shop, s(a, "productAttrId"), 1);
		int n = i(it, "itemCount", 0);
		a.addProperty("stock", Math.max(0, i(a, "stock", 0) - n));
		pr.addProperty("sales", i(pr, "sales", 0) + n);
		if (promo != null && i(promo, "isStock", 0) == 1) {
			promo.addProperty("stock", Math.max(0, i(promo, "stock", 0) - n));
		}
	}

	private JsonObject payActivity(int id) {
		for (JsonObject m : list(b.payMethods)) {
			JsonObject a = find(m.getAsJsonArray("activityList"), "id", id + "");
			if (a != null) {
				return a;
			}
		}
		return null;
	}

	private static double sum(JsonArray sons, String k) {
		double v = 0;
		for (JsonObject o : list(sons)) {
			v += d(o, k);
		}
		return r2(v);
	}

	// 从各子订单的应付里依次扣减 amount，记入 field
	private static void spread(JsonArray sons, double amount, String field) {
		for (JsonObject o : list(sons)) {
			double take = Math.min(amount, d(o, "shouldPay"));
			o.addProperty("shouldPay", r2(d(o, "shouldPay") - take));
			o.addProperty(field, r2(d(o, field) + take));
			amount -= take;
		}
	}

	// 父订单汇总子订单金额；货到付款以外应付为 0 即已支付
	private static void paid(JsonObject parent) {
		JsonArray sons = parent.getAsJsonArray("sonOrderList");
		for (String k : AMOUNTS) {
			parent.addProperty(k, sum(sons, k));
		}
		boolean paid = i(parent, "orderPaymentMethod", 0) != 0 && d(parent, "shouldPay") == 0;
		setAll(parent, "orderPaymentStatus", new JsonPrimitive(paid ? 1 : 0));
		setAll(parent, "onlinePayStatus", new JsonPrimitive(paid ? 1 : 0));
	}

	private static void setAll(JsonObject parent, String k, JsonElement v) {
		parent.add(k, v);
		for (JsonObject o : list(parent.getAsJsonArray("sonOrderList"))) {
			o.add(k, v);
		}
	}

	// 种子订单：按与客户端相同的参数下单，再置为已完成(5)、已取消(7)或留作待确认(0，可取消)
	void seed(JsonObject spec) {
		JsonObject u = find(b.users, "userId", s(spec, "userId"));
		JsonObject a = find(b.addresses, "userId", s(spec, "userId"));
		JsonObject p = new JsonObject();
		p.addProperty("handsetCartStr", spec.get("cart").toString());
		p.add("payMethod", spec.get("payMethod"));
		p.addProperty("person", s(a, "receiverName"));
		p.addProperty("mobile", s(a, "receiverMobile"));
		p.addProperty("address", s(a, "preAddr") + s(a, "detailAddr"));
		p.addProperty("userX", s(a, "lonPoint"));
		p.addProperty("userY", s(a, "latPoint"));
		JsonObject o = userOrder(u, s(create(u, p), "orderCode"));
		long at = System.currentTimeMillis() - i(spec, "daysAgo", 1) * DAY;
		int status = i(spec, "status", 5);
		setAll(o, "orderStatus", new JsonPrimitive(status));
		setAll(o, "extCancelOrder", new JsonPrimitive(status == 0 ? 1 : 0));
		setAll(o, "createTime", new JsonPrimitive(Backend.time(at)));
		if (status == 5) {
			setAll(o, "orderConfirmTime", new JsonPrimitive(Backend.time(at + 5 * 60000)));
			setAll(o, "orderShippingTime", new JsonPrimitive(Backend.time(at + 15 * 60000)));
			setAll(o, "orderArrivedTime", new JsonPrimitive(Backend.time(at + 40 * 60000)));
		} else if (status == 7) {
			setAll(o, "orderCanceledTime", new JsonPrimitive(Backend.time(at + 3 * 60000)));
		}
		// repeat：同样的订单再复制几份（不再扣库存），订单号另取
		for (int n = 1; n < i(spec, "repeat", 1); n++) {
			JsonObject c = o.deepCopy();
			c.addProperty("orderCode", s(o, "orderCode").replaceAll("\\d+$", String.format("%05d", ++b.seq)));
			b.orders.add(c);
		}
	}

	// orderStatus 100 进行中（0..4、9），101 已完成（5），102 已取消（7）
	JsonObject orderList(JsonObject p) {
		int group = i(p, "orderStatus", 100);
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject o : userOrders(b.user(p))) {
			int st = i(o, "orderStatus", 0);
			if (group == 101 ? st == 5 : group == 102 ? st == 7 : st != 5 && st != 7) {
				all.add(o);
			}
		}
		JsonObject r = new JsonObject();
		page(r, "orderList", all, i(p, "toPage", 1), i(p, "pageRows", 10));
		return r;
	}

	JsonObject order(JsonObject p) {
		JsonArray a = new JsonArray();
		a.add(userOrder(b.user(p), s(p, "orderCode")));
		JsonObject r = new JsonObject();
		r.add("orderList", a);
		return r;
	}

	// 取消未确认的订单：退回余额、恢复抵用券
	JsonObject cancel(JsonObject p) {
		JsonObject u = b.user(p), o = userOrder(u, s(p, "orderCode"));
		if (i(o, "orderStatus", 0) != 0) {
			throw new Backend.Fail(0, i(o, "orderStatus", 0) == 7 ? "订单已取消" : "商家已接单，订单不能取消");
		}
		u.addProperty("balance", r2(d(u, "balance") + d(o, "orderPaymentUsedAccount")));
		for (JsonObject son : list(o.getAsJsonArray("sonOrderList"))) {
			JsonObject v = find(b.vouchers, "voucherCode", s(son, "voucherCode"));
			if (v != null) {
				v.addProperty("status", 11);
			}
		}
		setAll(o, "orderStatus", new JsonPrimitive(7));
		setAll(o, "extCancelOrder", new JsonPrimitive(0));
		setAll(o, "extCanChangePayMethod", new JsonPrimitive(0));
		setAll(o, "orderCanceledTime", new JsonPrimitive(Backend.time(System.currentTimeMillis())));
		return msg("订单已取消");
	}

	// 未支付订单改支付方式；userAccount 为余额抵扣总额
	JsonObject changePayMethod(JsonObject p) {
		JsonObject u = b.user(p), o = userOrder(u, s(p, "orderCode"));
		if (i(o, "orderStatus", 0) == 7 || i(o, "orderPaymentStatus", 0) == 1) {
			throw new Backend.Fail(0, "订单不能修改支付方式");
		}
		double more = r2(d(p, "userAccount") - d(o, "orderPaymentUsedAccount"));
		if (more > d(u, "balance") + 0.001) {
			throw new Backend.Fail(0, "账户余额不足");
		}
		if (more > 0) {
			spread(o.getAsJsonArray("sonOrderList"), more, "orderPaymentUsedAccount");
			u.addProperty("balance", r2(d(u, "balance") - more));
		}
		setAll(o, "orderPaymentMethod", new JsonPrimitive(i(p, "payMethod", 0)));
		setAll(o, "onlinePayMethod", new JsonPrimitive(i(p, "onlinePayMethod", 0)));
		JsonObject m = find(b.payMethods, "type", s(p, "onlinePayMethod"));
		setAll(o, "onlinePayMethodName", new JsonPrimitive(m == null ? "" : s(m, "name")));
		setAll(o, "onlinePayMethodLogo", new JsonPrimitive(m == null ? "" : s(m, "logoUrl")));
		paid(o);
		return msg("修改成功");
	}

	/* ---------------- 支付方式、上传、统计 ---------------- */

	// 本城可用的在线支付方式
	JsonObject onlinePayMethods(JsonObject p) {
		b.user(p);
		JsonArray a = new JsonArray();
		for (JsonObject m : list(b.payMethods)) {
			if (("," + s(m, "cityIds") + ",").contains("," + s(p, "cityId") + ",")) {
				a.add(m);
			}
		}
		JsonObject r = new JsonObject();
		r.add("onlinePayMethods", a);
		return r;
	}

	// 头像上传（multipart 的 image 段），保存后作为用户头像
	JsonObject imageUpload(JsonObject p) {
		JsonObject u = b.user(p);
		if (b.upload == null) {
			throw new Backend.Fail(-4, "没有图片");
		}
		String path = "/upload/" + s(u, "userId") + "_" + (++b.seq) + ".png";
		b.files.put(path, b.upload);
		u.addProperty("picUrlBig", b.base + path);
		JsonObject r = msg("上传成功");
		r.addProperty("picUrlBig", b.base + path);
		return r;
	}

	// 接口调用统计：收下保存
	JsonObject upLoadInter(JsonObject p) {
		b.census.addAll(arr(p.get("upList")));
		return msg("上传成功");
	}

	/**
	 * 支付网关替身（计费服务）：handsetPay.do 交出支付串（4 微信 payString 对象，5 支付宝订单串，其他银行 payType 3 的 HTML 页），
	 * payResultQuery.do 永远回答未支付；没有任何途径把订单变成已支付。
	 */
	JsonObject gateway(String path, Map<String, String> form) {
		String code = form.get("orderCode");
		JsonObject o = null;
		for (JsonObject x : list(b.orders)) {
			o = s(x, "orderCode").equals(code) ? x : o;
		}
		JsonObject r = new JsonObject();
		r.addProperty("orderCode", code);
		if (path.endsWith("/payResultQuery.do")) {
			r.addProperty("orderPaymentStatus", 0);
			r.addProperty("actuallyPay", "0");
			r.addProperty("bankType", "");
			r.addProperty("error", "订单未支付");
		} else if (o == null || !path.endsWith("/handsetPay.do")) {
			r.addProperty("status", 0);
			r.addProperty("error", "订单不存在");
		} else {
			int type = form.containsKey("type") && form.get("type").matches("\\d+") ? Integer.parseInt(form.get("type")) : 0;
			r.addProperty("status", 1);
			r.addProperty("payMethod", type);
			r.addProperty("payType", 3);
			if (type == 4) {
				JsonObject wx = new JsonObject();
				wx.addProperty("appId", "wx0000000000000000");
				wx.addProperty("partnerId", "1000000000");
				wx.addProperty("prepayId", "wx" + code);
				wx.addProperty("nonceStr", Long.toHexString(b.random.nextLong()));
				wx.addProperty("timeStamp", System.currentTimeMillis() / 1000 + "");
				wx.addProperty("packageWX", "Sign=WXPay");
				wx.addProperty("sign", "unsigned");
				r.add("payString", wx);
			} else if (type == 5) {
				r.addProperty("payString", "out_trade_no=\"" + code + "\"&subject=\"零号线订单\"&total_fee=\"" + s(o, "shouldPay") + "\"");
			} else {
				r.addProperty("payString", "<html><body><h3>银行支付</h3><p>订单 " + code + " 应付 ￥" + s(o, "shouldPay")
						+ "</p><p>此为测试环境，不能付款。</p></body></html>");
			}
		}
		return r;
	}
}
