package com.zenvonor.x3.xdt.http.server.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.zenvonor.x3.xdt.common.core.XdtTestFramework;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * The /help servlet proxies the pages of a help server on this machine from the first listed site
 * that has the page, and remembers that site in the "redir" cookie; a site elsewhere is read only
 * on the documentation host or the help URL of a project. It
 * reads through the common core plug-in's HTTP client, so it runs in an Equinox framework made
 * from the test classpath (024's XdtTestFramework).
 */
public class HelpServletTest {

	@TempDir
	static Path tmp;

	private static HttpServer pages;
	private static XdtTestFramework osgi;
	private static Bundle scenario;

	@BeforeAll
	static void start() throws Exception {
		pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pages.createContext("/help", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] page = ("<html>page " + path + "</html>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(path.endsWith(".html") ? 200 : 404, page.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(page);
			}
		});
		pages.start();

		osgi = new XdtTestFramework(tmp, false);
		String test = osgi.makeBundle("x3.help.test", null, "org.eclipse.core.runtime,org.eclipse.core.resources,com.zenvonor.x3.xdt.common.core",
				XdtTestFramework.locations(HelpServlet.class.getName(), HelpScenario.class.getName(), "javax.servlet.http.HttpServlet"),
				null);
		// the proxy service of core.net is registered by its activator: start it now
		osgi.start("org.eclipse.core.net");
		scenario = osgi.install(test);
	}

	@AfterAll
	static void stop() throws Exception {
		if (osgi != null) {
			osgi.stop();
		}
		if (pages != null) {
			pages.stop(0);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> get(String pathInfo, String sites, String redir) throws Exception {
		Method get = scenario.loadClass(HelpScenario.class.getName()).getMethod("get", String.class, String.class, String.class);
		return (Map<String, String>) get.invoke(null, pathInfo, sites, redir);
	}

	@Test
	void pageFromTheFirstListedSiteThatAnswers() throws Exception {
		String base = "http://127.0.0.1:" + pages.getAddress().getPort();
		// the first site has no such page, the second has: its page is sent and its site remembered
		Map<String, String> out = get("/fr/intro.html", base + "/nohelp/fr/intro.html," + base + "/help/fr/intro.html", null);
		assertEquals("<html>page /help/fr/intro.html</html>", out.get("body"), out.toString());
		assertEquals(URLEncoder.encode(base + "/help/", "UTF-8"), out.get("cookie.redir"));
	}

	@Test
	void relativeLinkOfAProxiedPageComesFromTheRememberedSite() throws Exception {
		String base = "http://127.0.0.1:" + pages.getAddress().getPort();
		Map<String, String> out = get("/fr/next.html", null, URLEncoder.encode(base + "/help/", "UTF-8"));
		assertEquals("<html>page /help/fr/next.html</html>", out.get("body"), out.toString());
	}

	@Test
	void noListedSiteWithThePageIsNotFound() throws Exception {
		String base = "http://127.0.0.1:" + pages.getAddress().getPort();
		Map<String, String> out = get("/fr/none", base + "/help/fr/none", null);
		assertEquals("404", out.get("status"));
		assertNull(out.get("cookie.redir"));
	}

	/** A site of another host, reached through the pages server as its HTTP proxy */
	private static Map<String, String> getElsewhere(String pathInfo, String sites, String redir) throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(pages.getAddress().getPort()));
		try {
			return get(pathInfo, sites, redir);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	void listedSiteOfAnotherHostIsNotRead() throws Exception {
		Map<String, String> out = getElsewhere("/fr/intro.html", "http://help.other.test/help/fr/intro.html", null);
		assertEquals("404", out.get("status"), out.toString());
		assertNull(out.get("cookie.redir"));
	}

	@Test
	void rememberedSiteOfAnotherHostIsNotRead() throws Exception {
		Map<String, String> out = getElsewhere("/fr/next.html", null, URLEncoder.encode("http://help.other.test/help/", "UTF-8"));
		assertEquals("404", out.get("status"), out.toString());
	}
}
