/*
 * Stand-in: see StubServer.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

public class BritenixStub {
	static void register(HttpServer server) {
	}
}
