/*
 * Stand-in for the com.britenix order-statistics server (see StubServer). Every call is a UTF-8 form POST
 * (com.britenix.order.tools.OrderConnective); every reply is one XML element, <home result=".." desc=".." .../>:
 *   /britenix/time    time="yyyy-MM-dd HH:mm:ss"
 *   /britenix/client  checks sign = md5(productcode+udid+osname+sourceid+sourcesubid+time), issues sessionid
 *   /britenix/order   checks sessionid and sign = md5(sessionid+orderid+time), keeps the order (orders)
 * md5 is lower-case hex of the UTF-8 bytes. A refused call answers result="failure".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class BritenixStub {
	/** An order as received: its form fields, and the attributes of each item in itemdata. */
	public static class Order {
		public final Map<String, String> fields;
		public final List<Map<String, String>> items = new ArrayList<>();

		Order(Map<String, String> fields) {
			this.fields = fields;
		}
	}

	/** sessionid -> the client fields it was issued for */
	public static final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();
	/** orderid -> order */
	public static final Map<String, Order> orders = new ConcurrentHashMap<>();

	static void register(HttpServer server) {
		server.createContext("/britenix/time", ex -> {
			form(ex);
			reply(ex, "success", "", "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		});
		server.createContext("/britenix/client", ex -> {
			Map<String, String> p = form(ex);
			if (!md5(p, "productcode", "udid", "osname", "sourceid", "sourcesubid", "time").equals(p.get("sign"))) {
				reply(ex, "failure", "bad sign");
				return;
			}
			String session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, p);
			reply(ex, "success", "", "sessionid", session);
		});
		server.createContext("/britenix/order", BritenixStub::order);
	}

	static void order(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		if (!sessions.containsKey(p.getOrDefault("sessionid", ""))) {
			reply(ex, "failure", "unknown session");
			return;
		}
		if (!md5(p, "sessionid", "orderid", "time").equals(p.get("sign"))) {
			reply(ex, "failure", "bad sign");
			return;
		}
		Order order = new Order(p);
		try {
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(p.get("itemdata").getBytes(StandardCharsets.UTF_8)))
					.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				NamedNodeMap a = items.item(i).getAttributes();
				Map<String, String> item = new TreeMap<>();
				for (int j = 0; j < a.getLength(); j++)
					item.put(a.item(j).getNodeName(), a.item(j).getNodeValue());
				order.items.add(item);
			}
		} catch (Exception e) {
			reply(ex, "failure", "bad itemdata");
			return;
		}
		orders.put(p.get("orderid"), order);
		reply(ex, "success", "");
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		return ApiStub.form(new String(ApiStub.read(ex.getRequestBody()), StandardCharsets.UTF_8));
	}

	static String md5(Map<String, String> p, String... keys) {
		StringBuilder s = new StringBuilder();
		for (String k : keys)
			s.append(p.get(k));
		try {
			return String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** <home result=".." desc=".." name="value" .../>; values here are ASCII and need no escaping */
	static void reply(HttpExchange ex, String result, String desc, String... attributes) throws IOException {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><home result=\"" + result
				+ "\" desc=\"" + desc + "\"");
		for (int i = 0; i < attributes.length; i += 2)
			s.append(' ').append(attributes[i]).append("=\"").append(attributes[i + 1]).append('"');
		ApiStub.send(ex, 200, "text/xml; charset=utf-8", s.append("/>").toString().getBytes(StandardCharsets.UTF_8));
	}
}
