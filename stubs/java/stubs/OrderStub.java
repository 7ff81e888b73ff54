/*
 * Stand-in for the app's own API server, orders part (see ApiStub): prices the cart text the app
 * keeps (shopcartdata) from the catalogue, with its gifts and promotions; checkout (freight by region,
 * pickup points, coupons), coupon activation, and the orders placed, all kept in memory.
 */
package stubs;

import static stubs.ApiStub.*;
import static stubs.CatalogStub.code;
import static stubs.CatalogStub.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.AccountStub.Address;
import stubs.AccountStub.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderStub {
	record Line(JSONObject product, int count) {
	}

	/** A priced cart: item amount, promotion savings (preamount), cash back, weight. */
	static class Cart {
		final List<Line> lines = new ArrayList<>();
		double items, saved, back, weight;
		int count;
	}

	record Bound(String user, String activetime) {
	}

	record Order(String user, long time, int points, JSONObject row, JSONObject detail) {
	}

	public static final Map<String, JSONObject> coupons = new HashMap<>();
	/** coupon code → who bound it; used codes */
	static final Map<String, Bound> bound = new LinkedHashMap<>();
	static final List<String> used = new ArrayList<>();
	static final Map<String, Order> orders = new LinkedHashMap<>();
	static int nextOrder = 1;

	static void register() throws JSONException {
		for (JSONObject c : list(data.getJSONArray("coupons")))
			coupons.put(c.getString("code"), c);
		METHODS.put("shoppingcart.get", OrderStub::shoppingCart);
		METHODS.put("sale.precreate", OrderStub::precreate);
		METHODS.put("sale.addressvalidate", OrderStub::addressValidate);
		METHODS.put("sale.create", OrderStub::create);
		METHODS.put("sale.getpromotioncode", OrderStub::myCoupons);
		METHODS.put("sale.activepromotionscode", p -> activate(p, false));
		METHODS.put("sale.activesalepromotionscode", p -> activate(p, true));
		METHODS.put("order.orderlist", OrderStub::orderList);
		METHODS.put("order.detail", OrderStub::orderDetail);
	}

	/**
	 * The cart text: [{"itemtype":1,"refmainitemid":..,"itemcount":..,"itemId":..}]; unknown items
	 * and gift lines are dropped (gifts follow from the products), counts kept within 1..99.
	 */
	static Cart cart(String text) throws JSONException {
		Map<String, Integer> counts = new LinkedHashMap<>();
		JSONArray a = text == null || text.trim().isEmpty() ? new JSONArray() : new JSONArray(text);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i), p = o == null ? null : CatalogStub.products.get(o.optString("itemId"));
			if (p != null && o.optInt("itemtype", 1) == 1 && !CatalogStub.gift(p))
				counts.merge(code(p), Math.max(1, o.optInt("itemcount", 1)), Integer::sum);
		}
		Cart c = new Cart();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JSONObject p = CatalogStub.products.get(e.getKey());
			int n = Math.min(99, e.getValue());
			c.lines.add(new Line(p, n));
			c.count += n;
			c.items += p.getDouble("price") * n;
			c.back += p.optDouble("back", 0) * n;
			c.weight += p.getDouble("weight") * n;
			for (JSONObject g : CatalogStub.gifts(p))
				c.weight += g.getDouble("weight") * n;
			JSONArray cut = p.optJSONArray("cut");
			if (cut != null && n >= cut.getInt(0))
				c.saved += cut.getDouble(1);
		}
		return c;
	}

	/** The cart's lines, each product followed by its gifts (itemtype 6, itemmaincode = the product); as text with the stock in a city, or as numbers. */
	static JSONArray items(Cart c, String city, boolean text) throws JSONException {
		JSONArray a = new JSONArray();
		for (Line l : c.lines) {
			a.put(item(l.product(), "1", code(l.product()), l.count(), l.product().getDouble("price"), city, text));
			for (JSONObject g : CatalogStub.gifts(l.product()))
				a.put(item(g, "6", code(l.product()), l.count(), 0, city, text));
		}
		return a;
	}

	static JSONObject item(JSONObject p, String type, String main, int count, double price, String city, boolean text)
			throws JSONException {
		JSONObject o = obj("itemtype", type, "itemcode", code(p), "itemmaincode", main, "name", p.getString("name"),
				"imgurl", CatalogStub.image(p), "price", text ? money(price) : price, "count",
				text ? String.valueOf(count) : count, "totalprice", text ? money(price * count) : price * count);
		if (text)
			o.put("status", CatalogStub.stockText(CatalogStub.stock(p, city)));
		return o;
	}

	/** shoppingcart.get: the cart of record (ShopCarParse reads isSuccessful only). */
	static JSONObject shoppingCart(Map<String, String> p) throws JSONException {
		Cart c = cart(p.get("shopcartdata"));
		if (c.lines.isEmpty())
			return fail(400, "购物车中没有商品", null);
		return ok(obj("weight", money(c.weight), "preamount", c.saved, "backmoney", c.back, "amount", c.items - c.saved,
				"itemcount", c.count, "itemlist", items(c, "0", false)), "");
	}

	static JSONObject delivery() throws JSONException {
		return data.getJSONObject("delivery");
	}

	/** Freight to the address's province for this goods amount; none from the free-shipping amount up. */
	static double freight(Address a, double goods) throws JSONException {
		JSONObject f = delivery().getJSONObject("freight");
		if (goods >= delivery().getDouble("freeOver"))
			return 0;
		for (Iterator<String> k = f.keys(); k.hasNext();) {
			String region = k.next();
			if (a.json().getString("province").startsWith(region))
				return f.getDouble(region);
		}
		return delivery().getDouble("freightDefault");
	}

	static boolean deliverable(Address a) throws JSONException {
		JSONArray no = delivery().getJSONArray("nodeliver");
		for (int i = 0; i < no.length(); i++)
			if (a.json().getString("province").startsWith(no.getString(i)))
				return false;
		return true;
	}

	/**
	 * The delivery times, and the pickup points in the address's city (all of them without an address);
	 * type 1 marks the default: the default time, or the pickup point chosen in place of it.
	 */
	static JSONObject deliver(Address a, JSONObject chosen) throws JSONException {
		JSONArray fetch = new JSONArray(), times = new JSONArray();
		for (JSONObject t : list(delivery().getJSONArray("times")))
			times.put(obj("type", chosen == null ? t.getInt("type") : 0, "name", t.getString("name"), "id", t.getString("id")));
		for (JSONObject f : list(delivery().getJSONArray("fetch")))
			if (a == null || f.getString("city").equals(a.json().getString("cityid")))
				fetch.put(obj("type", f == chosen ? 1 : 0, "name", f.getString("name"), "id", f.getString("id")));
		return obj("delivertime", times, "fetch", fetch);
	}

	static JSONObject pickup(String id) throws JSONException {
		for (JSONObject f : list(delivery().getJSONArray("fetch")))
			if (f.getString("id").equals(id))
				return f;
		return null;
	}

	/** The app sends no coupon as "" or the text null. */
	static String couponCode(JSONObject d) {
		String c = d.optString("promotioncode").trim();
		return "null".equals(c) ? "" : c;
	}

	static boolean valid(JSONObject c) throws JSONException {
		String today = date("yyyy-MM-dd");
		return today.compareTo(c.getString("from")) >= 0 && today.compareTo(c.getString("to")) <= 0;
	}

	/** Why this user can't use the coupon on this goods amount, or null when it can. */
	static String unusable(String code, User u, double goods) throws JSONException {
		JSONObject c = coupons.get(code);
		if (c == null || u == null || !bound.containsKey(code) || !bound.get(code).user().equals(u.id))
			return "优惠券不存在或未激活";
		if (used.contains(code))
			return "该优惠券已使用";
		if (!valid(c))
			return "该优惠券不在有效期内";
		if (goods < c.getDouble("min"))
			return "订单金额未满" + c.getInt("min") + "元，不能使用该优惠券";
		return null;
	}

	/** A bound coupon: status "0" unused, "1" used, "2" expired. */
	static JSONObject coupon(String code) throws JSONException {
		JSONObject c = coupons.get(code);
		return obj("activetime", bound.get(code).activetime(), "code", code, "name", c.getString("name"), "status",
				used.contains(code) ? "1" : valid(c) ? "0" : "2", "validtime", c.getString("to"));
	}

	/** sale.precreate: the cart priced for the chosen (or first) address, pickup point and coupon; data even on failure. */
	static JSONObject precreate(Map<String, String> p) throws JSONException {
		User u = AccountStub.user(p);
		JSONObject d = new JSONObject(p.getOrDefault("data", "{}"));
		Cart c = cart(p.get("shopcartdata"));
		Address a = AccountStub.address(u, d.optString("addressid"));
		if (a == null && u != null && !AccountStub.addresses(u).isEmpty())
			a = AccountStub.addresses(u).get(0);
		String fetchId = d.optString("fetchid"), code = couponCode(d);
		JSONObject fetch = pickup(fetchId);
		double goods = c.items - c.saved;
		String err = u == null ? "请先登录" : c.lines.isEmpty() ? "购物车中没有商品"
				: a != null && !deliverable(a) ? "该地区暂不支持配送"
				: !fetchId.isEmpty() && fetch == null ? "自提点不存在"
				: code.isEmpty() ? null : unusable(code, u, goods);
		double discount = err == null && !code.isEmpty() ? coupons.get(code).getDouble("value") : 0;
		double freight = a == null || fetch != null ? 0 : freight(a, goods);
		JSONArray promotions = new JSONArray();
		for (String k : bound.keySet())
			if (unusable(k, u, goods) == null)
				promotions.put(coupon(k));
		JSONObject address = obj("addressid", "", "fullname", "", "province", "", "city", "", "area", "", "local", "",
				"mobile", "");
		if (a != null)
			for (String k : new String[] { "addressid", "fullname", "province", "city", "area", "mobile" })
				address.put(k, a.json().getString(k));
		address.put("local", a == null ? "" : a.json().getString("addressdetail"));
		JSONObject r = obj("address", address, "amount", money(goods - discount + freight), "preamount", money(c.saved),
				"backmoney", money(c.back), "discount", money(discount), "freight", money(freight), "itemamount",
				money(c.items), "opermode", d.optString("opermode", "0"), "deliver", deliver(a, fetch), "paymodecode", paymodes(),
				"itemlist", items(c, fetch != null ? fetch.getString("city") : a == null ? "0" : a.json().getString("cityid"), true),
				"promotions", promotions);
		return err == null ? ok(r, "") : fail(400, err, r);
	}

	static JSONArray paymodes() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject m : list(delivery().getJSONArray("paymodes")))
			a.put(obj("paymodename", m.getString("name"), "paymodecode", m.getInt("code")));
		return a;
	}

	/** sale.addressvalidate: the cart priced and the delivery options for one of the caller's addresses (no coupon). */
	static JSONObject addressValidate(Map<String, String> p) throws JSONException {
		Address a = AccountStub.address(AccountStub.user(p), p.get("addressid"));
		Cart c = cart(p.get("shopcartdata"));
		if (a == null)
			return fail(400, "地址验证失败请重新选择", null);
		if (!deliverable(a))
			return fail(400, "该地区暂不支持配送", null);
		if (c.lines.isEmpty())
			return fail(400, "购物车中没有商品", null);
		double freight = freight(a, c.items - c.saved);
		return ok(obj("amount", money(c.items - c.saved + freight), "preamount", money(c.saved), "backmoney",
				money(c.back), "freight", money(freight), "deliver", deliver(a, null), "itemlist",
				items(c, a.json().getString("cityid"), true)), "");
	}

	/** sale.create: checks address, delivery, stock and coupon, then places the order and uses up coupon and stock. */
	static JSONObject create(Map<String, String> p) throws JSONException {
		User u = AccountStub.user(p);
		JSONObject d = new JSONObject(p.getOrDefault("data", "{}")), dl = d.optJSONObject("deliver");
		Cart c = cart(p.get("shopcartdata"));
		Address a = AccountStub.address(u, d.optString("addressid"));
		String time = dl == null ? "-1" : dl.optString("delivertime", "-1"), code = couponCode(d);
		JSONObject fetch = dl == null ? null : pickup(dl.optString("fetchid")), when = null, pay = null;
		for (JSONObject t : list(delivery().getJSONArray("times")))
			when = t.getString("id").equals(time) ? t : when;
		for (JSONObject m : list(delivery().getJSONArray("paymodes")))
			pay = m.getInt("code") == d.optInt("paymodecode") ? m : pay;
		String city = fetch != null ? fetch.getString("city") : a == null ? "0" : a.json().getString("cityid"), err = null;
		for (Line l : c.lines)
			if (err == null && l.count() > CatalogStub.stock(l.product(), city))
				err = l.product().getString("name") + " 库存不足";
		double goods = c.items - c.saved;
		err = u == null ? "请先登录" : c.lines.isEmpty() ? "购物车中没有商品" : a == null ? "请选择收货地址"
				: !deliverable(a) && fetch == null ? "该地区暂不支持配送"
				: when == null && fetch == null ? "请选择配送方式" : pay == null ? "请选择支付方式"
				: err != null ? err : code.isEmpty() ? null : unusable(code, u, goods);
		if (err != null)
			return fail(400, err, obj("responsecode", "400", "ordernumber", "", "amount", "0.00", "paymodecode", 0));
		double discount = code.isEmpty() ? 0 : coupons.get(code).getDouble("value");
		double freight = fetch != null ? 0 : freight(a, goods), amount = goods - discount + freight;
		if (!code.isEmpty())
			used.add(code);
		String id = date("yyMMdd") + String.format("%04d", nextOrder++), now = date("yyyy-MM-dd HH:mm");
		JSONArray names = new JSONArray(), shown = new JSONArray();
		int points = 0;
		for (Line l : c.lines) {
			JSONObject x = l.product();
			double price = x.getDouble("price");
			CatalogStub.take(x, city, l.count());
			points += (int) price * l.count();
			names.put(x.getString("name"));
			shown.put(obj("count", String.valueOf(l.count()), "img", CatalogStub.image(x), "name", x.getString("name"),
					"backmoney", x.optDouble("back", 0) * l.count(), "Price", price, "sumprice", price * l.count()));
			for (JSONObject g : CatalogStub.gifts(x))
				shown.put(obj("count", String.valueOf(l.count()), "img", CatalogStub.image(g), "name",
						"【赠品】" + g.getString("name"), "backmoney", 0, "Price", 0, "sumprice", 0));
		}
		JSONObject aj = a.json(), invoice = d.optJSONObject("invoice");
		String send = fetch != null ? "上门自提：" + fetch.getString("name") : when.getString("name");
		String remark = "null".equals(d.optString("remark")) ? "" : d.optString("remark");
		JSONObject detail = obj("orderid", id, "status", 0, "preamout", c.saved, "discount", discount, "freight", freight,
				"amount", Math.round(amount * 100) / 100.0, "paytime", "", "paystyle", pay.getString("name"), "sendstyle", send,
				"sotrackings", obj("SoTracking", new JSONArray().put(obj("categories", fetch != null ? "上门自提" : "快递送货",
						"Products", "包裹1", "Step", new JSONArray().put(obj("createDate", now, "content", "您的订单已提交，等待系统确认"))))),
				"userinfo", obj("UserName", aj.getString("fullname"), "Address", aj.getString("province")
						+ aj.getString("city") + aj.getString("area"), "AddressDetail", aj.getString("addressdetail"),
						"Mobile", aj.getString("mobile"), "Email", aj.getString("email"), "Post", aj.getString("post")),
				"OrderInvoices", obj("InvoiceTypeId", invoice == null ? "1" : invoice.optString("type", "1"),
						"InvoiceHead", invoice == null ? "" : invoice.optString("title")),
				"remarks", obj("remark", remark), "showproductlist", obj("showproduct", shown));
		orders.put(id, new Order(u.id, System.currentTimeMillis(), points, obj("orderid", id, "consignee",
				aj.getString("fullname"), "time", now, "totalprice", detail.getDouble("amount"), "status", "0", "name", names), detail));
		return envelope(true, 200, "订单提交成功，我们将尽快为您发货", u.id,
				obj("responsecode", "200", "ordernumber", id, "amount", money(amount), "paymodecode", pay.getInt("code")));
	}

	/** sale.getpromotioncode: the caller's coupons, unused (stuatus 0), used (stuatus 1) or expired (passstuatus 1). */
	static JSONObject myCoupons(Map<String, String> p) throws JSONException {
		User u = AccountStub.user(p);
		if (u == null)
			return fail(400, "用户不存在", null);
		String want = "1".equals(p.get("passstuatus")) ? "2" : "1".equals(p.get("stuatus")) ? "1" : "0";
		List<JSONObject> l = new ArrayList<>();
		for (Map.Entry<String, Bound> b : bound.entrySet())
			if (b.getValue().user().equals(u.id) && coupon(b.getKey()).getString("status").equals(want))
				l.add(coupon(b.getKey()));
		return ok(paged(l, 1, l.size(), "pagecount", "curpage", "recordcount", "", "items"), "");
	}

	/** sale.activepromotionscode, and sale.activesalepromotionscode, which also says whether the coupon fits this cart (isuseful). */
	static JSONObject activate(Map<String, String> p, boolean withCart) throws JSONException {
		User u = AccountStub.user(p);
		String code = p.getOrDefault("promotioncode", "").trim();
		JSONObject c = coupons.get(code);
		String err = u == null ? "请先登录"
				: c == null || !c.getString("password").equals(p.getOrDefault("Promotionpassword", "").trim()) ? "优惠券号码或密码错误"
				: bound.containsKey(code) ? (bound.get(code).user().equals(u.id) ? "该优惠券已激活" : "该优惠券已被其他账户激活")
				: !valid(c) ? "该优惠券不在有效期内" : null;
		if (err != null)
			return fail(400, err, null).put("isuseful", false);
		bound.put(code, new Bound(u.id, date("yyyy-MM-dd")));
		Cart cart = withCart ? cart(p.get("shopcartdata")) : null;
		String why = withCart ? unusable(code, u, cart.items - cart.saved) : null;
		return envelope(true, 200, why == null ? "激活成功" : "激活成功，" + why, u.id, coupon(code)).put("isuseful", why == null);
	}

	/** order.orderlist: Orderstatus 0 the last month's orders, 1 older ones, 2 cancelled ones (nothing here cancels an order). */
	static JSONObject orderList(Map<String, String> p) throws JSONException {
		User u = AccountStub.user(p);
		if (u == null)
			return fail(400, "用户不存在", null);
		int tab = num(p.get("Orderstatus"), 0);
		long monthAgo = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
		List<JSONObject> l = new ArrayList<>();
		for (Order o : orders.values())
			if (o.user().equals(u.id) && (tab == 0 && o.time() >= monthAgo || tab == 1 && o.time() < monthAgo))
				l.add(o.row());
		Collections.reverse(l);
		return ok(obj("orderList", paged(l, num(p.get("PageIndex"), 1), num(p.get("PageSize"), 10), "page_count",
				"current_page", "record_count", "pagesize", "order")), l.isEmpty() ? "暂无订单" : "");
	}

	/** order.detail: only the caller's own order. */
	static JSONObject orderDetail(Map<String, String> p) throws JSONException {
		Order o = orders.get(p.get("OrderId"));
		if (o == null || !o.user().equals(p.get("userid")))
			return fail(400, "订单不存在", null);
		return ok(obj("orderdetail", o.detail()), "");
	}
}
