/*
 * Stand-in for the servers this app talks to, which can't be had here: the app's own API server,
 * the yek statistics server, the com.britenix order-statistics server and the geocoder. One small
 * HTTP server on this machine; tests start it in-process, and main starts it alone.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StubServer {
	/** The one place the port is set; the app's settings point at 127.0.0.1 on this port. */
	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	private static HttpServer server;

	/** Starts the server once; a server already listening on the port (another test class loader) is used as it is. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			return;
		}
		server.setExecutor(Executors.newCachedThreadPool());
		YekStub.register(server);
		BritenixStub.register(server);
		ApiStub.register(server);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server listening on " + BASE);
	}
}
