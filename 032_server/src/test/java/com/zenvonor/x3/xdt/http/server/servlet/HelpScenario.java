/*
 * Drives HelpServlet.doGet once without a servlet container, so the test can read status, body and
 * cookies from one map. A dynamic proxy request answers only the path, the "l" parameter and the
 * cookies. A proxy response records the status and the cookies, and the written bytes are
 * collected.
 */
package com.zenvonor.x3.xdt.http.server.servlet;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs inside the OSGi framework of HelpServletTest: one GET on the /help servlet.
 */
public class HelpScenario {

	/**
	 * @param pathInfo path below /help
	 * @param sites value of the "l" parameter (sites to try), or null
	 * @param redirCookie value of the "redir" cookie, or null
	 * @return status, body and the "redir" cookie set
	 */
	public static Map<String, String> get(final String pathInfo, final String sites, final String redirCookie) throws Exception {
		// Insertion order keeps status first, then body, then any cookies.
		final Map<String, String> out = new LinkedHashMap<String, String>();
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final List<Cookie> cookies = new ArrayList<Cookie>();
		// Stays 200 when the servlet sets no status.
		out.put("status", "200");
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HelpScenario.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getPathInfo":
						return pathInfo;
					case "getParameter":
						return "l".equals(args[0]) ? sites : null;
					case "getCookies":
						// No cookie gives null, not an empty array, as a request without cookies
						// does.
						return redirCookie == null ? null : new Cookie[] { new Cookie("redir", redirCookie) };
					default:
						return null;
					}
				});
		// Writes go straight into body, so the stream is always ready and a write listener is
		// never needed.
		final ServletOutputStream stream = new ServletOutputStream() {
			@Override
			public void write(int b) {
				body.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
		HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(HelpScenario.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getOutputStream":
						return stream;
					case "addCookie":
						cookies.add((Cookie) args[0]);
						return null;
					case "setStatus":
					case "sendError":
						// Both record their first argument, the status code; a later call replaces
						// an earlier one.
						out.put("status", String.valueOf(args[0]));
						return null;
					default:
						return null;
					}
				});
		new HelpServlet().doGet(req, resp);
		out.put("body", new String(body.toByteArray(), StandardCharsets.UTF_8));
		for (Cookie c : cookies) {
			// Stored as cookie.<name>; a name added twice keeps its last value.
			out.put("cookie." + c.getName(), c.getValue());
		}
		return out;
	}
}
