package com.zenvonor.x3.xdt.http.server.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * The /help servlet proxies the pages of a help server on this machine from the first listed site
 * that has the page, and remembers that site in the "redir" cookie. It
 * reads through the common core plug-in's HTTP client, so it runs in an Equinox framework made
 * from the test classpath (see the connector's X3SessionConnectTest).
 */
public class HelpServletTest {

	@TempDir
	static Path tmp;

	private static HttpServer pages;
	private static Framework framework;
	private static Bundle scenario;

	/** Platform bundles, each found by a class it holds */
	private static final String[] PLATFORM = { "org.eclipse.core.runtime.IProgressMonitor", "org.eclipse.core.runtime.jobs.Job",
			"org.eclipse.core.runtime.IExtensionRegistry", "org.eclipse.core.runtime.preferences.InstanceScope",
			"org.osgi.service.prefs.Preferences", "org.eclipse.core.runtime.content.IContentTypeManager",
			"org.eclipse.equinox.app.IApplication", "org.eclipse.core.runtime.Platform", "org.eclipse.core.expressions.Expression",
			"org.eclipse.core.filesystem.EFS", "org.eclipse.core.resources.ResourcesPlugin",
			"org.eclipse.equinox.security.storage.ISecurePreferences", "org.eclipse.core.net.proxy.IProxyService",
			"org.osgi.service.event.Event", "org.osgi.util.function.Function", "org.osgi.util.promise.Promise",
			"org.osgi.service.component.ComponentContext", "org.apache.felix.scr.info.ScrInfo" };

	private static File location(String className) throws Exception {
		return new File(Class.forName(className).getProtectionDomain().getCodeSource().getLocation().toURI());
	}

	/** The platform bundle jar that holds a class (several jars may hold it: the one that is a bundle of its own) */
	private static File platformJar(String className) throws Exception {
		String resource = className.replace('.', '/') + ".class";
		File first = null;
		for (Enumeration<java.net.URL> e = HelpServletTest.class.getClassLoader().getResources(resource); e.hasMoreElements();) {
			String url = e.nextElement().toString();
			if (!url.startsWith("jar:file:")) {
				continue;
			}
			File jar = new File(new java.net.URI(url.substring(4, url.indexOf("!/"))));
			first = first == null ? jar : first;
			try (JarFile j = new JarFile(jar)) {
				String bsn = j.getManifest() == null ? null : j.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
				if (bsn != null && !bsn.startsWith("osgi.cmpn") && !bsn.startsWith("osgi.core")) {
					return jar;
				}
			}
		}
		return first;
	}

	/** A directory bundle whose class path is a copy of the given jars and class folders */
	private static String makeBundle(String name, String activator, String requires, List<File> entries, File pluginXml)
			throws IOException {
		Path dir = tmp.resolve(name);
		Files.createDirectories(dir.resolve("META-INF"));
		List<String> cp = new ArrayList<String>();
		TreeSet<String> packages = new TreeSet<String>();
		int i = 0;
		for (File f : entries) {
			String entry = "cp" + (i++) + (f.isDirectory() ? "/" : ".jar");
			copy(f.toPath(), dir.resolve(entry));
			cp.add(entry);
			collectPackages(f, packages);
		}
		if (pluginXml != null) {
			Files.copy(pluginXml.toPath(), dir.resolve("plugin.xml"));
		}
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", name + ";singleton:=true");
		a.putValue("Bundle-Version", "1.0.0");
		a.putValue("Bundle-ClassPath", String.join(",", cp));
		a.putValue("Require-Bundle", requires);
		if (activator != null) {
			a.putValue("Export-Package", String.join(",", packages));
		}
		if (activator != null) {
			a.putValue("Bundle-Activator", activator);
			a.putValue("Bundle-ActivationPolicy", "lazy");
		}
		try (OutputStream out = Files.newOutputStream(dir.resolve("META-INF/MANIFEST.MF"))) {
			mf.write(out);
		}
		return dir.toUri().toString();
	}

	private static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		try (Stream<Path> walk = Files.walk(from)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void collectPackages(File f, TreeSet<String> packages) throws IOException {
		if (f.isDirectory()) {
			try (Stream<Path> walk = Files.walk(f.toPath())) {
				walk.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
					Path parent = f.toPath().relativize(p).getParent();
					if (parent != null) {
						packages.add(parent.toString().replace(File.separatorChar, '.'));
					}
				});
			}
			return;
		}
		try (JarFile jar = new JarFile(f)) {
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
				String n = e.nextElement().getName();
				if (n.endsWith(".class") && n.indexOf('/') > 0 && !n.startsWith("META-INF")) {
					packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.'));
				}
			}
		}
	}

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

		Map<String, String> props = new HashMap<String, String>();
		props.put("org.osgi.framework.storage", tmp.resolve("fw").toString());
		props.put("org.osgi.framework.storage.clean", "onFirstInit");
		props.put("osgi.instance.area", tmp.resolve("ws").toUri().toString());
		props.put("osgi.user.area", tmp.resolve("user").toUri().toString());
		props.put("eclipse.ignoreApp", "true");
		framework = new EquinoxFactory().newFramework(props);
		framework.start();
		List<Bundle> platform = new ArrayList<Bundle>();
		for (String c : PLATFORM) {
			platform.add(framework.getBundleContext().installBundle("reference:" + platformJar(c).toURI()));
		}
		List<File> core = new ArrayList<File>();
		for (String c : new String[] { "com.zenvonor.x3.xdt.internal.common.core.X3CommonCore", "com.turbomanage.httpclient.BasicHttpClient",
				"org.json.JSONObject", "com.fasterxml.jackson.databind.ObjectMapper", "com.fasterxml.jackson.core.JsonFactory",
				"com.fasterxml.jackson.annotation.JsonProperty" }) {
			core.add(location(c));
		}
		String commonCore = makeBundle("com.zenvonor.x3.xdt.common.core", "com.zenvonor.x3.xdt.internal.common.core.X3CommonCore",
				"org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.equinox.security,org.eclipse.core.net", core,
				new File("../024_xdt/plugin.xml"));
		String test = makeBundle("x3.help.test", null, "org.eclipse.core.runtime,com.zenvonor.x3.xdt.common.core",
				List.of(location(HelpServlet.class.getName()), location(HelpScenario.class.getName()),
						location("javax.servlet.http.HttpServlet")), null);
		for (Bundle b : platform) {
			if ("org.apache.felix.scr".equals(b.getSymbolicName())) {
				b.start(Bundle.START_TRANSIENT);
			}
		}
		for (Bundle b : platform) {
			if (b.getHeaders().get("Fragment-Host") == null && b.getState() != Bundle.ACTIVE) {
				// the proxy service of core.net is registered by its activator: start it now
				b.start("org.eclipse.core.net".equals(b.getSymbolicName()) ? Bundle.START_TRANSIENT
						: Bundle.START_TRANSIENT | Bundle.START_ACTIVATION_POLICY);
			}
		}
		framework.getBundleContext().installBundle(commonCore).start(Bundle.START_TRANSIENT);
		scenario = framework.getBundleContext().installBundle(test);
	}

	@AfterAll
	static void stop() throws Exception {
		if (framework != null) {
			framework.stop();
			framework.waitForStop(20000);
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
	void noListedSiteWithThePageIsNotFound() throws Exception {
		String base = "http://127.0.0.1:" + pages.getAddress().getPort();
		Map<String, String> out = get("/fr/none", base + "/help/fr/none", null);
		assertEquals("404", out.get("status"));
		assertNull(out.get("cookie.redir"));
	}
}
