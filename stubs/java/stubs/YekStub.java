/*
 * Stand-in for the yek statistics server (see StubServer). The client's side is yek.statistics.Client:
 *   GET  /yek/time                       server time, decimal seconds, as text
 *   GET  /yek/reg?appName=..&..          issues a userSign, as text
 *   POST /yek/log?..&userSign=..         body: the event file (little-endian int count, then records of
 *                                        int length + body); 200 "ok" once every record is read, else 400
 * Records are kept in memory (events) for tests to look at.
 */
package stubs;

import static yek.statistics.Constant.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class YekStub {
	/** One event record: its type and page ids, time (seconds), then its own fields in file order. */
	public static class Record {
		public final String userSign;
		public final short id, page;
		public final long time;
		public final List<Object> fields = new ArrayList<>();

		Record(String userSign, ByteBuffer b) {
			this.userSign = userSign;
			id = b.getShort();
			page = b.getShort();
			time = Long.parseLong(string(b));
		}
	}

	public static final List<Record> events = new CopyOnWriteArrayList<>();

	static void register(HttpServer server) {
		server.createContext("/yek/time", ex -> reply(ex, 200, String.valueOf(System.currentTimeMillis() / 1000)));
		server.createContext("/yek/reg", ex -> reply(ex, 200, UUID.randomUUID().toString().replace("-", "")));
		server.createContext("/yek/log", YekStub::log);
	}

	static void log(HttpExchange ex) throws IOException {
		String sign = ApiStub.form(ex.getRequestURI().getRawQuery()).get("userSign");
		ByteBuffer b = ByteBuffer.wrap(ApiStub.read(ex.getRequestBody())).order(ByteOrder.LITTLE_ENDIAN);
		List<Record> got = new ArrayList<>();
		try {
			if (sign == null || sign.isEmpty())
				throw new IllegalArgumentException("no userSign");
			for (int n = b.getInt(); n > 0; n--) {
				int length = b.getInt();
				got.add(record(sign, b.slice().order(ByteOrder.LITTLE_ENDIAN).limit(length)));
				b.position(b.position() + length);
			}
			if (b.hasRemaining())
				throw new IllegalArgumentException("bytes after the last record");
		} catch (RuntimeException e) {
			reply(ex, 400, "bad event file: " + e);
			return;
		}
		events.addAll(got);
		reply(ex, 200, "ok");
	}

	static Record record(String sign, ByteBuffer b) {
		Record r = new Record(sign, b);
		switch (r.id) {
		case APPStartEventId:
			r.fields.add(b.getInt());
			r.fields.add(string(b));
			break;
		case AppExitEventId:
		case AppStateChangeEventId:
			r.fields.add(b.get());
			break;
		case UserActionEventId:
		case ExtendEventId:
			r.fields.add(b.getShort());
			r.fields.add(string(b));
			break;
		case ActivityFlipEventId:
			r.fields.add(b.getShort());
			r.fields.add(b.getInt());
			r.fields.add(string(b));
			break;
		default:
			throw new IllegalArgumentException("unknown event id " + r.id);
		}
		if (b.hasRemaining())
			throw new IllegalArgumentException("bytes left in a record");
		return r;
	}

	/** int16 UTF-8 byte length, then the bytes */
	static String string(ByteBuffer b) {
		byte[] s = new byte[b.getShort() & 0xffff];
		b.get(s);
		return new String(s, StandardCharsets.UTF_8);
	}

	static void reply(HttpExchange ex, int status, String text) throws IOException {
		ApiStub.send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
