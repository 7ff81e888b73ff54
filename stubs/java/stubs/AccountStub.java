/*
 * Stand-in for the app's own API server, accounts part (see ApiStub): users and check codes, the
 * profile and password, addresses (named through the app's region file), favourites and questions
 * asked. Everything is kept in memory while the stand-in runs; catalog.json's "users" are there at start.
 */
package stubs;

import static stubs.ApiStub.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AccountStub {
	static class User {
		String id, name, password, mobile, email, realName = "", nikename = "", sex = "1", birthday = "", phone = "";
		/** item code → date added */
		final Map<String, String> favs = new LinkedHashMap<>();
	}

	record Address(String user, JSONObject json) {
	}

	static final Map<String, User> users = new LinkedHashMap<>();
	/** mobile → when its check code was issued */
	static final Map<String, Long> codes = new HashMap<>();
	static final Map<String, Address> addresses = new LinkedHashMap<>();
	static final Random random = new Random();
	static int nextUser = 10001, nextAddress = 1;
	/** the app's region file: level + id → level, id, name, parent id (a province and its city share an id) */
	static Map<String, String[]> regions;
	static final Set<String> withCounties = new HashSet<>();

	static void register() throws JSONException {
		for (JSONObject u : CatalogStub.list(data.getJSONArray("users")))
			add(u.getString("name"), u.getString("password"), u.getString("mobile"), u.getString("email"));
		METHODS.put("customer.getCheckCode", AccountStub::checkCode);
		METHODS.put("customer.reg", AccountStub::reg);
		METHODS.put("customer.reg.mobile", AccountStub::regMobile);
		METHODS.put("customer.login", AccountStub::login);
		METHODS.put("customer.login.mobile", AccountStub::loginMobile);
		METHODS.put("customer.get", p -> user(p) == null ? fail(400, "用户不存在", null) : summary(user(p), ""));
		METHODS.put("getuserinfo", AccountStub::info);
		METHODS.put("updateuserinfo", AccountStub::updateInfo);
		METHODS.put("customer.editpassword", AccountStub::editPassword);
		METHODS.put("customer.getaddresslist", AccountStub::addressList);
		METHODS.put("customer.addaddress", AccountStub::saveAddress);
		METHODS.put("customer.editaddress", AccountStub::saveAddress);
		METHODS.put("customer.deladdress", AccountStub::deleteAddress);
		METHODS.put("customer.getfavlist", AccountStub::favourites);
		METHODS.put("customer.addfav", AccountStub::addFavourite);
		METHODS.put("customer.delfav", AccountStub::deleteFavourite);
		METHODS.put("products.addproductconsultation", AccountStub::ask);
	}

	static User add(String name, String password, String mobile, String email) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.name = name;
		u.password = password;
		u.mobile = mobile;
		u.email = email;
		users.put(u.id, u);
		return u;
	}

	static User user(Map<String, String> p) {
		return users.get(p.get("userid"));
	}

	static User find(String field, String value) {
		for (User u : users.values())
			if (value != null && !value.isEmpty()
					&& value.equals("name".equals(field) ? u.name : "mobile".equals(field) ? u.mobile : u.email))
				return u;
		return null;
	}

	/** RegisterParse's reply: the user with the count, total and points of its orders. */
	static JSONObject summary(User u, String description) throws JSONException {
		double total = 0;
		int points = 0, count = 0;
		for (OrderStub.Order o : OrderStub.orders.values())
			if (o.user().equals(u.id)) {
				count++;
				total += o.detail().getDouble("amount");
				points += o.points();
			}
		String level = total >= 5000 ? "金牌会员" : total >= 1000 ? "银牌会员" : "普通会员";
		return envelope(true, 200, description, u.id, obj("user", obj("class", level, "name", u.name, "point",
				String.valueOf(points), "ordercount", String.valueOf(count), "total", Math.round(total * 100) / 100.0)));
	}

	/** customer.getCheckCode: type 0 (register) refuses a registered mobile, type 1 (log in) an unknown one. */
	static JSONObject checkCode(Map<String, String> p) throws JSONException {
		String mobile = p.getOrDefault("mobile", "");
		if (!mobile.matches("1\\d{10}"))
			return fail(400, "手机号码格式不正确", null);
		if ("0".equals(p.get("type")) && find("mobile", mobile) != null)
			return fail(400, "该手机号已注册", null);
		if ("1".equals(p.get("type")) && find("mobile", mobile) == null)
			return fail(400, "该手机号尚未注册", null);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile + " " + code, System.currentTimeMillis());
		return ok(obj("checkcode ", code), "校验码已发送");
	}

	/** Whether this check code went to this mobile in the last 10 minutes; it is used up. */
	static boolean codeSent(String mobile, String code) {
		Long at = codes.remove(mobile + " " + code);
		return at != null && System.currentTimeMillis() - at < 600_000;
	}

	static JSONObject reg(Map<String, String> p) throws JSONException {
		String name = p.getOrDefault("username", "").trim(), password = p.getOrDefault("password", "");
		if (name.isEmpty() || password.length() < 6)
			return fail(400, "请输入用户名和至少6位的密码", null);
		if (find("name", name) != null)
			return fail(400, "用户名已存在", null);
		if (find("email", p.get("Email")) != null)
			return fail(400, "该邮箱已注册", null);
		return summary(add(name, password, "", p.getOrDefault("Email", "")), "注册成功");
	}

	static JSONObject regMobile(Map<String, String> p) throws JSONException {
		String mobile = p.getOrDefault("mobile", "");
		if (find("mobile", mobile) != null || find("name", mobile) != null)
			return fail(400, "该手机号已注册", null);
		if (!codeSent(mobile, p.get("checkcode")))
			return fail(400, "校验码错误", null);
		return summary(add(mobile, "", mobile, ""), "注册成功");
	}

	static JSONObject login(Map<String, String> p) throws JSONException {
		User u = find("name", p.get("username"));
		if (u == null || u.password.isEmpty() || !u.password.equals(p.get("password")))
			return fail(400, "用户名或密码错误", null);
		return summary(u, "登录成功");
	}

	static JSONObject loginMobile(Map<String, String> p) throws JSONException {
		User u = find("mobile", p.get("mobile"));
		if (u == null)
			return fail(400, "该手机号尚未注册", null);
		if (!codeSent(u.mobile, p.get("checkcode")))
			return fail(400, "校验码错误", null);
		return summary(u, "登录成功");
	}

	static JSONObject profile(User u) throws JSONException {
		return obj("name", u.realName, "nikename", u.nikename, "sex", u.sex, "birthday", u.birthday, "mobile", u.mobile,
				"phone", u.phone);
	}

	static JSONObject info(Map<String, String> p) throws JSONException {
		User u = user(p);
		return u == null ? fail(400, "用户不存在", null) : envelope(true, 200, "", u.id, profile(u));
	}

	static JSONObject updateInfo(Map<String, String> p) throws JSONException {
		User u = user(p);
		if (u == null)
			return fail(400, "用户不存在", null);
		String birthday = p.getOrDefault("Birthday", "").trim(), mobile = p.getOrDefault("Mobile", "").trim();
		if (!"1".equals(p.get("Sex")) && !"2".equals(p.get("Sex")))
			return fail(400, "性别不正确", profile(u));
		if (!birthday.matches("(\\d{4}([-.])\\d{1,2}\\2\\d{1,2})?"))
			return fail(400, "生日格式不正确", profile(u));
		if (!mobile.isEmpty() && !mobile.equals(u.mobile) && find("mobile", mobile) != null)
			return fail(400, "该手机号已被其他账户使用", profile(u));
		u.realName = p.getOrDefault("name", "").trim();
		u.nikename = p.getOrDefault("Nikename", "").trim();
		u.sex = p.get("Sex");
		u.birthday = birthday;
		u.mobile = mobile;
		u.phone = p.getOrDefault("Phone", "").trim();
		return envelope(true, 200, "修改成功", u.id, profile(u));
	}

	static JSONObject editPassword(Map<String, String> p) throws JSONException {
		User u = user(p);
		if (u == null)
			return fail(400, "用户不存在", null);
		if (!u.password.equals(p.get("password")))
			return fail(400, "原密码错误", null);
		if (p.getOrDefault("newpassword", "").length() < 6)
			return fail(400, "新密码至少6位", null);
		u.password = p.get("newpassword");
		return ok(null, "密码修改成功");
	}

	/** The names of province, city and area, or null unless the ids are one chain in the region file (no area for a city without counties). */
	static String[] region(String province, String city, String area) {
		if (regions == null) {
			Map<String, String[]> m = new HashMap<>();
			try {
				for (String line : Files.readAllLines(Path.of("src/main/assets/region.tsv"))) {
					String[] f = line.split("\t");
					if (f.length >= 4) {
						m.put(f[0] + f[1], f);
						if ("3".equals(f[0]))
							withCounties.add(f[3]);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			regions = m;
		}
		String[] p = regions.get("1" + province), c = regions.get("2" + city), a = regions.get("3" + area);
		if (p == null || c == null || !"1".equals(p[0]) || !"2".equals(c[0]) || !province.equals(c[3]))
			return null;
		if (!withCounties.contains(city))
			return new String[] { p[2], c[2], "" };
		return a != null && "3".equals(a[0]) && city.equals(a[3]) ? new String[] { p[2], c[2], a[2] } : null;
	}

	static List<Address> addresses(User u) {
		List<Address> l = new ArrayList<>();
		for (Address a : addresses.values())
			if (a.user().equals(u.id))
				l.add(a);
		return l;
	}

	/** The caller's own address of this id, or null. */
	static Address address(User u, String id) {
		Address a = addresses.get(id);
		return u == null || a == null || !a.user().equals(u.id) ? null : a;
	}

	static JSONObject addressList(Map<String, String> p) throws JSONException {
		User u = user(p);
		if (u == null)
			return fail(400, "用户不存在", null);
		JSONArray a = new JSONArray();
		for (Address x : addresses(u))
			a.put(x.json());
		return ok(obj("addressList", a), a.length() == 0 ? "您还没有添加收货地址" : "");
	}

	/** customer.addaddress, and customer.editaddress (with ID) of the caller's own address. */
	static JSONObject saveAddress(Map<String, String> p) throws JSONException {
		User u = user(p);
		boolean edit = "customer.editaddress".equals(p.get("method"));
		if (u == null)
			return fail(400, "用户不存在", null);
		if (edit && address(u, p.get("ID")) == null)
			return fail(400, "地址不存在", null);
		String[] names = region(p.get("Province"), p.get("City"), p.get("Area"));
		if (names == null)
			return fail(400, "请选择正确的省、市、区", null);
		for (String k : new String[] { "FullName", "Addressetail", "Mobile" })
			if (p.getOrDefault(k, "").trim().isEmpty())
				return fail(400, "请填写收货人、详细地址和手机号码", null);
		String id = edit ? p.get("ID") : String.valueOf(nextAddress++);
		addresses.put(id, new Address(u.id, obj("addressid", id, "fullname", p.get("FullName").trim(),
				"provinceid", p.get("Province"), "cityid", p.get("City"), "areaid", names[2].isEmpty() ? "" : p.get("Area"),
				"province", names[0], "city", names[1], "area", names[2], "addressdetail", p.get("Addressetail").trim(),
				"post", p.getOrDefault("Post", "").trim(), "mobile", p.get("Mobile").trim(),
				"email", p.getOrDefault("Email", "").trim(), "phone", p.getOrDefault("Phone", "").trim())));
		return envelope(true, 200, edit ? "修改地址成功" : "添加地址成功", u.id, obj("ID", id));
	}

	static JSONObject deleteAddress(Map<String, String> p) throws JSONException {
		if (address(user(p), p.get("ID")) == null)
			return fail(400, "地址不存在", null);
		addresses.remove(p.get("ID"));
		return ok(obj("ID", p.get("ID")), "删除地址成功");
	}

	/** customer.getfavlist: newest first. */
	static JSONObject favourites(Map<String, String> p) throws JSONException {
		User u = user(p);
		if (u == null)
			return fail(400, "用户不存在", null);
		List<JSONObject> all = new ArrayList<>();
		for (Map.Entry<String, String> f : u.favs.entrySet()) {
			JSONObject x = CatalogStub.products.get(f.getKey());
			all.add(obj("date", f.getValue(), "imgUrl", CatalogStub.image(x), "itemcode", f.getKey(), "name",
					x.getString("name"), "price", x.getDouble("price")));
		}
		Collections.reverse(all);
		return ok(obj("productlist", paged(all, num(p.get("pageIndex"), 1), num(p.get("pageSize"), 10), "pagecount",
				"curpage", "recordcount", "pagesize", "product")), all.isEmpty() ? "收藏夹为空" : "");
	}

	/** customer.addfav with userid and productcode. */
	static JSONObject addFavourite(Map<String, String> p) throws JSONException {
		User u = user(p);
		String code = p.get("productcode");
		if (u == null)
			return fail(400, "请先登录", null);
		if (!CatalogStub.products.containsKey(code))
			return fail(400, "商品不存在", null);
		if (u.favs.containsKey(code))
			return ok(null, "该商品已在收藏夹中");
		u.favs.put(code, date("yyyy-MM-dd"));
		return ok(null, "收藏成功");
	}

	static JSONObject deleteFavourite(Map<String, String> p) throws JSONException {
		User u = user(p);
		if (u == null || u.favs.remove(p.get("productcode")) == null)
			return fail(400, "收藏夹中没有该商品", null);
		return ok(null, "删除成功");
	}

	/** products.addproductconsultation: the question joins the product's, unanswered. */
	static JSONObject ask(Map<String, String> p) throws JSONException {
		User u = user(p);
		JSONObject x = CatalogStub.products.get(p.get("Itemcode"));
		String q = p.getOrDefault("question", "").trim();
		if (u == null)
			return fail(400, "请先登录", null);
		if (x == null)
			return fail(400, "商品不存在", null);
		if (q.isEmpty() || q.length() > 200)
			return fail(400, "请输入200字以内的咨询内容", null);
		if (!x.has("questions"))
			x.put("questions", new JSONArray());
		x.getJSONArray("questions").put(obj("name", u.name, "date", date("yyyy-MM-dd"), "question", q, "answer", ""));
		return ok(null, "提交成功，我们会尽快回复您");
	}
}
