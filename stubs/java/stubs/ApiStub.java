/*
 * Stand-in for the app's own API server (see StubServer): one endpoint, /api, that takes the form
 * POST com.cylelin.tools.Tools.requestToParse sends and dispatches it on its "method" field. Every
 * reply is the envelope the app's parsers read: isSuccessful, statusCode, description, userId, data.
 * Its catalogue and settings come from stubs/data/catalog.json, read at start. It also serves the
 * pictures named in its replies (/img/<name>.png), the update package (/update/) and the two
 * location lookups (/maps/geo, /loc/json). The methods live in CatalogStub, AccountStub, OrderStub.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiStub {
	interface Method {
		JSONObject answer(Map<String, String> p) throws JSONException;
	}

	interface Body {
		byte[] get(HttpExchange ex) throws Exception;
	}

	static final Map<String, Method> METHODS = new HashMap<>();
	/** stubs/data/catalog.json */
	public static JSONObject data;
	/** device ids sent by customer.active */
	public static final Set<String> devices = ConcurrentHashMap.newKeySet();
	/** picture names asked for, one entry a request */
	public static final List<String> images = new CopyOnWriteArrayList<>();
	/** when set, replies are sent without a length (chunked) */
	public static volatile boolean noLength;

	static void register(HttpServer server) throws IOException {
		try {
			data = new JSONObject(new String(read(ApiStub.class.getResourceAsStream("/catalog.json")),
					StandardCharsets.UTF_8));
			CatalogStub.load();
			AccountStub.register();
			OrderStub.register();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		METHODS.put("sys.version.get", ApiStub::version);
		METHODS.put("customer.active", ApiStub::active);
		server.createContext("/api", ApiStub::handle);
		// PNG bytes sent as octet-stream: on the JVM host URL.getContent() turns image types into AWT
		// image sources, where Android hands the app the stream its image loaders cast to
		server.createContext("/img/", serve("application/octet-stream", ApiStub::image));
		server.createContext("/update/", serve("application/vnd.android.package-archive", ApiStub::update));
		server.createContext("/maps/geo", serve("application/json; charset=utf-8", ApiStub::geo));
		server.createContext("/loc/json", serve("application/json; charset=utf-8", ApiStub::cell));
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		p.putAll(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
		Method m = METHODS.get(p.get("method"));
		JSONObject reply;
		try {
			try {
				synchronized (METHODS) {
					reply = m == null ? fail(404, "未知的接口: " + p.get("method"), null) : m.answer(p);
				}
			} catch (JSONException e) {
				reply = fail(400, "数据格式不正确", null);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = fail(500, "服务器错误", null);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A plain GET/POST handler: the body, 404 when it is null, 400 when the request can't be read. */
	static HttpHandler serve(String type, Body b) {
		return ex -> {
			byte[] body;
			try {
				body = b.get(ex);
			} catch (Exception e) {
				send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (body == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, type, body);
		};
	}

	static JSONObject envelope(boolean ok, int status, String description, String userId, Object data)
			throws JSONException {
		JSONObject o = new JSONObject();
		o.put("isSuccessful", ok);
		o.put("statusCode", status);
		o.put("description", description == null ? "" : description);
		o.put("userId", userId == null ? "" : userId);
		if (data != null)
			o.put("data", data);
		return o;
	}

	static JSONObject ok(Object data, String description) throws JSONException {
		return envelope(true, 200, description, null, data);
	}

	static JSONObject fail(int status, String description, Object data) throws JSONException {
		return envelope(false, status, description, null, data);
	}

	/** An object from key, value pairs. */
	static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * Page `page` (from 1) of `all`, `size` a page, under keys[4], with the page count, that page,
	 * the record count and the page size under keys[0..3] (an empty key leaves that one out).
	 */
	static JSONObject paged(List<?> all, int page, int size, String... keys) throws JSONException {
		size = Math.max(size, 1);
		page = Math.max(page, 1);
		int from = Math.min(all.size(), (page - 1) * size);
		JSONObject o = obj(keys[0], (all.size() + size - 1) / size, keys[1], page, keys[2], all.size(),
				keys[4], new JSONArray(all.subList(from, Math.min(all.size(), from + size))));
		if (!keys[3].isEmpty())
			o.put(keys[3], size);
		return o;
	}

	static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	static String date(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
	}

	static String img(String name) {
		return StubServer.BASE + "/img/" + name + ".png";
	}

	/** sys.version.get: "0" up to date, "1" an optional update, "2" below the lowest supported version. */
	static JSONObject version(Map<String, String> p) throws JSONException {
		JSONObject v = data.getJSONObject("version");
		String client = p.get("client_ver");
		String result = compare(client, v.getString("lowest")) < 0 ? "2"
				: compare(client, v.getString("current")) < 0 ? "1" : "0";
		JSONObject d = new JSONObject();
		d.put("result", result);
		d.put("message", "0".equals(result) ? "" : v.getString("message"));
		d.put("updateUrl", StubServer.BASE + "/update/" + v.getString("package"));
		return ok(d, "");
	}

	/** Dotted versions compared part by part; a missing version counts as the oldest. */
	static int compare(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
					i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/** customer.active: records the device id. */
	static JSONObject active(Map<String, String> p) throws JSONException {
		String device = p.get("deviceid");
		if (device == null || device.isEmpty())
			return fail(400, "缺少设备号", null);
		devices.add(device);
		return ok(null, "");
	}

	/** The update package: an archive holding the current version number. */
	static byte[] update(HttpExchange ex) throws IOException, JSONException {
		JSONObject v = data.getJSONObject("version");
		if (!ex.getRequestURI().getPath().equals("/update/" + v.getString("package")))
			return null;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("assets/version.txt"));
			z.write(v.getString("current").getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}

	/** Placeholder picture: one disc, its colour taken from the name; names ending in _b are the big size. */
	static byte[] image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/img/".length());
		images.add(name);
		if (!name.matches("\\w+\\.png"))
			return null;
		name = name.substring(0, name.length() - 4);
		boolean big = name.endsWith("_b");
		int n = big ? 320 : 120, h = (big ? name.substring(0, name.length() - 2) : name).hashCode();
		h = (h ^ h >>> 16) * 0x85EBCA6B;
		h = (h ^ h >>> 13) * 0xC2B2AE35;
		int[] c = { 40 + (h >>> 24) * 5 / 8, 40 + (h >>> 16 & 255) * 5 / 8, 40 + (h >>> 8 & 255) * 5 / 8 };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < n; y++) {
			raw.write(0);
			for (int x = 0; x < n; x++)
				for (int k = 0; k < 3; k++)
					raw.write((2 * x - n) * (2 * x - n) + (2 * y - n) * (2 * y - n) < n * n / 2 ? c[k] : 238);
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(ByteBuffer.allocate(8).putInt(body.length).put(t).array());
		out.write(body);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Reverse geocode of q=lat,lng: the nearest city of the data, as "LocalityName". */
	static byte[] geo(HttpExchange ex) throws JSONException {
		String q = form(ex.getRequestURI().getRawQuery()).get("q");
		JSONObject r = obj("name", q);
		try {
			String[] ll = q.split(",");
			String city = nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
			r.put("Status", obj("code", 200, "request", "geocode"));
			r.put("Placemark", new JSONArray().put(obj("address", "中国" + city, "AddressDetails", obj("Country",
					obj("CountryName", "中国", "CountryNameCode", "CN", "Locality", obj("LocalityName", city))))));
		} catch (RuntimeException e) {
			r.put("Status", obj("code", 602));
		}
		return r.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Cell-tower lookup: the first tower of the request, found in the data's cells, named by its nearest city. */
	static byte[] cell(HttpExchange ex) throws IOException, JSONException {
		JSONObject t = new JSONObject(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8))
				.getJSONArray("cell_towers").getJSONObject(0);
		JSONArray cells = data.getJSONArray("cells");
		JSONObject r = new JSONObject();
		for (int i = 0; i < cells.length(); i++) {
			JSONObject c = cells.getJSONObject(i);
			if (c.getInt("cid") == t.optInt("cell_id") && c.getInt("lac") == t.optInt("location_area_code")
					&& c.getInt("mcc") == t.optInt("mobile_country_code") && c.getInt("mnc") == t.optInt("mobile_network_code"))
				r.put("location", obj("latitude", c.getDouble("lat"), "longitude", c.getDouble("lng"), "accuracy", 1500,
						"address", obj("country", "中国", "country_code", "CN",
								"city", nearest(c.getDouble("lat"), c.getDouble("lng")))));
		}
		return r.toString().getBytes(StandardCharsets.UTF_8);
	}

	static String nearest(double lat, double lng) throws JSONException {
		JSONArray cities = data.getJSONArray("cities");
		String best = null;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			double x = (c.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat)), y = c.getDouble("lat") - lat;
			if (x * x + y * y < min) {
				min = x * x + y * y;
				best = c.getString("name");
			}
		}
		return best;
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static byte[] read(InputStream in) throws IOException {
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			i.transferTo(out);
			return out.toByteArray();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, noLength ? 0 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
