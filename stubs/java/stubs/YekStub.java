/*
 * Stand-in: see StubServer.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

public class YekStub {
	static void register(HttpServer server) {
	}
}
