/*
 * Stand-in for the app's ad server, which can't be reached here: a small HTTP server on
 * 127.0.0.1 that answers a GET of a path with the bytes of that file of its data folder (a
 * category's JSON array, or a picture), and 404 where there is none. The app's URLs stay as they
 * are written; the JVM's proxy setting (http.proxyHost, http.proxyPort) points them here.
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {

	private final HttpServer server;

	/** Serves the files below root on a free port of 127.0.0.1. */
	public AdServer(Path root) throws IOException {
		Path base = root.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (file.startsWith(base) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/** Points the JVM's HTTP proxy at this server, so the app's URLs reach it. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}
}
