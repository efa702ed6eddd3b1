package com.zenvonor.x3.runtime.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the runtime as runtime/start.sh does (CBootStrap.main -> WrapperManager.start ->
 * EclipseStarter) with the shipped configuration and the framework class path of this module's
 * build (target/classpath.txt): every bundle that config.ini starts becomes ACTIVE, and the stubs
 * service generates, compiles and publishes the stub of a small WSDL.
 */
class CRuntimeBundlesTest {

	private static final int ACTIVE = 32;

	@Test
	void everyBundleOfTheConfigurationIsActive(@TempDir Path aTemp) throws Exception {
		File wRoot = new File("").getAbsoluteFile().getParentFile();
		List<File> wMade = new ArrayList<File>();
		for (String wName : new String[] { "temp", "extends", "workspace" }) {
			if (!new File(wName).exists()) {
				wMade.add(new File(wName));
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
				String wLocation = wEntry.trim().substring(0, wEntry.trim().lastIndexOf('@'));
				wToStart.add(wLocation.substring(wLocation.lastIndexOf('/') + 1));
			}
		}
		// no console port, a free HTTP port
		wConfig.remove("osgi.console");
		try (ServerSocket wFree = new ServerSocket(0)) {
			wConfig.setProperty("org.osgi.service.http.port", Integer.toString(wFree.getLocalPort()));
		}
		File wConfigDir = aTemp.resolve("configuration").toFile();
		wConfigDir.mkdirs();
		try (Writer wOut = new FileWriter(new File(wConfigDir, "config.ini"))) {
			wConfig.store(wOut, null);
		}
		System.setProperty("osgi.syspath", wRoot.getPath());
		System.setProperty("all.host.installdatapath", aTemp.resolve("DATA").toString());
		System.setProperty("all.host.installtoolspath", new File(wRoot, "runtime/install/TOOLS").getPath());

		List<URL> wPath = new ArrayList<URL>();
		for (String wEntry : Files.readString(Path.of("target/classpath.txt")).trim().split(File.pathSeparator)) {
			wPath.add(new File(wEntry).toURI().toURL());
		}
		ClassLoader wFramework = new URLClassLoader(wPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Thread.currentThread().setContextClassLoader(wFramework);
		wFramework.loadClass(CBootStrap.class.getName()).getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { "-configuration", wConfigDir.getPath(), "-clean" });
		Class<?> wStarter = wFramework.loadClass("org.eclipse.core.runtime.adaptor.EclipseStarter");
		Class<?> wBundleClass = wFramework.loadClass("org.osgi.framework.Bundle");
		try {
			StringBuilder wNotActive = new StringBuilder("?");
			long wEnd = System.currentTimeMillis() + 60000;
			while (wNotActive.length() > 0 && System.currentTimeMillis() < wEnd) {
				Thread.sleep(500);
				Object wContext = wStarter.getMethod("getSystemBundleContext").invoke(null);
				if (wContext == null) {
					continue;
				}
				wNotActive.setLength(0);
				List<String> wMissing = new ArrayList<String>(wToStart);
				for (Object wBundle : (Object[]) wContext.getClass().getMethod("getBundles").invoke(wContext)) {
					String wLocation = (String) wBundleClass.getMethod("getLocation").invoke(wBundle);
					String wName = wLocation.substring(wLocation.lastIndexOf('/') + 1);
					int wState = (Integer) wBundleClass.getMethod("getState").invoke(wBundle);
					if (wMissing.remove(wName) && wState != ACTIVE) {
						wNotActive.append(' ').append(wName).append('=').append(wState);
					}
				}
				for (String wName : wMissing) {
					wNotActive.append(' ').append(wName).append("=not installed");
				}
			}
			assertTrue(wNotActive.length() == 0, "not ACTIVE:" + wNotActive);
			generateTheStubOfASmallWsdl(wStarter, wBundleClass, wFramework);
		} finally {
			wStarter.getMethod("shutdown").invoke(null);
			for (File wFolder : wMade) {
				delete(wFolder);
			}
		}
	}

	/**
	 * The stubs service of the started web services bundle (016) generates the stub of a small WSDL
	 * (Axis2 WSDL2Java), compiles it with the Eclipse Ant runner against the Axis2 home of the install
	 * tools folder and publishes its classes (in the working folder: the service has no install data
	 * folder); the published stub loads.
	 */
	private static void generateTheStubOfASmallWsdl(Class<?> aStarter, Class<?> aBundleClass, ClassLoader aFramework) throws Exception {
		String wWsdl;
		try (InputStream wIn = CRuntimeBundlesTest.class.getResourceAsStream("hello.wsdl")) {
			wWsdl = new String(wIn.readAllBytes(), StandardCharsets.UTF_8);
		}
		Object wContext = aStarter.getMethod("getSystemBundleContext").invoke(null);
		Class<?> wStubs = null;
		for (Object wBundle : (Object[]) wContext.getClass().getMethod("getBundles").invoke(wContext)) {
			if ("com.zenvonor.x3.runtime.bundle.webservices".equals(aBundleClass.getMethod("getSymbolicName").invoke(wBundle))) {
				wStubs = (Class<?>) aBundleClass.getMethod("loadClass", String.class).invoke(wBundle,
						"com.zenvonor.x3.runtime.bundle.webservices.CServiceStubsImpl");
			}
		}
		// Ant takes the system properties as properties of the build: surefire's "basedir" (this
		// module's folder) would replace the base folder of the generated build
		String wBaseDir = System.clearProperty("basedir");
		Object wResult;
		try {
			wResult = wStubs.getMethod("generate", String.class, String.class, String.class).invoke(null, "HELLO", "20261212120000", wWsdl);
		} finally {
			System.setProperty("basedir", wBaseDir);
		}
		assertEquals("net.stub.hello.HelloServiceStub", wResult.getClass().getMethod("getClassName").invoke(wResult));
		try (URLClassLoader wLoader = new URLClassLoader(new URL[] { new File("extends/classes").toURI().toURL() }, aFramework)) {
			Class<?> wStub = wLoader.loadClass("net.stub.hello.HelloServiceStub");
			assertEquals("org.apache.axis2.client.Stub", wStub.getSuperclass().getName());
		}
	}

	private static void delete(File aFile) {
		File[] wFiles = aFile.listFiles();
		if (wFiles != null) {
			for (File wFile : wFiles) {
				delete(wFile);
			}
		}
		aFile.delete();
	}
}
