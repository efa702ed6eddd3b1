package com.zenvonor.x3.runtime.bundle.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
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
	private static final int ACTIVE = 32;

	@TempDir
	static Path sTemp;
	private static ClassLoader sFramework;

	@BeforeAll
	static void startRuntime() throws Exception {
		File wModule = new File("").getAbsoluteFile();
		File wRoot = wModule.getParentFile();
		File wClasses = new File(wModule, "target/classes");

		// shipped configuration, with the main bundle taken from the compiled classes
		Properties wConfig = new Properties();
		try (Reader wIn = new FileReader(new File(wRoot, "runtime/configuration/config.ini"))) {
			wConfig.load(wIn);
		}
		wConfig.setProperty("osgi.bundles", "reference:" + wClasses.toURI() + "@2:start");
		File wConfigDir = sTemp.resolve("configuration").toFile();
		wConfigDir.mkdirs();
		try (Writer wOut = new FileWriter(new File(wConfigDir, "config.ini"))) {
			wConfig.store(wOut, null);
		}
		System.setProperty("all.host.installdatapath", sTemp.resolve("DATA").toString());
		System.setProperty("all.host.installtoolspath", new File(wRoot, "runtime/install/TOOLS").getPath());

		List<URL> wPath = new ArrayList<URL>();
		String wClassPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String wEntry : wClassPath.split(File.pathSeparator)) {
			File wFile = new File(wEntry).getAbsoluteFile();
			if (!wFile.toPath().startsWith(new File(wModule, "target").toPath())) {
				wPath.add(wFile.toURI().toURL());
			}
		}
		sFramework = new URLClassLoader(wPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Thread.currentThread().setContextClassLoader(sFramework);
		sFramework.loadClass("com.zenvonor.x3.runtime.server.CBootStrap").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { "-configuration", wConfigDir.getPath(), "-clean" });
	}

	@AfterAll
	static void stopRuntime() throws Exception {
		sFramework.loadClass("org.eclipse.core.runtime.adaptor.EclipseStarter").getMethod("shutdown").invoke(null);
	}

	/** Calls a method of an OSGi API interface (Bundle, BundleContext) on a framework object. */
	private static Object call(Object aObject, String aMethod) throws Exception {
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
		long wEnd = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < wEnd) {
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
			if (wService.getClass().getName().equals(CCommandConsoleMain.class.getName())) {
				wCommands = wService;
			}
		}
		assertNotNull(wCommands, "CCommandConsoleMain not registered");
		StringBuilder wOut = new StringBuilder();
		Class<?> wInterpreterClass = sFramework.loadClass("org.eclipse.osgi.framework.console.CommandInterpreter");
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
}
