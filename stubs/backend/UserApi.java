// Stand-in backend replacement: users, SMS codes, account, addresses, vouchers and favourites.
package backend;

import static backend.Backend.d;
import static backend.Backend.find;
import static backend.Backend.i;
import static backend.Backend.list;
import static backend.Backend.msg;
import static backend.Backend.page;
import static backend.Backend.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class UserApi {

	private final Backend b;

	UserApi(Backend b) {
		this.b = b;
		b.route("/user/messageCode", this::messageCode);
		b.route("/user/verifyCode", this::verifyCode);
		b.route("/user/register", this::register);
		b.route("/user/login", this::login);
		b.route("/user/forgetPassword", this::forgetPassword);
		b.route("/user/changePassword", this::changePassword);
		b.route("/user/detail", this::detail);
		b.route("/user/mineInfo", this::mineInfo);
		b.route("/user/changeDetail", this::changeDetail);
		b.route("/user/logout", this::logout);
		b.route("/account/balance", this::balance);
		b.route("/address/list", this::addressList);
		b.route("/address/add", this::addressAdd);
		b.route("/address/delete", this::addressDelete);
		b.route("/user/voucherList", this::voucherList);
		b.route("/shop/collected", this::collected);
		b.route("/favourite/insertOne", this::favouriteInsert);
		b.route("/favourite/deleteOne", this::favouriteDelete);
		b.route("/favourite/selectList", this::favouriteList);
	}

	/* ---------------- 注册、登录、密码 ---------------- */

	JsonObject byMobile(String mobile) {
		return find(b.users, "mobile", mobile);
	}

	// 短信验证码 codeType：0 快捷登录，1 注册，2 找回密码。“发出”的验证码打印到日志并保留
	JsonObject messageCode(JsonObject p) {
		String mobile = s(p, "mobile"), type = s(p, "codeType");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			throw new Backend.Fail(-4, "请输入正确的手机号");
		}
		if ("1".equals(type) && byMobile(mobile) != null) {
			throw new Backend.Fail(100008, "该手机号已注册");
		}
		if ("2".equals(type) && byMobile(mobile) == null) {
			throw new Backend.Fail(100005, "该手机号尚未注册");
		}
		String code = String.format("%06d", b.random.nextInt(1000000));
		b.codes.put(mobile + "#" + type, code);
		b.lastCodes.put(mobile, code);
		// No SMS goes out here: the six-digit code is only printed to standard output and kept in
		// memory under mobile#codeType, although the returned message says it was sent.
		System.out.println("[backend] SMS " + mobile + " codeType " + type + ": " + code);
		return msg("验证码已发送，请注意查收");
	}

	// 校验验证码；快捷登录（codeType 0）同时登录，新手机号自动建账户
	JsonObject verifyCode(JsonObject p) {
		String mobile = s(p, "mobile"), key = mobile + "#" + s(p, "codeType"), code = b.codes.get(key);
		if (code == null) {
			throw new Backend.Fail(100013, "请先获取验证码");
		}
		if (!code.equals(s(p, "validateCode"))) {
			throw new Backend.Fail(100012, "验证码错误");
		}
		b.codes.remove(key);
		if (!"0".equals(s(p, "codeType"))) {
			b.verified.add(key);
			return msg("验证成功");
		}
		JsonObject u = byMobile(mobile);
		if (u == null) {
			u = newUser(mobile, null);
		}
		JsonObject r = msg("登录成功");
		r.addProperty("userToken", b.token(u));
		return r;
	}

	private JsonObject newUser(String mobile, String password) {
		JsonObject u = new JsonObject();
		u.addProperty("userId", b.users.size() + 1);
		u.addProperty("mobile", mobile);
		u.addProperty("password", password);
		u.addProperty("nickName", "");
		u.addProperty("sex", 0);
		u.addProperty("birthday", "");
		u.addProperty("mail", "");
		u.addProperty("userLevel", 1);
		u.addProperty("balance", 0.0);
		u.addProperty("integral", 0);
		u.addProperty("consumeSum", 0.0);
		b.users.add(u);
		return u;
	}

	// 注册须先通过 codeType 1 的验证；密码为 DES3 密文，原样保存
	JsonObject register(JsonObject p) {
		String mobile = s(p, "userPhone");
		if (byMobile(mobile) != null) {
			throw new Backend.Fail(100008, "该手机号已注册");
		}
		if (!b.verified.remove(mobile + "#1")) {
			throw new Backend.Fail(0, "请先验证手机号");
		}
		newUser(mobile, s(p, "password")).addProperty("referrerPhone", s(p, "referrerPhone"));
		return msg("注册成功");
	}

	JsonObject login(JsonObject p) {
		JsonObject u = byMobile(s(p, "mobile"));
		if (u == null || s(u, "password") == null || !s(u, "password").equals(s(p, "password"))) {
			throw new Backend.Fail(0, "手机号或密码错误");
		}
		JsonObject r = msg("登录成功");
		r.addProperty("userToken", b.token(u));
		return r;
	}

	// 找回密码须先通过 codeType 2 的验证
	JsonObject forgetPassword(JsonObject p) {
		JsonObject u = byMobile(s(p, "mobile"));
		if (u == null) {
			throw new Backend.Fail(100005, "该手机号尚未注册");
		}
		if (!b.verified.remove(s(p, "mobile") + "#2")) {
			throw new Backend.Fail(100013, "请先验证手机号");
		}
		u.addProperty("password", s(p, "password"));
		return msg("密码重置成功");
	}

	// 改密码后该用户的令牌全部失效
	JsonObject changePassword(JsonObject p) {
		JsonObject u = b.user(p);
		if (!s(p, "oldPassword").equals(s(u, "password"))) {
			throw new Backend.Fail(-24, "原密码错误");
		}
		u.addProperty("password", s(p, "newPassword"));
		b.tokens.values().removeIf(v -> v == u);
		return msg("密码修改成功");
	}

	JsonObject logout(JsonObject p) {
		b.user(p);
		b.tokens.remove(s(p, "userToken"));
		return msg("已退出登录");
	}

	/* ---------------- 个人信息 ---------------- */

	JsonObject detail(JsonObject p) {
		JsonObject u = b.user(p).deepCopy();
		u.remove("password");
		u.addProperty("userName", s(u, "mobile"));
		u.add("userAccount", u.get("balance"));
		u.addProperty("orderCount", b.order.userOrders(u).size());
		JsonObject r = new JsonObject();
		r.add("user", u);
		return r;
	}

	// “我的”页计数：进行中订单、余额、可用抵用券
	JsonObject mineInfo(JsonObject p) {
		JsonObject u = b.user(p);
		int going = 0, usable = 0;
		for (JsonObject o : b.order.userOrders(u)) {
			going += i(o, "orderStatus", 0) < 5 ? 1 : 0;
		}
		for (JsonObject v : list(b.vouchers)) {
			usable += s(v, "userId").equals(s(u, "userId")) && status(v) == 11 ? 1 : 0;
		}
		JsonObject r = new JsonObject();
		r.addProperty("orderInfo", going + "个进行中");
		r.addProperty("balance", Backend.r2(d(u, "balance")) + "");
		r.addProperty("voucherInfo", usable + "张可用");
		return r;
	}

	// 每次改一项：birthday、sex、nickName 或 email
	JsonObject changeDetail(JsonObject p) {
		JsonObject u = b.user(p);
		for (String k : new String[] { "birthday", "sex", "nickName", "email" }) {
			if (p.has(k)) {
				u.add(k.equals("email") ? "mail" : k, p.get(k));
			}
		}
		return msg("修改成功");
	}

	JsonObject balance(JsonObject p) {
		JsonObject r = new JsonObject();
		r.addProperty("account", Backend.r2(d(b.user(p), "balance")));
		return r;
	}

	/* ---------------- 收货地址 ---------------- */

	JsonObject addressList(JsonObject p) {
		JsonObject u = b.user(p);
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject a : list(b.addresses)) {
			if (s(a, "userId").equals(s(u, "userId"))) {
				JsonObject j = a.deepCopy();
				j.addProperty("id", s(a, "id"));
				all.add(j);
			}
		}
		JsonObject r = new JsonObject();
		page(r, "addressList", all, i(p, "toPage", 1), i(p, "pageRows", 100));
		return r;
	}

	JsonObject addressAdd(JsonObject p) {
		JsonObject u = b.user(p);
		JsonObject city = find(b.cities, "cityId", s(p, "cityId"));
		JsonObject a = new JsonObject();
		a.addProperty("id", ++b.seq);
		a.add("userId", u.get("userId"));
		for (String k : new String[] { "receiverName", "receiverMobile", "preAddr", "detailAddr" }) {
			a.addProperty(k, s(p, k));
		}
		a.addProperty("city", city == null ? "" : s(city, "cityName"));
		a.addProperty("cityId", i(p, "cityId", 0));
		a.addProperty("latPoint", d(p, "latPoint"));
		a.addProperty("lonPoint", d(p, "lonPoint"));
		b.addresses.add(a);
		return msg("地址已保存");
	}

	JsonObject addressDelete(JsonObject p) {
		JsonObject u = b.user(p);
		for (Iterator<JsonElement> it = b.addresses.iterator(); it.hasNext();) {
			JsonObject a = it.next().getAsJsonObject();
			if (s(a, "id").equals(s(p, "id")) && s(a, "userId").equals(s(u, "userId"))) {
				it.remove();
				return msg("删除成功");
			}
		}
		throw new Backend.Fail(0, "地址不存在");
	}

	/* ---------------- 抵用券 ---------------- */

	// 11 未使用，12 已过期（未使用且过了有效期），13 已使用
	static int status(JsonObject v) {
		int st = i(v, "status", 11);
		return st == 11 && s(v, "validTime").compareTo(Backend.time(System.currentTimeMillis())) < 0 ? 12 : st;
	}

	JsonObject voucherList(JsonObject p) {
		JsonObject u = b.user(p);
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject v : list(b.vouchers)) {
			if (s(v, "userId").equals(s(u, "userId")) && status(v) == i(p, "voucherStatus", 11)) {
				all.add(v);
			}
		}
		JsonObject r = new JsonObject();
		page(r, "voucherList", all, i(p, "toPage", 1), i(p, "pageRows", 20));
		return r;
	}

	// 下单可用的抵用券：本人、未使用未过期、店铺相符、满足最低消费
	JsonObject usable(JsonObject u, String code, String shopId, double amount) {
		JsonObject v = find(b.vouchers, "voucherCode", code);
		if (v == null || !s(v, "userId").equals(s(u, "userId"))) {
			throw new Backend.Fail(-1, "抵用券不存在");
		}
		if (status(v) != 11) {
			throw new Backend.Fail(-1, status(v) == 12 ? "抵用券已过期" : "抵用券已使用");
		}
		if (i(v, "shopId", 0) != 0 && !s(v, "shopId").equals(shopId)) {
			throw new Backend.Fail(-1, "该抵用券不能在本店使用");
		}
		if (amount < d(v, "limitAmount")) {
			throw new Backend.Fail(-1, "未满" + s(v, "limitAmount") + "元，不能使用该抵用券");
		}
		return v;
	}

	/* ---------------- 收藏：type 0 店铺，1 商品 ---------------- */

	private JsonObject favourite(JsonObject u, String type, String id) {
		for (JsonObject f : list(b.favourites)) {
			if (s(f, "userId").equals(s(u, "userId")) && s(f, "type").equals(type) && s(f, "thingId").equals(id)) {
				return f;
			}
		}
		return null;
	}

	// 是否已收藏：1 是，50003 否；商品页不带 type
	JsonObject collected(JsonObject p) {
		String type = s(p, "type") == null ? "1" : s(p, "type");
		if (favourite(b.user(p), type, s(p, "objectId")) == null) {
			throw new Backend.Fail(50003, "未收藏");
		}
		return msg("已收藏");
	}

	JsonObject favouriteInsert(JsonObject p) {
		JsonObject u = b.user(p);
		if (favourite(u, s(p, "type"), s(p, "favouriteThingId")) == null) {
			JsonObject f = new JsonObject();
			f.add("userId", u.get("userId"));
			f.addProperty("type", i(p, "type", 0));
			f.addProperty("thingId", i(p, "favouriteThingId", 0));
			b.favourites.add(f);
		}
		return msg("收藏成功");
	}

	JsonObject favouriteDelete(JsonObject p) {
		JsonObject f = favourite(b.user(p), s(p, "type"), s(p, "favouriteThingId"));
		if (f != null) {
			b.favourites.remove(f);
		}
		return msg("已取消收藏");
	}

	JsonObject favouriteList(JsonObject p) {
		JsonObject u = b.user(p);
		boolean shops = "0".equals(s(p, "type"));
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject f : list(b.favourites)) {
			if (s(f, "userId").equals(s(u, "userId")) && s(f, "type").equals(s(p, "type"))) {
				JsonObject shop = b.shop.shop(s(f, "thingId"));
				JsonObject pr = find(b.products, "productId", s(f, "thingId"));
				if (shops && shop != null) {
					all.add(b.shop.shopJson(shop, p));
				} else if (!shops && pr != null) {
					all.add(b.shop.productJson(pr, p, true));
				}
			}
		}
		JsonObject r = new JsonObject();
		page(r, shops ? "handsetShopList" : "handsetProductList", all, i(p, "toPage", 1), i(p, "pageRows", 20));
		return r;
	}
}
