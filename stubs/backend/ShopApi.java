// Stand-in backend replacement: cities and delivery areas, banners, shops, products, search and appraisals.
package backend;

import static backend.Backend.d;
import static backend.Backend.distance;
import static backend.Backend.find;
import static backend.Backend.i;
import static backend.Backend.list;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ShopApi {

	private final Backend b;
	private final Map<String, JsonObject> attrProduct = new HashMap<String, JsonObject>();

	ShopApi(Backend b) {
		this.b = b;
		for (JsonObject pr : list(b.products)) {
			for (JsonObject a : list(pr.getAsJsonArray("attrList"))) {
				attrProduct.put(s(a, "productAttrId"), pr);
			}
		}
		b.route("/map/cityList", this::cityList);
		b.route("/map/cityAndArea", this::cityAndArea);
		b.route("/mcms/bannerList", this::bannerList);
		b.route("/mcms/promotion", this::promotion);
		b.route("/mcms/guess", this::guess);
		b.route("/shop/topsearchwords", this::topSearchWords);
		b.route("/shop/buynowlist", this::buyNowList);
		b.route("/search/shop", this::searchShop);
		b.route("/shop/shopList", this::shopList);
		b.route("/shop/shopDetail", this::shopDetail);
		b.route("/shop/productList", this::productList);
		b.route("/shop/productdetail", this::productDetail);
		b.route("/shop/productdetailpicture", this::productDetailPicture);
		b.route("/shop/productappraises", this::productAppraises);
		b.route("/appraise/selectListByShopId", this::shopAppraises);
	}

	/* ---------------- 城市、轮播、首页 ---------------- */

	JsonObject cityList(JsonObject p) {
		JsonArray a = new JsonArray();
		for (JsonObject c : list(b.cities)) {
			JsonObject city = new JsonObject();
			city.add("cityId", c.get("cityId"));
			city.add("cityName", c.get("cityName"));
			a.add(city);
		}
		JsonObject r = new JsonObject();
		r.add("cityList", a);
		return r;
	}

	// 配送区域多边形 lastURL = "经度_纬度,..."
	JsonObject cityAndArea(JsonObject p) {
		JsonObject c = find(b.cities, "cityId", s(p, "cityId"));
		JsonObject r = new JsonObject();
		r.add("areaList", c == null ? new JsonArray() : c.get("areas"));
		return r;
	}

	JsonObject bannerList(JsonObject p) {
		JsonObject c = find(b.cities, "cityId", s(p, "cityId"));
		JsonObject r = new JsonObject();
		r.add("bannerList", c == null ? new JsonArray() : c.get("banners"));
		return r;
	}

	JsonObject topSearchWords(JsonObject p) {
		JsonObject c = find(b.cities, "cityId", s(p, "cityId"));
		JsonArray words = c == null ? new JsonArray() : c.getAsJsonArray("hotWords");
		JsonObject r = new JsonObject();
		r.addProperty("size", words.size());
		r.add("hotWords", words);
		return r;
	}

	// 优惠专区：本城有促销的店铺，附促销商品（最多三个）
	JsonObject promotion(JsonObject p) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject shop : cityShops(p)) {
			if (!shop.has("activityList")) {
				continue;
			}
			JsonObject c = new JsonObject();
			c.add("shopId", shop.get("shopId"));
			c.add("shopName", shop.get("shopName"));
			c.addProperty("shopLogo", b.img("shop" + s(shop, "shopId")));
			c.add("shopAnounce", shop.get("shopAnounce"));
			c.add("promotionInfo", shop.get("promotionInfo"));
			JsonArray items = new JsonArray();
			for (JsonObject pr : shopProducts(shop)) {
				JsonObject a = pr.getAsJsonArray("attrList").get(0).getAsJsonObject();
				JsonObject promo = promo(shop, s(a, "productAttrId"), 1);
				JsonObject item = new JsonObject();
				item.addProperty("imageUrl", b.img("p" + s(pr, "productId")));
				item.addProperty("originPrice", s(a, "price"));
				item.addProperty("promotionPrice", promo == null ? "0" : s(promo, "typeValue"));
				if (items.size() < 3) {
					items.add(item);
				}
			}
			c.add("productList", items);
			all.add(c);
		}
		JsonObject r = new JsonObject();
		page(r, "shopList", all, i(p, "toPage", 1), i(p, "pageRows", 20));
		return r;
	}

	// 猜你喜欢：本城商品按销量排序
	JsonObject guess(JsonObject p) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject pr : cityProducts(p)) {
			JsonObject a = pr.getAsJsonArray("attrList").get(0).getAsJsonObject();
			JsonObject promo = promo(shop(s(pr, "shopId")), s(a, "productAttrId"), 1);
			JsonObject g = new JsonObject();
			g.add("productId", pr.get("productId"));
			g.addProperty("productAttrId", s(a, "productAttrId"));
			g.addProperty("imageUrl", b.img("p" + s(pr, "productId")));
			g.add("productName", pr.get("productName"));
			g.addProperty("originPrice", s(a, "price"));
			g.addProperty("promotionPrice", promo == null ? "-1" : s(promo, "typeValue"));
			all.add(g);
		}
		JsonObject r = new JsonObject();
		page(r, "guessLikeOnes", all, i(p, "toPage", 1), i(p, "pageRows", 20));
		return r;
	}

	JsonObject buyNowList(JsonObject p) {
		JsonArray a = new JsonArray();
		for (JsonObject pr : cityProducts(p)) {
			if (pr.has("buyNow")) {
				a.add(productJson(pr, p, true));
			}
		}
		JsonObject r = new JsonObject();
		r.add("buynowList", a);
		return r;
	}

	/* ---------------- 店铺 ---------------- */

	// 按关键字搜索本城店铺：店名、简介或商品名包含关键字，按距离排序
	JsonObject searchShop(JsonObject p) {
		String key = s(p, "keyword") == null ? "" : s(p, "keyword").trim();
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject shop : cityShops(p)) {
			boolean hit = s(shop, "shopName").contains(key) || s(shop, "shortMsg").contains(key);
			for (JsonObject pr : shopProducts(shop)) {
				hit = hit || s(pr, "productName").contains(key);
			}
			if (hit) {
				all.add(shopJson(shop, p));
			}
		}
		sort(all, 1);
		JsonObject r = new JsonObject();
		page(r, "shopList", all, i(p, "toPage", 1), i(p, "pageRows", 10));
		return r;
	}

	/**
	 * 分类店铺列表：shopType 1..7（0 或缺省为全部），distance 为最远距离（米），
	 * sort（R.array.sort 的序号）0 默认排序、1 距离最近、2 评分最高、3 起送价最低；shopStatus、isInBusiness 非空时过滤。
	 */
	JsonObject shopList(JsonObject p) {
		int type = i(p, "shopType", 0), max = i(p, "distance", 0);
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject shop : cityShops(p)) {
			JsonObject j = shopJson(shop, p);
			if ((type <= 0 || type == i(shop, "shopType", 0)) && (max <= 0 || d(j, "distance") <= max)
					&& (i(p, "shopStatus", -1) < 0 || i(p, "shopStatus", -1) == i(j, "shopStatus", 0))
					&& (i(p, "isInBusiness", -1) < 0 || i(p, "isInBusiness", -1) == i(j, "isInBusiness", 0))) {
				all.add(j);
			}
		}
		sort(all, i(p, "sort", 0));
		JsonObject r = new JsonObject();
		page(r, "shopList", all, i(p, "toPage", 1), i(p, "pageRows", 20));
		return r;
	}

	private static void sort(List<JsonObject> shops, final int sort) {
		Collections.sort(shops, new Comparator<JsonObject>() {
			public int compare(JsonObject x, JsonObject y) {
				switch (sort) {
				case 2:
					return Double.compare(d(y, "avgAppPoint"), d(x, "avgAppPoint"));
				case 3:
					return Double.compare(d(x, "deliveryBeginMoney"), d(y, "deliveryBeginMoney"));
				case 0:
					int open = i(y, "isInBusiness", 0) - i(x, "isInBusiness", 0);
					if (open != 0) {
						return open;
					}
				default:
					return Double.compare(d(x, "distance"), d(y, "distance"));
				}
			}
		});
	}

	// 店铺详情：不存在回 500001，超出配送范围回 500004
	JsonObject shopDetail(JsonObject p) {
		JsonObject shop = shop(s(p, "shopId"));
		if (shop == null) {
			throw new Backend.Fail(500001, "该店铺不存在");
		}
		JsonObject j = shopJson(shop, p);
		if (i(j, "isOutOfSize", 1) == 0) {
			throw new Backend.Fail(500004, "当前位置超出该店铺配送范围");
		}
		JsonArray types = new JsonArray();
		for (JsonObject t : list(shop.getAsJsonArray("types"))) {
			JsonObject type = t.deepCopy();
			type.addProperty("shopId", s(shop, "shopId"));
			types.add(type);
		}
		JsonArray recommend = new JsonArray();
		for (JsonObject pr : shopProducts(shop)) {
			if (pr.has("recommend")) {
				recommend.add(productJson(pr, p, false));
			}
		}
		JsonObject r = new JsonObject();
		r.add("shop", j);
		r.add("shopProdTypeList", types);
		r.add("tuijianProdList", recommend);
		return r;
	}

	JsonObject productList(JsonObject p) {
		JsonObject shop = shop(s(p, "shopId"));
		if (shop == null) {
			throw new Backend.Fail(-20, "该商家不存在");
		}
		String type = s(p, "shopProdTypeId");
		JsonArray a = new JsonArray();
		for (JsonObject pr : shopProducts(shop)) {
			if (s(pr, "typeId").equals(type)) {
				a.add(productJson(pr, p, false));
			}
		}
		JsonObject map = new JsonObject();
		map.add(type, a);
		JsonObject r = new JsonObject();
		r.add("productMap", map);
		return r;
	}

	/* ---------------- 商品 ---------------- */

	// 商品详情：不存在 -7，已下架 500005，超出配送范围 500004
	JsonObject productDetail(JsonObject p) {
		JsonObject pr = find(b.products, "productId", s(p, "productId"));
		if (pr == null) {
			throw new Backend.Fail(-7, "该商品信息不存在");
		}
		if (i(pr, "productStatus", 1) != 1) {
			throw new Backend.Fail(500005, "该商品已下架");
		}
		JsonObject j = productJson(pr, p, true);
		if (i(j.getAsJsonObject("shop"), "isOutOfSize", 1) == 0) {
			throw new Backend.Fail(500004, "当前位置超出该商品配送范围");
		}
		JsonObject r = new JsonObject();
		r.add("product", j);
		return r;
	}

	JsonObject productDetailPicture(JsonObject p) {
		JsonObject pr = find(b.products, "productId", s(p, "productId"));
		if (pr == null) {
			throw new Backend.Fail(-7, "该商品信息不存在");
		}
		JsonObject r = new JsonObject();
		r.add("productImageUrl", pictures(pr));
		return r;
	}

	// 商品评价（分页参数名为 pageNum / pageRow）
	JsonObject productAppraises(JsonObject p) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject a : list(b.appraisals)) {
			if (s(p, "productId") != null && s(p, "productId").equals(s(a, "productId"))) {
				JsonObject c = writer(a);
				c.add("content", a.get("content"));
				c.add("score", a.get("score"));
				all.add(c);
			}
		}
		JsonObject r = new JsonObject();
		page(r, "comments", all, i(p, "pageNum", 1), i(p, "pageRow", 20));
		r.addProperty("totalRows", all.size());
		r.add("pageAmount", r.getAsJsonObject("page").get("pageAmount"));
		return r;
	}

	JsonObject shopAppraises(JsonObject p) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject a : list(b.appraisals)) {
			if (s(a, "shopId").equals(s(p, "shopId"))) {
				JsonObject c = writer(a);
				c.add("appraiseContentShop", a.get("content"));
				c.add("generalScore", a.get("score"));
				all.add(c);
			}
		}
		JsonObject r = new JsonObject();
		page(r, "appraiseList", all, i(p, "toPage", 1), i(p, "pageRows", 20));
		return r;
	}

	// 评价人：昵称、等级与时间
	private JsonObject writer(JsonObject a) {
		JsonObject u = find(b.users, "userId", s(a, "userId"));
		JsonObject c = new JsonObject();
		c.addProperty("userName", u == null || s(u, "nickName").isEmpty() ? "匿名用户" : s(u, "nickName"));
		c.addProperty("userLevel", u == null ? "1" : s(u, "userLevel"));
		c.add("commentTime", a.get("commentTime"));
		return c;
	}

	/* ---------------- 共用：查找、营业时间、店铺与商品的 JSON ---------------- */

	JsonObject shop(String id) {
		return find(b.shops, "shopId", id);
	}

	JsonObject productOfAttr(String attrId) {
		return attrProduct.get(attrId);
	}

	static JsonObject attr(JsonObject product, String attrId) {
		return find(product.getAsJsonArray("attrList"), "productAttrId", attrId);
	}

	// 用户所在城市（cityId）的店铺
	private List<JsonObject> cityShops(JsonObject p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject shop : list(b.shops)) {
			if (s(shop, "cityId").equals(s(p, "cityId"))) {
				l.add(shop);
			}
		}
		return l;
	}

	// 店铺在架商品
	List<JsonObject> shopProducts(JsonObject shop) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject pr : list(b.products)) {
			if (s(pr, "shopId").equals(s(shop, "shopId")) && i(pr, "productStatus", 1) == 1) {
				l.add(pr);
			}
		}
		return l;
	}

	// 本城在架商品，按销量从高到低
	private List<JsonObject> cityProducts(JsonObject p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject shop : cityShops(p)) {
			l.addAll(shopProducts(shop));
		}
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject x, JsonObject y) {
				return i(y, "sales", 0) - i(x, "sales", 0);
			}
		});
		return l;
	}

	// 店铺促销里某规格的单品促销（type 1 特价，2 折扣，3 满件赠）
	JsonObject promo(JsonObject shop, String attrId, int type) {
		JsonObject al = obj(shop, "activityList");
		if (al != null && al.has("activityProductPromotionList")) {
			for (JsonObject pp : list(al.getAsJsonArray("activityProductPromotionList"))) {
				for (JsonObject ap : list(pp.getAsJsonArray("productAttrPromotions"))) {
					if (s(ap, "productAttrId").equals(attrId) && i(ap, "type", 0) == type) {
						return ap;
					}
				}
			}
		}
		return null;
	}

	// busiTime 形如 "10:00-14:00,16:30-22:00"，minute 为当天的分钟数
	static boolean open(JsonObject shop, int minute) {
		for (String range : s(shop, "busiTime").split(",")) {
			String[] t = range.trim().split("[-:]");
			int from = Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]), to = Integer.parseInt(t[2]) * 60 + Integer.parseInt(t[3]);
			if (minute >= from && minute < to) {
				return true;
			}
		}
		return false;
	}

	static int nowMinute() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	static boolean inBusiness(JsonObject shop) {
		return i(shop, "shopStatus", 1) == 1 && open(shop, nowMinute());
	}

	// 第 day 天（0 今天）的 48 个半小时时段：整段都在营业时间内（今天还须晚于当前）为 '1'
	static String bin(JsonObject shop, int day) {
		StringBuilder bin = new StringBuilder();
		for (int slot = 0; slot < 48; slot++) {
			int m = slot * 30;
			boolean ok = i(shop, "shopStatus", 1) == 1 && open(shop, m) && open(shop, m + 29) && (day > 0 || m > nowMinute());
			bin.append(ok ? '1' : '0');
		}
		return bin.toString();
	}

	// 离用户最近可用的配送方式：能送到的第一个，都送不到时取第一个
	static JsonObject method(JsonObject shop, long distance) {
		JsonArray methods = shop.getAsJsonArray("deliveryMethods");
		for (JsonObject m : list(methods)) {
			if (distance <= d(m, "deliveryMaxDistance")) {
				return m;
			}
		}
		return methods.get(0).getAsJsonObject();
	}

	// 店铺 JSON（同时满足 entity.Shop 与 entity.ShopDetail）：附距离、营业状态、配送方式、统计
	JsonObject shopJson(JsonObject shop, JsonObject p) {
		JsonObject j = shop.deepCopy();
		long dist = distance(p, shop);
		JsonObject m = method(shop, dist);
		j.addProperty("logo", b.img("shop" + s(shop, "shopId")));
		j.addProperty("distance", dist);
		j.addProperty("isInBusiness", inBusiness(shop) ? 1 : 0);
		j.addProperty("isOutOfSize", dist <= d(m, "deliveryMaxDistance") ? 1 : 0);
		j.add("deliveryMethodId", m.get("deliveryMethodId"));
		j.add("deliveryMethodType", m.get("deliveryMethodType"));
		j.add("deliveryFee", m.get("deliveryFee"));
		j.add("deliveryBeginMoney", m.get("beginMoney"));
		j.add("deliveryMaxDistance", m.get("deliveryMaxDistance"));
		j.add("deliveryPhone", m.get("deliveryPhone"));
		j.add("deliveryTime", m.get("deliveryTime"));
		j.addProperty("hasPromotion", shop.has("activityList") ? 1 : 0);
		double score = 0;
		int n = 0, sales = 0, collected = 0;
		for (JsonObject a : list(b.appraisals)) {
			if (s(a, "shopId").equals(s(shop, "shopId"))) {
				score += d(a, "score");
				n++;
			}
		}
		for (JsonObject pr : shopProducts(shop)) {
			sales += i(pr, "sales", 0);
		}
		for (JsonObject f : list(b.favourites)) {
			collected += i(f, "type", 0) == 0 && s(f, "thingId").equals(s(shop, "shopId")) ? 1 : 0;
		}
		j.addProperty("avgAppPoint", n == 0 ? 0 : Backend.r2(score / n));
		j.addProperty("commentsAmount", n);
		j.addProperty("salesInWeek", sales);
		j.addProperty("saleAmount", sales);
		j.addProperty("collectedNum", collected);
		return j;
	}

	private static JsonObject dict(String value) {
		JsonObject d = new JsonObject();
		d.addProperty("dictValue", value);
		return d;
	}

	private JsonArray pictures(JsonObject pr) {
		JsonArray a = new JsonArray();
		for (int n = 1; n <= i(pr, "pictures", 0); n++) {
			a.add(b.img("p" + s(pr, "productId") + "_" + n));
		}
		return a;
	}

	/**
	 * 商品 JSON（entity.Product）：规格行带 dictOne(规格)/dictTwo(口味) 与特价，priceDownAttr 为到手价最低的规格，
	 * withShop 时附店铺。
	 */
	JsonObject productJson(JsonObject pr, JsonObject p, boolean withShop) {
		JsonObject shop = shop(s(pr, "shopId"));
		JsonObject j = pr.deepCopy();
		String image = b.img("p" + s(pr, "productId"));
		j.addProperty("imageUrl", image);
		j.add("productImageUrl", pictures(pr));
		if (i(pr, "pictures", 0) > 0) {
			j.addProperty("article", "图文详情");
		}
		int collected = 0;
		for (JsonObject f : list(b.favourites)) {
			collected += i(f, "type", 0) == 1 && s(f, "thingId").equals(s(pr, "productId")) ? 1 : 0;
		}
		j.addProperty("collectedNum", collected);
		JsonObject low = null;
		double min = Double.MAX_VALUE, max = 0;
		for (JsonObject a : list(j.getAsJsonArray("attrList"))) {
			JsonObject promo = promo(shop, s(a, "productAttrId"), 1);
			double price = promo == null ? d(a, "price") : d(promo, "typeValue");
			a.add("productId", pr.get("productId"));
			a.add("productName", pr.get("productName"));
			a.addProperty("shopId", s(pr, "shopId"));
			a.addProperty("imageUrl", image);
			a.addProperty("extIsCuxiao", promo == null ? 0 : 1);
			a.addProperty("promotionPrice", promo == null ? 0 : d(promo, "typeValue"));
			a.addProperty("promotionStock", promo != null && i(promo, "isStock", 0) == 1 ? i(promo, "stock", 0) : i(a, "stock", 0));
			if (a.has("spec")) {
				a.add("dictOne", dict(s(a, "spec")));
			}
			if (a.has("flavor")) {
				a.add("dictTwo", dict(s(a, "flavor")));
			}
			if (price < min) {
				min = price;
				low = a;
			}
			max = Math.max(max, price);
		}
		j.addProperty("priceRange", min == max ? Backend.r2(min) + "" : Backend.r2(min) + "-" + Backend.r2(max));
		JsonObject down = new JsonObject();
		for (String k : new String[] { "productId", "productAttrId", "price", "promotionPrice", "packCost", "stock", "extIsCuxiao" }) {
			down.add(k, low.get(k));
		}
		j.add("priceDownAttr", down);
		if (withShop) {
			j.add("shop", shopJson(shop, p));
		}
		return j;
	}
}
