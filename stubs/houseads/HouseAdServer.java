/*
 * Stand-in for the house-ad server that AccountFirst fetches its fullscreen ad from (not to be had
 * here): it serves the files of one folder by their name under /ads/, so /ads/fullscreenad.html
 * and /ads/fullscreenad.jpg, and answers 404 for anything else. It listens on 127.0.0.1 at the
 * port of the JVM's http.proxyPort setting, which with http.proxyHost=127.0.0.1 (both set in
 * pom.xml) points the app's fixed URL at it; a proxy request keeps the path that is served.
 */
package houseads;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class HouseAdServer {
	private final HttpServer server;

	public HouseAdServer(Path folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/ads/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/ads/".length()));
			boolean found = Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
