/*
 * Runs an HTTP server on the loopback address at a free port, started by the constructor and ended
 * by stop(). Every request to any path is recorded in arrival order, then answered with the JSON
 * set for that exact path through reply(), or with a 404 JSON body. serviceDoc() builds a service
 * document whose URLs all point at this server, so client code can be aimed at it.
 */
package com.wellato.sdk.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test backend on 127.0.0.1 (a port of its own): answers each path with the JSON given by reply(),
 * 404 otherwise, and records every request.
 */
public class LocalBackend implements HttpHandler {

	/**
	 * One recorded request: the method, the path without its query, the headers as received and
	 * the body decoded as UTF-8.
	 */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, List<String>> headers;
		public final String body;

		Request(String method, String path, Map<String, List<String>> headers, String body) {
			this.method = method;
			this.path = path;
			this.headers = headers;
			this.body = body;
		}

		/**
		 * Matches the name ignoring case and answers the first value, or null when the header is
		 * absent.
		 */
		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (e.getKey().equalsIgnoreCase(name)) {
					return e.getValue().get(0);
				}
			}
			return null;
		}
	}

	/**
	 * A copy-on-write list, because server threads append to it while the test thread reads it.
	 */
	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public LocalBackend() throws IOException {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The "/" context receives requests for every path.
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		// Built from the port actually bound, so it is valid only after the constructor has run.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * A later reply for the same path replaces the earlier one. Matching is on the exact path, and
	 * any query string is ignored.
	 */
	public void reply(String path, String json) {
		replies.put(path, json);
	}

	/** The requests made to path, oldest first. */
	public List<Request> to(String path) {
		// Answers a separate list, so requests arriving later do not change it.
		List<Request> found = new CopyOnWriteArrayList<Request>();
		for (Request r : requests) {
			if (r.path.equals(path)) {
				found.add(r);
			}
		}
		return found;
	}

	/** A service document whose every URL points at this backend. */
	public JSONObject serviceDoc() throws Exception {
		return new JSONObject().put("appId", "app1").put("baseId", "base1").put("name", "BogotaMobileBank")
				.put("login", new JSONArray()
						.put(new JSONObject().put("type", "anonymous").put("prov", "anon").put("url", url("/login/anon")))
						.put(new JSONObject().put("type", "basic").put("prov", "userstore").put("url", url("/login/userstore"))))
				.put("integsvc", new JSONObject().put("accounts", url("/integ/accounts")))
				.put("reportingsvc", new JSONObject().put("session", url("/metrics/session")).put("custom", url("/metrics/custom")))
				.put("messagingsvc", new JSONObject().put("url", url("/kms")).put("appId", "kmsapp"))
				.put("sync", new JSONObject().put("url", url("/sync")));
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Reads the whole body before answering, so the recorded body is complete.
		exchange.getRequestBody().transferTo(body);
		String path = exchange.getRequestURI().getPath();
		requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body.toString("UTF-8")));
		String reply = replies.get(path);
		// The body is encoded to bytes first, so the announced length counts bytes rather than
		// characters.
		byte[] out = (reply != null ? reply : "{\"message\":\"no such path\"}").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(reply != null ? 200 : 404, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		// Closing the response body ends the exchange.
		os.close();
	}
}
