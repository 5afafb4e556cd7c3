/*
 * Stand-in for the community portal, which can't be had here. It answers every
 * path with code 0 and, as data, what it received: the method, the path and each
 * param (a text param as sent, a file part as its size in bytes), so a caller
 * sees its own request come back. It has no other logic.
 */
package com.elmetia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class PortalStandIn {

	private final HttpServer server;
	private final AtomicInteger received = new AtomicInteger();

	private PortalStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public static PortalStandIn start() throws IOException {
		return new PortalStandIn();
	}

	/** The address to give ApiPaths.baseUrl. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** How many requests have come in. */
	public int received() {
		return received.get();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		received.incrementAndGet();
		byte[] out;
		try {
			JSONObject params = new JSONObject();
			readForm(params, exchange.getRequestURI().getRawQuery());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				readMultipart(params, body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				readForm(params, new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
			JSONObject data = new JSONObject();
			data.put("method", exchange.getRequestMethod());
			data.put("path", exchange.getRequestURI().getPath());
			data.put("params", params);
			out = new JSONObject().put("code", 0).put("message", "ok").put("data", data)
					.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void readForm(JSONObject params, String form) throws JSONException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	// body holds the raw bytes one char each (ISO-8859-1), so a length is a size in bytes
	private static void readMultipart(JSONObject params, String body, String boundary)
			throws JSONException {
		for (String part : body.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, part.length() - 2);
			int nameStart = head.indexOf("name=\"") + 6;
			String name = head.substring(nameStart, head.indexOf('"', nameStart));
			if (head.contains("filename=")) {
				params.put(name, content.length());
			} else {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

}
