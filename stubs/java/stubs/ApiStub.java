/*
 * Stand-in for the app's own API server (see StubServer): one endpoint, /api, that takes the form
 * POST com.cylelin.tools.Tools.requestToParse sends and dispatches it on its "method" field. Every
 * reply is the envelope the app's parsers read: isSuccessful, statusCode, description, userId, data.
 * Its catalogue and settings come from stubs/data/catalog.json, read at start.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApiStub {
	interface Method {
		JSONObject answer(Map<String, String> p) throws JSONException;
	}

	static final Map<String, Method> METHODS = new HashMap<>();
	/** stubs/data/catalog.json */
	static JSONObject data;
	/** device ids sent by customer.active */
	static final Set<String> devices = ConcurrentHashMap.newKeySet();

	static void register(HttpServer server) throws IOException {
		try {
			data = new JSONObject(new String(read(ApiStub.class.getResourceAsStream("/catalog.json")),
					StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		METHODS.put("sys.version.get", ApiStub::version);
		METHODS.put("customer.active", ApiStub::active);
		server.createContext("/api", ApiStub::handle);
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		p.putAll(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
		Method m = METHODS.get(p.get("method"));
		JSONObject reply;
		try {
			try {
				reply = m == null ? fail(404, "未知的接口: " + p.get("method"), null) : m.answer(p);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = fail(500, "服务器错误", null);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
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
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
