/*
 * Serves feed texts over HTTP on the loopback address for the tests. put stores a text under a
 * path and returns its URL, and the handler answers each request from that map. The map is
 * concurrent because handler threads read it while the test thread writes it.
 */
package roses;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves feeds from this machine (127.0.0.1) to the crawler in the tests.
 */
public class FeedServer {
	private final HttpServer server;
	private final Map<String, String> feeds = new ConcurrentHashMap<String, String>();

	public FeedServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String feed = feeds.get(exchange.getRequestURI().getPath());
			byte[] body = feed == null ? new byte[0] : feed.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
			// An unknown path gets 404. A length of -1 sends no body, which also happens for a
			// feed stored as an empty string.
			exchange.sendResponseHeaders(feed == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/**
	 * Serves (or serves anew) the feed at path; returns its URL.
	 */
	public String put(String path, String feed) {
		feeds.put(path, feed);
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
