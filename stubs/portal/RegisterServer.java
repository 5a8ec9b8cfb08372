/*
 * Stand-in for the cricket portal's /gcm/register.php, which cannot be reached
 * from here: an HTTP server on a free loopback port that records the query
 * (emailId and regId) of each request and answers OK.
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RegisterServer {

	private final HttpServer server;
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	public RegisterServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/gcm/register.php", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("OK".getBytes());
			exchange.close();
			received.add(exchange.getRequestURI().getRawQuery());
		});
		server.start();
	}

	/** The address of register.php, ending in "emailId=" as the app's GCM_url does. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/gcm/register.php?emailId=";
	}

	/** The raw query of the next request, or null after the wait. */
	public String next(int seconds) throws InterruptedException {
		return received.poll(seconds, TimeUnit.SECONDS);
	}

	public void stop() {
		server.stop(0);
	}
}
