/*
 * Tests that GET requests to the sdata servlet with the openInEditor service path reach a handler
 * contributed through the extension registry. A one-time setup builds a registry from plugin.xml
 * plus an in-memory contribution naming RecordingHandler, and installs it as the default registry.
 * The handler appends each call's arguments to the shared calls list, which is emptied before each
 * test. Requests and responses are dynamic proxies that answer a few methods and return null for
 * every other one; a sendError status is kept in an int array that the test reads.
 */
package com.zenvonor.x3.xdt.http.server.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.xdt.http.server.IX3Servlet;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The /sdata servlet of the local HTTP server: openInEditor requests reach the handlers declared
 * on the servletHandler extension point (declared by this plug-in's plugin.xml).
 */
public class SdataServletTest {

	/**
	 * The same key object is the registry's master token and goes with each contribution, which
	 * the registry checks before accepting it.
	 */
	private static final Object TOKEN = new Object();

	/** Calls received by the registered handler */
	static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

	/** A servletHandler extension, as the X3 editor plug-in registers one */
	public static class RecordingHandler implements IX3Servlet {
		/**
		 * The five-argument form forwards with an empty map, so every recorded entry has six
		 * elements.
		 */
		@Override
		public void openInEditor(String folder, String server, String port, String filename, boolean readOnly) {
			openInEditor(folder, server, port, filename, readOnly, Collections.<String, String>emptyMap());
		}

		@Override
		public void openInEditor(String folder, String server, String port, String filename, boolean readOnly,
				Map<String, String> params) {
			// Element order is folder, server, port, filename, readOnly (boxed to Boolean),
			// params; the tests read them by these indexes.
			calls.add(new Object[] { folder, server, port, filename, readOnly, params });
		}
	}

	/**
	 * Runs once for the whole class, so both tests share one registry and one handler class.
	 */
	@BeforeAll
	static void registry() throws Exception {
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, TOKEN, null);
		// Read relative to the working directory, so the tests must run from the plug-in's own
		// directory; this contribution declares the extension point under the plug-in's namespace.
		try (FileInputStream in = new FileInputStream("plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor("com.zenvonor.x3.xdt.http.server"), false,
					"plugin.xml", null, TOKEN);
		}
		// The point id is that namespace plus "servletHandler", and the class attribute names the
		// nested handler by its binary name.
		String handler = "<?xml version='1.0'?><plugin><extension point='com.zenvonor.x3.xdt.http.server.servletHandler'>"
				+ "<handler class='" + RecordingHandler.class.getName() + "'/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(handler.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test.editor"), false, "test", null, TOKEN);
		// From here RegistryFactory.getRegistry returns this registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@BeforeEach
	void clear() {
		// The list is static and shared, so without this one test's calls would be counted in the
		// next.
		calls.clear();
	}

	private static HttpServletRequest request(final String pathInfo, final Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(SdataServletTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getPathInfo":
						return pathInfo;
					case "getParameterNames":
						// The map is a LinkedHashMap in both tests, so names come back in
						// insertion order.
						return Collections.enumeration(params.keySet());
					case "getParameter":
						return params.get(args[0]);
					case "getRequestURL":
						return new StringBuffer("http://127.0.0.1/sdata" + pathInfo);
					default:
						// A method with a primitive return type that reaches this branch fails
						// when the proxy unboxes the null.
						return null;
					}
				});
	}

	private static HttpServletResponse response(final StringWriter body, final int[] error) {
		final PrintWriter writer = new PrintWriter(body);
		return (HttpServletResponse) Proxy.newProxyInstance(SdataServletTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getWriter":
						return writer;
					case "sendError":
						// The one-element array lets the lambda store a value that the caller
						// reads; it stays 0 when sendError is never called.
						error[0] = (Integer) args[0];
						return null;
					default:
						return null;
					}
				});
	}

	@Test
	void openInEditorDispatchesToTheRegisteredHandler() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("folder", "SEED");
		params.put("server", "x3host");
		params.put("port", "1818");
		params.put("filename", "ZTEST.src");
		params.put("readOnly", "true");
		// Not one of the five file coordinates; it is expected to reach the handler as "line".
		params.put("Line", "12");
		StringWriter body = new StringWriter();
		int[] error = { 0 };

		new SdataServlet().doGet(request("/safex3/studio/-/$service/openInEditor", params), response(body, error));

		// Still 0 means the servlet never called sendError.
		assertEquals(0, error[0]);
		assertEquals(1, calls.size());
		Object[] call = calls.get(0);
		assertEquals("SEED", call[0]);
		assertEquals("x3host", call[1]);
		assertEquals("1818", call[2]);
		assertEquals("ZTEST.src", call[3]);
		// The string "true" arrives as the boolean argument.
		assertEquals(Boolean.TRUE, call[4]);
		// what is not a file coordinate goes to the handler, under a lower-case name
		assertEquals(Collections.singletonMap("line", "12"), call[5]);
		// The body is expected to echo each parameter as a name/value pair; the second argument
		// prints the body when the check fails.
		assertTrue(body.toString().contains("<name>filename</name><value>ZTEST.src</value>"), body.toString());
	}

	@Test
	void aBareExtensionOpensNoFileAndOtherServicesAreNotFound() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("folder", "SEED");
		// A filename that is only an extension, expected to reach the handler as an empty name.
		params.put("filename", ".src");
		int[] error = { 0 };
		new SdataServlet().doGet(request("/safex3/studio/-/$service/openInEditor", params), response(new StringWriter(), error));
		assertEquals("", calls.get(0)[3]);
		// No readOnly parameter is given, and the handler receives false.
		assertEquals(Boolean.FALSE, calls.get(0)[4]);

		// Reuses the same error array, still 0 from the first request.
		new SdataServlet().doGet(request("/safex3/studio/-/$service/builtinInfo", params), response(new StringWriter(), error));
		assertEquals(HttpServletResponse.SC_NOT_FOUND, error[0]);
		// Still one call: the unknown service reached no handler.
		assertEquals(1, calls.size());
	}
}
