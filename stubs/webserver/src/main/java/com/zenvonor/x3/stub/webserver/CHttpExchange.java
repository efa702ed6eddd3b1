/*
 * STAND-IN: one HTTP/1.1 request and its answer, read from and written to a socket of the
 * stand-in web server. Response header names go out in lower case, as the server the connector
 * was written for sends them (the connector looks up "content-type", "location" and
 * "www-authenticate" in the case-sensitive header map of HttpURLConnection).
 */
package com.zenvonor.x3.stub.webserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CHttpExchange {

	final String method;
	final URI uri;
	/** request headers, names in lower case */
	final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
	final byte[] body;
	final List<String[]> responseHeaders = new ArrayList<String[]>();

	private CHttpExchange(String method, URI uri, byte[] body) {
		this.method = method;
		this.uri = uri;
		this.body = body;
	}

	/**
	 * Read the next request of a connection
	 * @return the request, or null at the end of the stream
	 */
	static CHttpExchange read(InputStream in) throws IOException {
		String requestLine = line(in);
		while (requestLine != null && requestLine.isEmpty()) {
			requestLine = line(in);
		}
		if (requestLine == null) {
			return null;
		}
		String[] parts = requestLine.split(" ");
		if (parts.length < 2) {
			throw new IOException("Bad request line: " + requestLine);
		}
		Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
		String h;
		while ((h = line(in)) != null && !h.isEmpty()) {
			int colon = h.indexOf(':');
			if (colon > 0) {
				headers.computeIfAbsent(h.substring(0, colon).trim().toLowerCase(), k -> new ArrayList<String>()).add(h.substring(colon + 1).trim());
			}
		}
		// A chunked body is read as empty; HTTP/1.1 servers must decode chunked bodies.
		int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length").get(0)) : 0;
		byte[] body = in.readNBytes(length);
		CHttpExchange ex = new CHttpExchange(parts[0], URI.create(parts[1]), body);
		ex.headers.putAll(headers);
		return ex;
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	String header(String name) {
		List<String> v = this.headers.get(name.toLowerCase());
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	void addResponseHeader(String name, String value) {
		this.responseHeaders.add(new String[] { name.toLowerCase(), value });
	}

	void send(OutputStream out, int status, byte[] content) throws IOException {
		// Reason phrase is OK below 400, Error above, not the standard phrase per code.
		StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append(status < 400 ? " OK" : " Error").append("\r\n");
		for (String[] h : this.responseHeaders) {
			sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
		}
		sb.append("content-length: ").append(content.length).append("\r\n\r\n");
		out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(content);
		out.flush();
	}
}
