/*
 * Runs an HTTP server that answers any request path with the class-loader resource of the same
 * name, so a request for /laser/x/A.class returns that class file, and a missing resource returns
 * 404 with no body.
 */
package laser.juliette.grid.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import laser.juliette.runtime.JulietteService;

/**
 * Serves the server's classes over HTTP on port 50105, so that grid nodes load agent classes
 * from the server.
 */
public class ClassServerService implements JulietteService, HttpHandler {

	public void initialize(Map<String, JulietteService> services, Properties properties) {
	}

	public void run(Map<String, Object> params) {
		try {
			// A backlog of 0 leaves the queue length to the system default.
			HttpServer server = HttpServer.create(new InetSocketAddress(50105), 0);
			server.createContext("/", this);
			server.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		// The leading slash is dropped because class-loader resource names are relative:
		// /a/B.class looks up a/B.class.
		InputStream in = getClass().getClassLoader().getResourceAsStream(exchange.getRequestURI().getPath().substring(1));
		if (in == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] content = in.readAllBytes();
			in.close();
			// The whole resource is read first, so its length is known and sent as a fixed
			// Content-Length.
			exchange.sendResponseHeaders(200, content.length);
			exchange.getResponseBody().write(content);
		}
		exchange.close();
	}
}
