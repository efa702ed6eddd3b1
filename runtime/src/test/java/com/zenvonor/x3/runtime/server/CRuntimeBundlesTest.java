package com.zenvonor.x3.runtime.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the runtime as runtime/start.sh does (CBootStrap.main -> WrapperManager.start ->
 * EclipseStarter) with the shipped configuration and the framework class path of this module's
 * build (target/classpath.txt), working in its install data folder (the working folder): every
 * bundle that config.ini starts becomes ACTIVE, the stubs service generates, compiles and publishes
 * the stub of a small WSDL, and the console commands and web pages of the runtime jobs answer.
 */
class CRuntimeBundlesTest {

	/**
	 * OSGi's Bundle.ACTIVE value; Bundle itself is only reachable through the framework's loader.
	 */
	private static final int ACTIVE = 32;

	@TempDir
	static Path sTemp;
	private static final List<File> sMade = new ArrayList<File>();
	/**
	 * Starting non-empty makes the wait loop run at least once and makes a run with no report
	 * count as not active.
	 */
	private static final StringBuilder sNotActive = new StringBuilder("?");
	private static ClassLoader sFramework;
	private static Class<?> sStarter;
	private static Class<?> sBundleClass;
	private static String sHttpUrl;
	private static String sBaseDir;
	private static boolean sStubGenerated;

	@BeforeAll
	static void startTheRuntime() throws Exception {
		// The working folder is this module, so its parent is the folder that holds
		// runtime/configuration.
		File wRoot = new File("").getAbsoluteFile().getParentFile();
		for (String wName : new String[] { "temp", "extends", "workspace", "logs", "pool" }) {
			// Only folders the runtime creates are recorded, so stopTheRuntime deletes nothing
			// that existed before.
			if (!new File(wName).exists()) {
				sMade.add(new File(wName));
			}
		}
		Properties wConfig = new Properties();
		try (Reader wIn = new FileReader(new File(wRoot, "runtime/configuration/config.ini"))) {
			wConfig.load(wIn);
		}
		// the bundles to start: file names of the osgi.bundles entries marked ":start"
		List<String> wToStart = new ArrayList<String>();
		for (String wEntry : wConfig.getProperty("osgi.bundles").split(",")) {
			if (wEntry.trim().endsWith(":start")) {
				// An entry such as "plugins/a.jar@3:start" yields "a.jar", the file name between
				// the last "/" and the last "@".
				String wLocation = wEntry.trim().substring(0, wEntry.trim().lastIndexOf('@'));
				wToStart.add(wLocation.substring(wLocation.lastIndexOf('/') + 1));
			}
		}
		// no console port, a free HTTP port
		wConfig.remove("osgi.console");
		// Port 0 gets a free port; the socket closes before the runtime binds the same number.
		try (ServerSocket wFree = new ServerSocket(0)) {
			wConfig.setProperty("org.osgi.service.http.port", Integer.toString(wFree.getLocalPort()));
			sHttpUrl = "http://localhost:" + wFree.getLocalPort();
		}
		File wConfigDir = sTemp.resolve("configuration").toFile();
		wConfigDir.mkdirs();
		try (Writer wOut = new FileWriter(new File(wConfigDir, "config.ini"))) {
			wConfig.store(wOut, null);
		}
		// Ant takes the system properties as properties of the build: surefire's "basedir" (this
		// module's folder) would replace the base folder of the generated builds
		sBaseDir = System.clearProperty("basedir");
		System.setProperty("osgi.syspath", wRoot.getPath());
		System.setProperty("all.host.installdatapath", new File("").getAbsolutePath());
		System.setProperty("all.host.installtoolspath", new File(wRoot, "runtime/install/TOOLS").getPath());

		List<URL> wPath = new ArrayList<URL>();
		for (String wEntry : Files.readString(Path.of("target/classpath.txt")).trim().split(File.pathSeparator)) {
			wPath.add(new File(wEntry).toURI().toURL());
		}
		// The platform loader as parent keeps the test's class path out, so the framework sees
		// only target/classpath.txt.
		sFramework = new URLClassLoader(wPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Thread.currentThread().setContextClassLoader(sFramework);
		sFramework.loadClass(CBootStrap.class.getName()).getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { "-configuration", wConfigDir.getPath(), "-clean" });
		sStarter = sFramework.loadClass("org.eclipse.core.runtime.adaptor.EclipseStarter");
		sBundleClass = sFramework.loadClass("org.osgi.framework.Bundle");
		long wEnd = System.currentTimeMillis() + 60000;
		while (sNotActive.length() > 0 && System.currentTimeMillis() < wEnd) {
			Thread.sleep(500);
			if (context() == null) {
				continue;
			}
			// Each round rebuilds the report, so after the loop it holds only the last round.
			sNotActive.setLength(0);
			List<String> wMissing = new ArrayList<String>(wToStart);
			for (Object wBundle : bundles()) {
				String wLocation = (String) sBundleClass.getMethod("getLocation").invoke(wBundle);
				String wName = wLocation.substring(wLocation.lastIndexOf('/') + 1);
				int wState = (Integer) sBundleClass.getMethod("getState").invoke(wBundle);
				// remove is true only for configured file names, so bundles that config.ini does
				// not start are ignored.
				if (wMissing.remove(wName) && wState != ACTIVE) {
					sNotActive.append(' ').append(wName).append('=').append(wState);
				}
			}
			for (String wName : wMissing) {
				sNotActive.append(' ').append(wName).append("=not installed");
			}
		}
	}

	@AfterAll
	static void stopTheRuntime() throws Exception {
		sStarter.getMethod("shutdown").invoke(null);
		if (sBaseDir != null) {
			System.setProperty("basedir", sBaseDir);
		}
		for (File wFolder : sMade) {
			delete(wFolder);
		}
	}

	@Test
	void everyBundleOfTheConfigurationIsActive() throws Exception {
		assertTrue(sNotActive.length() == 0, "not ACTIVE:" + sNotActive);
		// The stub is generated once per JVM, by whichever test needs it first.
		generateTheStubOfASmallWsdl();
	}

	/** stubgendoc builds the stub's javadoc against the Axis2 jars and /stubs serves it. */
	@Test
	void stubgendocPublishesTheDocThatStubsServes() throws Exception {
		generateTheStubOfASmallWsdl();
		console("stubgendoc", "HELLO");
		HttpURLConnection wPage = (HttpURLConnection) new URL(sHttpUrl + "/stubs/html/HELLO/net/stub/hello/HelloServiceStub.html").openConnection();
		assertEquals(200, wPage.getResponseCode());
		assertTrue(new String(wPage.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("HelloServiceStub"));
	}

	/** stubnew makes an instance of the generated stub (Axis2 loads its local transport). */
	@Test
	void stubnewMakesAnInstanceOfTheGeneratedStub() throws Exception {
		generateTheStubOfASmallWsdl();
		String wOut = console("stubnew", "hello.HelloServiceStub", "http://localhost:1/hello");
		assertTrue(wOut.contains("|net.stub.hello.HelloServiceStub@"), wOut);
	}

	/** httppost prints a reply that names no charset. */
	@Test
	void httppostPrintsAReplyWithNoCharset() throws Exception {
		HttpServer wServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		wServer.createContext("/echo", aExchange -> {
			// ISO-8859-1 bytes with a Content-Type that names no charset are the case under test.
			byte[] wReply = "<reply>posted</reply>".getBytes(StandardCharsets.ISO_8859_1);
			// The request body is read in full before the reply is sent.
			aExchange.getRequestBody().readAllBytes();
			aExchange.getResponseHeaders().set("Content-Type", "text/xml");
			aExchange.sendResponseHeaders(200, wReply.length);
			aExchange.getResponseBody().write(wReply);
			aExchange.close();
		});
		wServer.start();
		try {
			String wOut = console("httppost", "URL=http://127.0.0.1:" + wServer.getAddress().getPort() + "/echo");
			assertTrue(wOut.contains("|<reply>posted</reply>"), wOut);
		} finally {
			wServer.stop(0);
		}
	}

	/** hhelp shows the daemon's commands with their texts; a servlet error and a mail error are sentences. */
	@Test
	void helpAndErrorsReadAsSentences() throws Exception {
		String wHelp = console("hhelp");
		assertTrue(wHelp.contains("stubnew/sn       makes an instance of a generated stub"), wHelp);
		assertFalse(wHelp.contains("unknown key"), wHelp);

		HttpURLConnection wPage = (HttpURLConnection) new URL(sHttpUrl + "/stubs/html/NONE/index.html").openConnection();
		assertEquals(500, wPage.getResponseCode());
		assertTrue(new String(wPage.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).contains("The stubs page could not be made, because of: FileNotFoundException"));

		Method wSend = loadClass("com.zenvonor.x3.runtime.bundle.mailclient", "com.zenvonor.x3.runtime.bundle.mailclient.CServiceMailImpl")
				.getMethod("quickSendMail", String.class, String.class, String.class, String.class);
		InvocationTargetException wError = assertThrows(InvocationTargetException.class, () -> wSend.invoke(null, "a@localhost", "b@localhost", "S", "T"));
		assertEquals("No SMTP server is set in the install parameters (all.smtp.host).", wError.getCause().getMessage());
	}

	/**
	 * The stubs service of the started web services bundle (016) generates the stub of a small WSDL
	 * (Axis2 WSDL2Java), compiles it with the Eclipse Ant runner against the Axis2 home of the install
	 * tools folder and publishes its classes in the install data folder; the published stub loads.
	 */
	private static synchronized void generateTheStubOfASmallWsdl() throws Exception {
		if (sStubGenerated) {
			return;
		}
		String wWsdl;
		try (InputStream wIn = CRuntimeBundlesTest.class.getResourceAsStream("hello.wsdl")) {
			wWsdl = new String(wIn.readAllBytes(), StandardCharsets.UTF_8);
		}
		Class<?> wStubs = loadClass("com.zenvonor.x3.runtime.bundle.webservices", "com.zenvonor.x3.runtime.bundle.webservices.CServiceStubsImpl");
		Object wResult = wStubs.getMethod("generate", String.class, String.class, String.class).invoke(null, "HELLO", "20261212120000", wWsdl);
		assertEquals("net.stub.hello.HelloServiceStub", wResult.getClass().getMethod("getClassName").invoke(wResult));
		// The framework loader as parent lets the stub's Axis2 superclass resolve; the loader is
		// closed after the check.
		try (URLClassLoader wLoader = new URLClassLoader(new URL[] { new File("extends/classes").toURI().toURL() }, sFramework)) {
			Class<?> wStub = wLoader.loadClass("net.stub.hello.HelloServiceStub");
			assertEquals("org.apache.axis2.client.Stub", wStub.getSuperclass().getName());
		}
		sStubGenerated = true;
	}

	/**
	 * Runs a console command of the started runtime (the CommandProvider service that has it) as the
	 * Equinox console does, and returns what it prints.
	 */
	private static String console(String aCommand, String... aArgs) throws Exception {
		Class<?> wInterpreterClass = sFramework.loadClass("org.eclipse.osgi.framework.console.CommandInterpreter");
		StringBuilder wOut = new StringBuilder();
		Iterator<String> wArgs = List.of(aArgs).iterator();
		Object wInterpreter = Proxy.newProxyInstance(sFramework, new Class<?>[] { wInterpreterClass }, (aProxy, aMethod, aValues) -> {
			switch (aMethod.getName()) {
			case "nextArgument":
				// Arguments are handed out in order, then null once none are left.
				return wArgs.hasNext() ? wArgs.next() : null;
			case "print":
				wOut.append(aValues[0]);
				return null;
			case "println":
				// println with no arguments receives a null array.
				wOut.append(aValues == null ? "" : aValues[0]).append('\n');
				return null;
			// hashCode and equals are answered by identity so the proxy works in hash-based
			// collections.
			case "hashCode":
				return System.identityHashCode(aProxy);
			case "equals":
				return aProxy == aValues[0];
			default:
				return aMethod.getName().equals("toString") ? "test interpreter" : null;
			}
		});
		Object wContext = context();
		for (Object wReference : (Object[]) wContext.getClass().getMethod("getServiceReferences", String.class, String.class)
				.invoke(wContext, wInterpreterClass.getPackageName() + ".CommandProvider", null)) {
			Object wProvider = wContext.getClass().getMethod("getService", sFramework.loadClass("org.osgi.framework.ServiceReference")).invoke(wContext, wReference);
			try {
				// A console command is the public method "_" plus its name; providers without it
				// are skipped.
				wProvider.getClass().getMethod("_" + aCommand, wInterpreterClass).invoke(wProvider, wInterpreter);
				return wOut.toString();
			} catch (NoSuchMethodException e) {
				// another provider's commands
			}
		}
		throw new AssertionError("no console command " + aCommand);
	}

	private static Object context() throws Exception {
		return sStarter.getMethod("getSystemBundleContext").invoke(null);
	}

	private static Object[] bundles() throws Exception {
		Object wContext = context();
		return (Object[]) wContext.getClass().getMethod("getBundles").invoke(wContext);
	}

	private static Class<?> loadClass(String aBundle, String aClass) throws Exception {
		for (Object wBundle : bundles()) {
			if (aBundle.equals(sBundleClass.getMethod("getSymbolicName").invoke(wBundle))) {
				return (Class<?>) sBundleClass.getMethod("loadClass", String.class).invoke(wBundle, aClass);
			}
		}
		throw new AssertionError("no bundle " + aBundle);
	}

	private static void delete(File aFile) {
		File[] wFiles = aFile.listFiles();
		// listFiles returns null for a plain file, which ends the recursion.
		if (wFiles != null) {
			for (File wFile : wFiles) {
				delete(wFile);
			}
		}
		aFile.delete();
	}
}
