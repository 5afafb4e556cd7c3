/*
 * Builds one blocking HTTP call on HttpURLConnection and returns the body text. The caller fills
 * the params and picks the method, and send stores the request id, parser and listener.
 * BaseApiClient then calls execute on a worker thread and passes the body to the parser.
 */
package com.elmetia.http;

import com.elmetia.callback.ResultListener;
import com.elmetia.response.parse.JsonResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One call to the portal: its address, its params and how its answer is handled.
 * A GET carries the params in the query, a POST in the body: multipart/form-data
 * when a value is a byte[] (each such value a file part), else form-urlencoded.
 */
public class HttpRequest {

	private final String url;
	/**
	 * Insertion order is kept, so the query and the body list params in the order they were added.
	 * setQueryParams and setPostParams replace this map with the caller's own, which drops any
	 * entries added before.
	 */
	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
	private boolean post;
	private int requestId;
	private JsonResponseParser parser;
	private ResultListener listener;

	public HttpRequest(String url) {
		this.url = url;
	}

	public void setQueryParams(LinkedHashMap<String, Object> params) {
		this.params = params;
		this.post = false;
	}

	public void setPostParams(LinkedHashMap<String, Object> params) {
		this.params = params;
		this.post = true;
	}

	public void setPost(boolean post) {
		this.post = post;
	}

	/**
	 * A repeated key replaces the value but keeps its first position; a null value goes out as the
	 * text "null".
	 */
	public void addParam(String key, Object value) {
		params.put(key, value);
	}

	public LinkedHashMap<String, Object> getParams() {
		return params;
	}

	/** Records how the answer is handled; the request goes out through BaseApiClient.sendRequest. */
	public void send(int requestId, JsonResponseParser parser,
			ResultListener listener) {
		this.requestId = requestId;
		this.parser = parser;
		this.listener = listener;
	}

	public int getRequestId() {
		return requestId;
	}

	public JsonResponseParser getParser() {
		return parser;
	}

	public ResultListener getListener() {
		return listener;
	}

	/** Sends the request and returns the answer's body; an HTTP error status is an IOException. */
	public String execute() throws IOException {
		String target = url;
		if (!post && !params.isEmpty()) {
			// Joins with "&" when the address already has a query: "detail?x=1" plus {a=1} gives
			// "detail?x=1&a=1".
			target += (url.contains("?") ? "&" : "?") + urlEncoded();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			if (post) {
				byte[] body;
				if (!hasFile()) {
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					body = urlEncoded().getBytes(StandardCharsets.UTF_8);
				} else {
					// A random UUID makes it very unlikely that the boundary text appears inside
					// any part.
					String boundary = UUID.randomUUID().toString();
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + boundary);
					body = multipart(boundary);
				}
				// Turning on output makes HttpURLConnection send a POST. The fixed length sets
				// Content-Length and must be set before getOutputStream.
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			// Turning an error status into an IOException makes BaseApiClient report a failed
			// response carrying this text, instead of parsing an error page.
			if (status >= 400) {
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private boolean hasFile() {
		for (Object value : params.values()) {
			if (value instanceof byte[]) {
				return true;
			}
		}
		return false;
	}

	private String urlEncoded() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder uses form encoding, so {a="x y", b=1} becomes "a=x+y&b=1"; an empty map
			// gives "".
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private byte[] multipart(String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"";
			if (value instanceof byte[]) {
				// A byte[] becomes a file part named after its key; any other value goes as a
				// UTF-8 text part.
				head += "; filename=\"" + key + "\"\r\nContent-Type: application/octet-stream";
			}
			out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(value instanceof byte[] ? (byte[]) value
					: String.valueOf(value).getBytes(StandardCharsets.UTF_8));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Decoding once, after all bytes are in, keeps intact a multi-byte character that was
		// split across two reads.
		return out.toString("UTF-8");
	}

}
