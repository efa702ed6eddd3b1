package com.zenvonor.x3.xdt.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.stub.webserver.CWebServerStub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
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
 * X3SessionManager connects a project configuration through XdtConnectorManager to the stand-in
 * web server, gets a file, compiles one, and reports a refused login. The plug-ins need their
 * host, so the test runs them in an Equinox framework: the platform bundles come from the test
 * classpath, and common.core, the connector and this scenario are directory bundles made here
 * (their plugin.xml is the one of the part folders).
 */
public class X3SessionConnectTest {

	@TempDir
	static Path tmp;

	private static CWebServerStub server;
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
		for (Enumeration<java.net.URL> e = X3SessionConnectTest.class.getClassLoader().getResources(resource); e.hasMoreElements();) {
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
		server = new CWebServerStub(0, "7.0.0").addUser("dev", "secret").addUser("tester", "right").addEndpoint("SEED", "SEED")
				.putFile("SEED", "TRT", "ZOK", "src", "# checked\nFor I=1 To 3\n  Call ZZ\nNext I\n")
				.putFile("SEED", "TRT", "ZBAD", "src", "Subprog ZZ\n  If A=1\n    B=2\nEnd\n");
		server.start();

		Map<String, String> props = new HashMap<String, String>();
		props.put("org.osgi.framework.storage", tmp.resolve("fw").toString());
		props.put("org.osgi.framework.storage.clean", "onFirstInit");
		props.put("osgi.instance.area", tmp.resolve("ws").toUri().toString());
		props.put("osgi.user.area", tmp.resolve("user").toUri().toString());
		props.put("eclipse.keyring", tmp.resolve("secure_storage").toString());
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.compatibility.bootdelegation", "true");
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
		String connector = makeBundle("com.zenvonor.x3.xdt.connector", "com.zenvonor.x3.xdt.connector.XdtConnectorPlugin",
				"org.eclipse.core.runtime,com.zenvonor.x3.xdt.common.core",
				List.of(location("com.zenvonor.x3.xdt.connector.XdtConnectorManager"), location("com.ixvodex.util.json.JSONObject")),
				new File("plugin.xml"));
		String test = makeBundle("x3.connect.test", null,
				"org.eclipse.core.runtime,org.eclipse.core.resources,com.zenvonor.x3.xdt.common.core,com.zenvonor.x3.xdt.connector",
				List.of(location(ConnectScenario.class.getName())), null);
		// declarative services first (the content type manager and the workspace are components)
		for (Bundle b : platform) {
			if ("org.apache.felix.scr".equals(b.getSymbolicName())) {
				b.start(Bundle.START_TRANSIENT);
			}
		}
		for (Bundle b : platform) {
			if (b.getHeaders().get("Fragment-Host") == null && b.getState() != Bundle.ACTIVE) {
				b.start(Bundle.START_TRANSIENT | Bundle.START_ACTIVATION_POLICY);
			}
		}
		framework.getBundleContext().installBundle(commonCore).start(Bundle.START_TRANSIENT);
		framework.getBundleContext().installBundle(connector).start(Bundle.START_TRANSIENT);
		scenario = framework.getBundleContext().installBundle(test);
	}

	@AfterAll
	static void stop() throws Exception {
		if (framework != null) {
			framework.stop();
			framework.waitForStop(20000);
		}
		if (server != null) {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> connect(String login, String password) throws Exception {
		Method run = scenario.loadClass(ConnectScenario.class.getName()).getMethod("run", String.class, String.class, String.class);
		return (Map<String, String>) run.invoke(null, "http://127.0.0.1:" + server.getPort() + "/SEED", login, password);
	}

	@Test
	void connectsGetsAFileAndCompiles() throws Exception {
		Map<String, String> out = connect("dev", "secret");
		assertEquals("true", out.get("connected"), out.toString());
		assertEquals("SEED", out.get("folder"));
		assertEquals("# checked\nFor I=1 To 3\n  Call ZZ\nNext I\n", out.get("file"));
		// the compile error comes back with the line and column the markers use
		assertEquals("false", out.get("bad.success"));
		assertEquals("4", out.get("bad.line"));
		assertEquals("1", out.get("bad.column"));
		assertTrue(out.get("bad.message").contains("End without"), out.get("bad.message"));
		assertEquals("true", out.get("ok.success"));
		assertEquals("true", out.get("check.connected"));
	}

	@Test
	void refusedLoginIsReported() throws Exception {
		Map<String, String> out = connect("tester", "wrong");
		assertEquals("false", out.get("connected"));
		assertEquals("false", out.get("check.connected"));
		// the server's refusal is what the connection check reports
		assertTrue(out.get("check.message").contains("Authentication required"), out.toString());
	}
}
