/*
 * Stand-in for the app's own API server, catalogue part (see ApiStub): categories, filters, product
 * lists and search, specials, the home page, brands, product detail, stock, comments and questions,
 * all from the "products", "categories", "brands", "properties" and "specials" of catalog.json.
 */
package stubs;

import static stubs.ApiStub.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CatalogStub {
	/** products by item code */
	static final Map<String, JSONObject> products = new LinkedHashMap<>();
	/** category id → parent id ("-1" at the top), and → name, in tree order */
	static final Map<String, String> parent = new LinkedHashMap<>(), cateName = new HashMap<>();
	static final Map<String, JSONObject> brands = new LinkedHashMap<>(), propItems = new HashMap<>();
	/** Product.getlistfromkeyword's sort codes → products.getlist's */
	static final Map<String, Integer> KEYWORD_SORT = Map.of("0", 1, "5", 5, "4", 6, "2", 4, "6", 8);

	static void load() throws JSONException {
		tree(data.getJSONArray("categories"), "-1");
		for (JSONObject b : list(data.getJSONArray("brands")))
			brands.put(b.getString("id"), b);
		for (JSONObject p : list(data.getJSONArray("products")))
			products.put(code(p), p);
		for (JSONObject g : list(data.getJSONArray("properties")))
			for (JSONObject i : list(g.getJSONArray("items")))
				propItems.put(i.getString("id"), i);
		METHODS.put("products.category.getcategory", CatalogStub::categories);
		METHODS.put("products.category.getconditions", CatalogStub::conditions);
		METHODS.put("products.getlist", CatalogStub::productList);
		METHODS.put("Product.getlistfromkeyword", CatalogStub::search);
		METHODS.put("getspeciallist", CatalogStub::special);
		METHODS.put("products.getproductcommentlist", CatalogStub::comments);
		METHODS.put("products.getproductconsultationlist", CatalogStub::questions);
		METHODS.put("products.getindex", CatalogStub::index);
		METHODS.put("products.getbrandlist", CatalogStub::brandList);
		METHODS.put("products.getproductdetail", CatalogStub::detail);
		METHODS.put("products.getstock", CatalogStub::stock);
	}

	static void tree(JSONArray nodes, String up) throws JSONException {
		for (JSONObject c : list(nodes)) {
			parent.put(c.getString("id"), up);
			cateName.put(c.getString("id"), c.getString("name"));
			if (c.has("children"))
				tree(c.getJSONArray("children"), c.getString("id"));
		}
	}

	static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	static String code(JSONObject p) {
		return p.optString("code");
	}

	static String image(JSONObject p) {
		return img("p" + code(p) + "_1");
	}

	static boolean gift(JSONObject p) {
		return p.optInt("type", 1) != 1;
	}

	/** Stock in a city; a city the product doesn't list is served from the central stock "0". */
	static int stock(JSONObject p, String city) {
		JSONObject s = p.optJSONObject("stock");
		return s.has(city) ? s.optInt(city) : s.optInt("0");
	}

	static void take(JSONObject p, String city, int count) throws JSONException {
		JSONObject s = p.getJSONObject("stock");
		String k = s.has(city) ? city : "0";
		s.put(k, s.getInt(k) - count);
		p.put("sales", p.optInt("sales") + count);
	}

	static String stockText(int n) {
		return n > 5 ? "有货" : n > 0 ? "仅剩" + n + "件" : "无货";
	}

	static List<JSONObject> gifts(JSONObject p) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray g = p.optJSONArray("gifts");
		for (int i = 0; g != null && i < g.length(); i++)
			l.add(products.get(g.optString(i)));
		return l;
	}

	/** Average of the comments' stars, 0 without comments. */
	static double score(JSONObject p) {
		JSONArray c = p.optJSONArray("comments");
		double sum = 0;
		for (int i = 0; c != null && i < c.length(); i++)
			sum += c.optJSONObject(i).optDouble("star");
		return c == null ? 0 : Math.round(sum / c.length() * 10) / 10.0;
	}

	/** Whether category `cate` is `top` or lies under it. */
	static boolean under(String cate, String top) {
		for (String c = cate; c != null; c = parent.get(c))
			if (c.equals(top))
				return true;
		return false;
	}

	static boolean inCate(JSONObject p, String cate) {
		return "0".equals(cate) || under(p.optString("cate"), cate);
	}

	/** A chosen property item holds for a product when its price falls in the item's range, or the product lists it. */
	static boolean has(JSONObject p, String id) {
		JSONObject i = propItems.get(id);
		if (i == null)
			return false;
		if (i.has("max"))
			return p.optDouble("price") >= i.optDouble("min") && p.optDouble("price") < i.optDouble("max");
		JSONArray props = p.optJSONArray("props");
		for (int k = 0; props != null && k < props.length(); k++)
			if (id.equals(props.optString(k)))
				return true;
		return false;
	}

	static List<JSONObject> sort(List<JSONObject> l, int code) {
		Comparator<JSONObject> c = code == 1 ? Comparator.comparingInt(p -> -p.optInt("sales"))
				: code == 5 ? Comparator.comparingDouble(p -> p.optDouble("price"))
				: code == 6 ? Comparator.comparingDouble(p -> -p.optDouble("price"))
				: code == 4 ? Comparator.comparingDouble(p -> -score(p))
				: code == 8 ? Comparator.comparing((JSONObject p) -> p.optString("date")).reversed() : null;
		if (c != null)
			l.sort(c);
		return l;
	}

	/** A page of a product list (ProductListParse), with the hot words for an empty one. */
	static JSONObject productPage(List<JSONObject> hits, int sort, int page, int size) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : sort(hits, sort))
			rows.add(obj("image", image(p), "itemcode", code(p), "name", p.getString("name"),
					"price", money(p.getDouble("price")), "sign", String.valueOf(p.optInt("sign"))));
		JSONObject d = paged(rows, page, size, "page_count", "current_page", "record_count", "pagesize", "product_list");
		d.put("hotword", data.getJSONArray("hotwords"));
		return ok(d, hits.isEmpty() ? "当前没有符合条件的商品" : "");
	}

	/** products.category.getcategory: the tree, flat, each node naming its parent. */
	static JSONObject categories(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, String> c : parent.entrySet())
			a.put(obj("search_condition", c.getKey(), "name", cateName.get(c.getKey()), "parent_id", c.getValue(),
					"type", parent.containsValue(c.getKey()) ? "0" : "1"));
		return ok(a, "");
	}

	/** products.category.getconditions: brands found under the category, its subcategories, and the property groups on its path. */
	static JSONObject conditions(Map<String, String> p) throws JSONException {
		String cate = p.getOrDefault("cateid", "0");
		if (!"0".equals(cate) && !parent.containsKey(cate))
			return fail(400, "分类不存在", null);
		Set<String> found = new LinkedHashSet<>();
		for (JSONObject x : products.values())
			if (!gift(x) && inCate(x, cate))
				found.add(x.getString("brand"));
		JSONArray groups = new JSONArray(), bs = new JSONArray(), cs = new JSONArray();
		for (JSONObject b : brands.values())
			if (found.contains(b.getString("id")))
				bs.put(obj("search_condition", b.getString("id"), "name", b.getString("name")));
		group(groups, "品牌", "brandid", bs);
		for (Map.Entry<String, String> c : parent.entrySet())
			if (c.getValue().equals("0".equals(cate) ? "-1" : cate))
				cs.put(obj("search_condition", c.getKey(), "name", cateName.get(c.getKey())));
		group(groups, "分类", "cateid", cs);
		for (JSONObject g : list(data.getJSONArray("properties")))
			if (under(cate, g.getString("cate"))) {
				JSONArray items = new JSONArray();
				for (JSONObject i : list(g.getJSONArray("items")))
					items.put(obj("search_condition", i.getString("id"), "name", i.getString("name")));
				group(groups, g.getString("title"), "propertyid", items);
			}
		return ok(groups, "");
	}

	static void group(JSONArray groups, String title, String key, JSONArray items) throws JSONException {
		if (items.length() > 0)
			groups.put(obj("title", title, "key", key, "items", items));
	}

	/** products.getlist: CombinationPara = cateid-brandid-sort-readmode-page-chooseids-cityid-instock. */
	static JSONObject productList(Map<String, String> p) throws JSONException {
		String[] c = String.valueOf(p.get("CombinationPara")).split("-");
		if (c.length != 8)
			return fail(400, "参数错误", null);
		List<String> chosen = "0".equals(c[5]) ? List.of() : Arrays.asList(c[5].split(","));
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject x : products.values())
			if (!gift(x) && inCate(x, c[0]) && ("0".equals(c[1]) || c[1].equals(x.getString("brand")))
					&& chosen.stream().allMatch(id -> has(x, id)) && !("1".equals(c[7]) && stock(x, c[6]) <= 0))
				hits.add(x);
		return productPage(hits, num(c[2], 0), num(c[4], 1), num(p.get("pagesize"), 12));
	}

	/** Product.getlistfromkeyword: every word of KeyWord in the name, brand or category. */
	static JSONObject search(Map<String, String> p) throws JSONException {
		String[] words = String.valueOf(p.get("KeyWord")).trim().toLowerCase().split("\\s+");
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject x : products.values()) {
			String text = gift(x) ? "" : (x.getString("name") + brands.get(x.getString("brand")).getString("name")
					+ cateName.get(x.getString("cate"))).toLowerCase();
			if (!text.isEmpty() && Arrays.stream(words).allMatch(text::contains))
				hits.add(x);
		}
		return productPage(hits, KEYWORD_SORT.getOrDefault(p.get("sort"), 0), num(p.get("PageIndex"), 1),
				num(p.get("PageSize"), 12));
	}

	static JSONObject find(String key, String id) throws JSONException {
		for (JSONObject o : list(data.getJSONArray(key)))
			if (o.getString("id").equals(id))
				return o;
		return null;
	}

	/** getspeciallist: the products of a special. */
	static JSONObject special(Map<String, String> p) throws JSONException {
		JSONObject s = find("specials", p.get("Specialid"));
		if (s == null)
			return fail(400, "该专题不存在", null);
		JSONArray a = new JSONArray();
		for (int i = 0; i < s.getJSONArray("items").length(); i++) {
			JSONObject x = products.get(s.getJSONArray("items").getString(i));
			a.put(obj("image", image(x), "itemcode", code(x), "name", x.getString("name"), "price", x.getDouble("price"),
					"sign", String.valueOf(x.optInt("sign"))));
		}
		return ok(obj("product_list", a), "");
	}

	/** products.getproductcommentlist */
	static JSONObject comments(Map<String, String> p) throws JSONException {
		JSONObject x = products.get(p.get("productid"));
		if (x == null)
			return fail(400, "商品不存在", null);
		List<JSONObject> all = list(x.optJSONArray("comments"));
		return ok(paged(all, num(p.get("pageindex"), 1), num(p.get("pagesize"), 10), "page_count", "current_page",
				"record_count", "", "comments"), all.isEmpty() ? "暂无评论" : "");
	}

	/** products.getproductconsultationlist: newest question first. */
	static JSONObject questions(Map<String, String> p) throws JSONException {
		JSONObject x = products.get(p.get("Itemcode"));
		if (x == null)
			return fail(400, "商品不存在", null);
		List<JSONObject> all = list(x.optJSONArray("questions"));
		Collections.reverse(all);
		return ok(paged(all, num(p.get("pageindex"), 1), num(p.get("displaycount"), 10), "page_count",
				"current_page", "record_count", "", "comments"), all.isEmpty() ? "暂无咨询" : "");
	}

	/** products.getindex (IndexParse): the specials, the home page's brands and recommended products. */
	static JSONObject index(Map<String, String> p) throws JSONException {
		JSONArray s = new JSONArray(), b = new JSONArray(), r = new JSONArray();
		for (JSONObject x : list(data.getJSONArray("specials")))
			s.put(obj("specialid", x.getString("id"), "image_url", img("s" + x.getString("id")), "type",
					x.getString("type"), "name", x.getString("name")));
		JSONObject home = data.getJSONObject("index");
		for (int i = 0; i < home.getJSONArray("brands").length(); i++) {
			JSONObject x = brands.get(home.getJSONArray("brands").getString(i));
			b.put(obj("blandid", x.getString("id"), "image_url", img("b" + x.getString("id")), "BrandName",
					x.getString("name")));
		}
		for (int i = 0; i < home.getJSONArray("products").length(); i++) {
			JSONObject x = products.get(home.getJSONArray("products").getString(i));
			r.put(obj("pid", code(x), "image_url", image(x), "name", x.getString("name"), "price", x.getDouble("price")));
		}
		return ok(obj("special", s, "bland", b, "product", r), "");
	}

	/** products.getbrandlist (BrandParse): brands grouped by initial. */
	static JSONObject brandList(Map<String, String> p) throws JSONException {
		Map<String, JSONArray> groups = new TreeMap<>();
		for (JSONObject b : brands.values())
			groups.computeIfAbsent(b.getString("initial"), k -> new JSONArray()).put(obj("blandid", b.getString("id"),
					"blandurl", img("b" + b.getString("id")), "brandname", b.getString("name")));
		JSONArray a = new JSONArray();
		for (Map.Entry<String, JSONArray> g : groups.entrySet())
			a.put(obj("initial", g.getKey(), "brands", g.getValue()));
		return ok(a, "");
	}

	/** products.getproductdetail with productid and cityid (ProductDetailParse). */
	static JSONObject detail(Map<String, String> p) throws JSONException {
		JSONObject x = products.get(p.get("productid"));
		if (x == null)
			return fail(400, "商品不存在", null);
		JSONArray small = new JSONArray(), large = new JSONArray(), gifts = new JSONArray(), params = new JSONArray();
		for (int i = 1; i <= x.getInt("pics"); i++) {
			small.put(img("p" + code(x) + "_" + i));
			large.put(img("p" + code(x) + "_" + i + "_b"));
		}
		for (JSONObject g : gifts(x))
			gifts.put(obj("name", g.getString("name"), "itemcode", code(g)));
		JSONObject ps = x.getJSONObject("params");
		for (Iterator<String> k = ps.keys(); k.hasNext();) {
			String name = k.next();
			JSONArray props = new JSONArray();
			for (Iterator<String> j = ps.getJSONObject(name).keys(); j.hasNext();) {
				String n = j.next();
				props.put(obj("name", n, "value", ps.getJSONObject(name).getString(n)));
			}
			params.put(obj("propertyname", name, "property", props));
		}
		double price = x.getDouble("price");
		return ok(obj("current", obj("cateid", x.optString("cate"), "name", x.getString("name"), "price", price,
				"instock", stockText(stock(x, p.getOrDefault("cityid", "0"))), "promotionword", x.getString("word"),
				"itemcode", code(x), "point", String.valueOf((int) price), "score", score(x),
				"itemtype", String.valueOf(x.optInt("type", 1)), "promotion", promotion(x),
				"small_img_urls", small, "large_img_urls", large, "gift", gifts, "sku", sku(x),
				"property_detail", obj("productinfos", x.getString("info"), "repairs", data.getString("repairs"),
						"parameters", params))), "");
	}

	/** The promotions OrderStub applies, in words. */
	static String promotion(JSONObject x) throws JSONException {
		List<String> l = new ArrayList<>();
		for (JSONObject g : gifts(x))
			l.add("购买即赠" + g.getString("name"));
		if (x.has("cut"))
			l.add("购满" + x.getJSONArray("cut").getInt(0) + "件立减" + x.getJSONArray("cut").getInt(1) + "元");
		if (x.has("back"))
			l.add("每件返现" + x.getInt("back") + "元");
		return String.join("；", l);
	}

	/** One sku row per spec of the product, listing the values its group's products have (pid = that product). */
	static JSONArray sku(JSONObject x) throws JSONException {
		JSONArray a = new JSONArray();
		JSONObject spec = x.optJSONObject("spec");
		for (Iterator<String> k = spec == null ? Collections.emptyIterator() : spec.keys(); k.hasNext();) {
			String name = k.next();
			JSONArray values = new JSONArray();
			Set<String> seen = new LinkedHashSet<>();
			for (JSONObject s : products.values())
				if (x.getString("group").equals(s.optString("group"))
						&& seen.add(s.getJSONObject("spec").optString(name)))
					values.put(obj("name", s.getJSONObject("spec").optString(name), "pid", code(s), "url", image(s),
							"value", s.getJSONObject("spec").optString(name)));
			a.put(obj("sname", name, "svalue", values));
		}
		return a;
	}

	/** products.getstock with productid and cityid (StockParse: data always present). */
	static JSONObject stock(Map<String, String> p) throws JSONException {
		JSONObject x = products.get(p.get("productid"));
		if (x == null)
			return fail(400, "商品不存在", obj("instock", ""));
		return ok(obj("instock", stockText(stock(x, p.getOrDefault("cityid", "0")))), "");
	}
}
