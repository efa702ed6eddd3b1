package com.zenvonor.x3.runtime.bundle.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the runtime as runtime/start.sh does (CBootStrap.main -> WrapperManager.start ->
 * EclipseStarter) with the shipped configuration (runtime/configuration/config.ini, install tools
 * folder runtime/install/TOOLS), the main bundle being this module's compiled classes. The
 * framework and the shared libraries stand on a class path of their own, without this module's
 * classes, so that the main bundle loads its classes itself.
 */
class CRuntimeStartTest {

	private static final String MAIN_BUNDLE = "com.zenvonor.x3.runtime.bundle.main";
	/**
	 * The OSGi value of Bundle.ACTIVE. The framework's own Bundle class is reached only through
	 * sFramework.
	 */
	private static final int ACTIVE = 32;

	@TempDir
	static Path sTemp;
	private static ClassLoader sFramework;
	private static int sHttpPort;

	@BeforeAll
	static void startRuntime() throws Exception {
		// The working directory must be the module folder; its parent holds the runtime folder.
		File wModule = new File("").getAbsoluteFile();
		File wRoot = wModule.getParentFile();
		File wClasses = new File(wModule, "target/classes");
		// The surefire property is used first, because under surefire java.class.path may hold
		// only the booter jar.
		String wClassPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

		// shipped configuration: its HttpService and JSP bundles (not the console's) and the platform
		// bundles that stand on this module's test class path, the main bundle from the compiled classes, the HttpService on a
		// free loopback port
		Properties wConfig = new Properties();
		try (Reader wIn = new FileReader(new File(wRoot, "runtime/configuration/config.ini"))) {
			wConfig.load(wIn);
		}
		List<File> wBundleJars = new ArrayList<File>();
		StringBuilder wBundles = new StringBuilder();
		for (String wEntry : wConfig.getProperty("osgi.bundles").split(",")) {
			String wLocation = wEntry.trim();
			if (wLocation.contains("/plugins/") && !wLocation.contains("gogo") && !wLocation.contains(".console")) {
				// The jar name lies between the last '/' and the '@': "x/plugins/a.jar@3:start"
				// gives "a.jar". Every plugins entry must carry an '@'.
				String wJarName = wLocation.substring(wLocation.lastIndexOf('/') + 1, wLocation.indexOf('@'));
				File wJar = null;
				for (String wEntryPath : wClassPath.split(File.pathSeparator)) {
					File wFile = new File(wEntryPath).getAbsoluteFile();
					// The version is stripped before comparing, so "a-1.2.3.jar" matches "a.jar".
					// When several entries match, the last one wins.
					if (wFile.getName().replaceFirst("-[0-9][0-9.]*\\.jar$", ".jar").equals(wJarName)) {
						wJar = wFile;
					}
				}
				if (wJar == null) {
					continue; // a platform bundle that the main bundle does not need
				}
				wBundleJars.add(wJar);
				// Keeps the original start level and start flag, the part from the '@' on.
				wBundles.append("reference:").append(wJar.toURI()).append(wLocation.substring(wLocation.indexOf('@'))).append(',');
			}
		}
		// The main bundle comes last, at start level 2 and started. Adding it here also uses up
		// the trailing comma left by the loop.
		wConfig.setProperty("osgi.bundles", wBundles + "reference:" + wClasses.toURI() + "@2:start");
		// Without this property no console is started.
		wConfig.remove("osgi.console");
		// The port is free on loopback when probed and is released at once for the HttpService to
		// bind.
		try (ServerSocket wSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			sHttpPort = wSocket.getLocalPort();
		}
		wConfig.setProperty("org.osgi.service.http.port", String.valueOf(sHttpPort));
		wConfig.setProperty("org.eclipse.equinox.http.jetty.http.host", InetAddress.getLoopbackAddress().getHostAddress());
		File wConfigDir = sTemp.resolve("configuration").toFile();
		wConfigDir.mkdirs();
		try (Writer wOut = new FileWriter(new File(wConfigDir, "config.ini"))) {
			wConfig.store(wOut, null);
		}
		// The runtime reads the install data and tools paths from these system properties.
		System.setProperty("all.host.installdatapath", sTemp.resolve("DATA").toString());
		System.setProperty("all.host.installtoolspath", new File(wRoot, "runtime/install/TOOLS").getPath());

		// framework class path as runtime/start.sh builds it (no bundle jar, no servlet-api 2.3, no Tomcat 7)
		List<URL> wPath = new ArrayList<URL>();
		for (String wEntry : wClassPath.split(File.pathSeparator)) {
			File wFile = new File(wEntry).getAbsoluteFile();
			// Leaves out the module's target folder, the bundle jars, servlet-api 2.3 and Tomcat,
			// so that the main bundle loads its own classes.
			if (!wFile.toPath().startsWith(new File(wModule, "target").toPath()) && !wBundleJars.contains(wFile)
					&& !wFile.getName().equals("servlet-api-2.3.jar") && !wFile.getPath().contains("/org/apache/tomcat/")) {
				wPath.add(wFile.toURI().toURL());
			}
		}
		// The platform loader is the parent, so nothing from the test class path is visible to the
		// framework except what is listed here.
		sFramework = new URLClassLoader(wPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Thread.currentThread().setContextClassLoader(sFramework);
		// -clean drops the framework's cached bundle state, so each run installs the bundles fresh
		// from this configuration.
		sFramework.loadClass("com.zenvonor.x3.runtime.server.CBootStrap").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { "-configuration", wConfigDir.getPath(), "-clean" });
	}

	@AfterAll
	static void stopRuntime() throws Exception {
		// Shut down through the same loader that started the framework.
		sFramework.loadClass("org.eclipse.core.runtime.adaptor.EclipseStarter").getMethod("shutdown").invoke(null);
	}

	/** Calls a method of an OSGi API interface (Bundle, BundleContext) on a framework object. */
	private static Object call(Object aObject, String aMethod) throws Exception {
		// The framework objects implement the OSGi interfaces of sFramework, not those of the test
		// class path, so calls go through reflection.
		for (String wType : new String[] { "org.osgi.framework.Bundle", "org.osgi.framework.BundleContext" }) {
			Class<?> wClass = sFramework.loadClass(wType);
			if (wClass.isInstance(aObject)) {
				return wClass.getMethod(aMethod).invoke(aObject);
			}
		}
		throw new IllegalArgumentException(aObject.getClass().getName());
	}

	/** The main bundle, once the framework has started it (the start runs in a wrapper thread). */
	private static Object waitMainBundle() throws Exception {
		Class<?> wStarter = sFramework.loadClass("org.eclipse.core.runtime.adaptor.EclipseStarter");
		// Polls every 200 ms for up to 20 s, and returns null if the bundle is not ACTIVE by then.
		long wEnd = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < wEnd) {
			// Null while the framework is not launched yet.
			Object wContext = wStarter.getMethod("getSystemBundleContext").invoke(null);
			if (wContext != null) {
				for (Object wBundle : (Object[]) wContext.getClass().getMethod("getBundles").invoke(wContext)) {
					if (MAIN_BUNDLE.equals(call(wBundle, "getSymbolicName")) && (Integer) call(wBundle, "getState") == ACTIVE) {
						return wBundle;
					}
				}
			}
			Thread.sleep(200);
		}
		return null;
	}

	@Test
	void mainBundleActive() throws Exception {
		Object wBundle = waitMainBundle();
		assertNotNull(wBundle, "main bundle not ACTIVE");
		assertEquals(ACTIVE, call(wBundle, "getState"));
		// the services of its start are registered (console, config, trace, resources, extends)
		Object[] wServices = (Object[]) call(wBundle, "getRegisteredServices");
		assertTrue(wServices.length >= 6, "registered services: " + wServices.length);
	}

	@Test
	void confsysPrintsJvmConfiguration() throws Exception {
		Object wBundle = waitMainBundle();
		assertNotNull(wBundle);
		Object wCommands = null;
		Object wContext = call(wBundle, "getBundleContext");
		Method wGetService = sFramework.loadClass("org.osgi.framework.BundleContext").getMethod("getService",
				sFramework.loadClass("org.osgi.framework.ServiceReference"));
		for (Object wRef : (Object[]) call(wBundle, "getRegisteredServices")) {
			Object wService = wGetService.invoke(wContext, wRef);
			// Compared by name, since the bundle's class and the test's class come from different
			// loaders.
			if (wService.getClass().getName().equals(CCommandConsoleMain.class.getName())) {
				wCommands = wService;
			}
		}
		assertNotNull(wCommands, "CCommandConsoleMain not registered");
		StringBuilder wOut = new StringBuilder();
		Class<?> wInterpreterClass = sFramework.loadClass("org.eclipse.osgi.framework.console.CommandInterpreter");
		// print calls record their first argument. Boolean methods return false, because a proxy
		// can't return null for a boolean.
		Object wInterpreter = Proxy.newProxyInstance(sFramework, new Class<?>[] { wInterpreterClass }, (aProxy, aMethod, aArgs) -> {
			if (aMethod.getName().startsWith("print") && aArgs != null) {
				wOut.append(aArgs[0]).append('\n');
			}
			if (aMethod.getName().equals("toString")) {
				return "test interpreter";
			}
			return aMethod.getReturnType() == boolean.class ? false : null;
		});
		Object wDone = wCommands.getClass().getMethod("_confsys", wInterpreterClass).invoke(wCommands, wInterpreter);
		assertEquals(Boolean.TRUE, wDone);
		assertTrue(wOut.indexOf("java.version") > -1, wOut.toString());
		assertTrue(wOut.indexOf(System.getProperty("java.version")) > -1);
	}

	/** Body of a GET on the runtime's HttpService, once the web application answers the path with 200. */
	private static String get(String aPath) throws Exception {
		assertNotNull(waitMainBundle(), "main bundle not ACTIVE");
		URL wUrl = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), sHttpPort, aPath);
		// Polls every 300 ms for up to 30 s. The web application answers only some time after the
		// bundle is ACTIVE, so connection failures and non-200 answers are retried; the last
		// status goes in the error.
		long wEnd = System.currentTimeMillis() + 30000;
		int wStatus = -1;
		while (System.currentTimeMillis() < wEnd) {
			HttpURLConnection wConnection = (HttpURLConnection) wUrl.openConnection();
			try {
				wStatus = wConnection.getResponseCode();
				if (wStatus == 200) {
					try (InputStream wIn = wConnection.getInputStream()) {
						return new String(wIn.readAllBytes(), StandardCharsets.UTF_8);
					}
				}
			} catch (IOException e) {
				// HttpService not listening yet
			} finally {
				wConnection.disconnect();
			}
			Thread.sleep(300);
		}
		throw new AssertionError("GET " + aPath + ": " + wStatus);
	}

	@Test
	void queryEchoesRequest() throws Exception {
		String wPage = get("/query?probe=web8");
		assertTrue(wPage.contains("ServletPath = /query"), wPage);
		assertTrue(wPage.contains("Query = probe=web8"), wPage);
	}

	@Test
	void bundlesListsMainBundle() throws Exception {
		String wPage = get("/bundles");
		// The main bundle is expected at version 1.0.0 and in the ACTIVE state.
		assertTrue(wPage.contains("<td>" + MAIN_BUNDLE + "</td><td>1.0.0</td><td>ACTIVE</td>"), wPage);
	}

	@Test
	void diagnosticJspListsServices() throws Exception {
		// CServletDiag forwards to /infos/diagnostic.jsp, which Jasper compiles from the main bundle
		String wPage = get("/diag?action=services");
		assertTrue(wPage.contains("<h2>Diagnostic</h2>"), wPage);
		// IServiceConfig must be listed as started.
		assertTrue(wPage.contains("<td>IServiceConfig</td><td>started</td>"), wPage);
	}
}
