package com.zenvonor.x3.shared.weaving.context;

import com.ixvodex.tracecli.CTracerNull;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvonor.x3.shared.bundles.services.IServiceTrace;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Test frame of the runtime bundles: a started Equinox framework whose context the woven context
 * aspect (021) uses, as the doStart of an activator hands it over; each new service is then
 * initialised and registered there. Also the install folders the main bundle reads, and what else
 * the tests of the bundles set up alike.
 */
public final class CWovenFramework implements AutoCloseable {

	/** The content an HTTP server of {@link #httpServer} answers to a request. */
	public interface IReply {
		/**
		 * Called for each request on the path; the bytes returned are the whole response body.
		 */
		byte[] reply(HttpExchange aExchange) throws IOException;
	}

	private final Framework pFramework;

	/**
	 * @param aRuntime boot delegation to the class path, as the runtime starts its bundles
	 */
	public CWovenFramework(Path aStorage, boolean aRuntime) throws Exception {
		Map<String, String> wConfig = new HashMap<String, String>();
		wConfig.put(Constants.FRAMEWORK_STORAGE, aStorage.toString());
		// Storage is wiped on the first init only, so a reused folder starts with a clean
		// framework.
		wConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		if (aRuntime) {
			// Every package is boot-delegated and the application loader is the parent, so bundles
			// see the class path classes, as in the runtime.
			wConfig.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
			wConfig.put("osgi.parentClassloader", "app");
		}
		pFramework = new EquinoxFactory().newFramework(wConfig);
		// Started here so getContext answers at once; close stops it.
		pFramework.start();
	}

	/** A framework whose context is handed to the woven context at once, with no activator. */
	public static CWovenFramework handedOver(Path aStorage) throws Exception {
		CWovenFramework wFramework = new CWovenFramework(aStorage, false);
		// The woven context gets the system bundle's context, as an activator's doStart would hand
		// it over.
		CServiceX3MainContext.sX3Context.setBundleContext(wFramework.getContext());
		return wFramework;
	}

	/** Hands the woven context a bundle context that answers nothing (no framework). */
	public static void handOverNoFramework() {
		// Every method answers null. A method with a primitive return type throws
		// NullPointerException instead.
		CServiceX3MainContext.sX3Context.setBundleContext(proxy(BundleContext.class, (p, m, a) -> null));
	}

	/**
	 * The same; returns the woven context of that interface for the loader, whose services the test
	 * then sets as the context aspect gives them in the runtime.
	 */
	public static Object handOverNoFramework(Class<?> aContext, ClassLoader aLoader) {
		handOverNoFramework();
		// The woven context of aContext for that loader, now bound to the bundle context that
		// answers nothing.
		return CServiceX3MainContext.sX3Context.getContext(aContext, aLoader);
	}

	@SuppressWarnings("unchecked")
	public static <T> T proxy(Class<T> aInterface, InvocationHandler aHandler) {
		// The proxy is defined in the interface's own class loader, so it is visible wherever the
		// interface is.
		return (T) Proxy.newProxyInstance(aInterface.getClassLoader(), new Class<?>[] { aInterface }, aHandler);
	}

	/** A trace service whose default tracer traces nothing. */
	public static IServiceTrace nullTrace() {
		// Only getDefaultTracer answers; every other method of the trace service returns null.
		return proxy(IServiceTrace.class, (p, m, a) -> "getDefaultTracer".equals(m.getName()) ? CTracerNull.getInstance() : null);
	}

	public BundleContext getContext() {
		return pFramework.getBundleContext();
	}

	/** Starts the activator with the framework's context (its doStart hands it to the woven context). */
	public <T extends BundleActivator> T start(T aActivator) throws Exception {
		// Called directly: the activator is not installed as a bundle of the framework.
		aActivator.start(getContext());
		return aActivator;
	}

	/** Installs as a bundle the class folder or jar of the activator, and starts it. */
	public Bundle start(Class<?> aActivator) throws Exception {
		File wLocation = new File(aActivator.getProtectionDomain().getCodeSource().getLocation().toURI());
		// reference: installs the folder or jar in place, without copying it into the storage
		// folder.
		Bundle wBundle = getContext().installBundle("reference:" + wLocation.toURI());
		wBundle.start();
		return wBundle;
	}

	/** The registered service of that interface. */
	public <T> T getService(Class<T> aInterface) {
		// The reference is null when nothing is registered under that interface, and it is still
		// passed to getService.
		return getContext().getService(getContext().getServiceReference(aInterface));
	}

	@Override
	public void close() throws Exception {
		pFramework.stop();
		// Waits at most 10000 ms for the stop. A timeout is not reported.
		pFramework.waitForStop(10000);
	}

	/** Closes in turn each that is there (a framework, an engine...). */
	public static void closeAll(AutoCloseable... aAll) throws Exception {
		for (AutoCloseable wOne : aAll) {
			// Nulls are skipped, so a test can close what it only partly set up. The first close
			// that throws stops the rest.
			if (wOne != null) {
				wOne.close();
			}
		}
	}

	/** Runs the engine (a stand-in X3 engine) on a daemon thread. */
	public static <T extends Runnable> T daemon(T aEngine) {
		Thread wThread = new Thread(aEngine);
		// Daemon, so an engine that never returns does not keep the JVM alive.
		wThread.setDaemon(true);
		wThread.start();
		return aEngine;
	}

	/**
	 * The install folders of the runtime under aDir, named by the system properties the main bundle
	 * reads: TOOLS (its configuration, the lines given added) and DATA. Returns TOOLS.
	 */
	public static Path installFolders(Path aDir, String aConfig) throws Exception {
		Path wTools = aDir.resolve("TOOLS");
		// Written fresh on each call. aConfig is appended as is after the fixed lines, so it
		// supplies its own line breaks.
		write(wTools.resolve("ADXADMIN/CONFIG/config.ini"), "all.host.language=ENG\nall.host.localhost=localhost\n"
				+ "runtime.service.console.level=INFO\nruntime.bundle_main.trace.on=off\n" + aConfig);
		Files.createDirectories(wTools.resolve("originals/extends"));
		// These are system-wide properties; they stay set for later tests in the same JVM.
		System.setProperty("all.host.installdatapath", aDir.resolve("DATA").toString());
		System.setProperty("all.host.installtoolspath", wTools.toString());
		return wTools;
	}

	/** A pool of one entry on the X3 engine of that port, folder SEED. */
	public static String pool(String aId, String aAlias, int aPort) {
		// One entry (nbentries 1) on the loopback host, with reply timeout 5000 and wait timeout
		// 2000.
		return "<pool id=\"" + aId + "\"><entries id=\"" + aAlias + "\"><host>127.0.0.1</host><port>" + aPort
				+ "</port><solution>SOL</solution><folder>SEED</folder><userid>ADMIN</userid><password>pw</password>"
				+ "<language>ENG</language><nbentries>1</nbentries><replytimeout>5000</replytimeout>"
				+ "<waittimeout>2000</waittimeout></entries></pool>";
	}

	public static void write(Path aFile, String aText) throws Exception {
		// Missing parent folders are created; an existing file is overwritten.
		Files.createDirectories(aFile.getParent());
		Files.write(aFile, aText.getBytes(StandardCharsets.UTF_8));
	}

	/** A port nothing listens on. */
	public static int freePort() throws Exception {
		// Port 0 lets the system pick a free port. The socket is closed before returning, so
		// nothing listens on it.
		try (ServerSocket wFree = new ServerSocket(0)) {
			return wFree.getLocalPort();
		}
	}

	/** A loopback HTTP server, started, that answers the path with status 200 and the reply. */
	public static HttpServer httpServer(String aPath, String aContentType, IReply aReply) throws IOException {
		// Port 0 picks a free loopback port, read back from getAddress. Backlog 0 takes the system
		// default.
		HttpServer wServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		wServer.createContext(aPath, aExchange -> {
			byte[] wBody = aReply.reply(aExchange);
			aExchange.getResponseHeaders().add("Content-Type", aContentType);
			// The length is sent before the body. An empty reply gives length 0, which
			// HttpExchange takes as a chunked body of any length, not an empty fixed one.
			aExchange.sendResponseHeaders(200, wBody.length);
			// Closing the body stream ends the exchange.
			try (OutputStream wOut = aExchange.getResponseBody()) {
				wOut.write(wBody);
			}
		});
		wServer.start();
		return wServer;
	}
}
