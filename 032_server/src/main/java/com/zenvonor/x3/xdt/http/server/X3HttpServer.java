package com.zenvonor.x3.xdt.http.server;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.http.jetty.JettyConfigurator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.http.HttpService;

public class X3HttpServer {

	private final static String HTTP_SERVER_NAME = "com.zenvonor.x3.xdt.http.server";
	public final static String PREFERENCES_USE_HTTP_SERVER_PORT = "preferences.http.server.port.use";
	public final static String PREFERENCES_HTTP_SERVER_PORT = "preferences.http.server.port";
	public final static String PREFERENCES_HTTP_SERVER_UPGRADE = "preferences.http.server.upgrade";
	public static final String NAME = "Safe X3 Studio HTTP server";

	private abstract class WorkerThread extends Thread {

		private Throwable exception;

		public WorkerThread(String name) {

			super(name);
		}

		public synchronized void setException(Throwable error) {

			this.exception = error;
		}

		public synchronized Throwable getException() {

			return this.exception;
		}
	}

	private final class StartServerThread extends WorkerThread {

		public StartServerThread() {

			super(X3HttpServer.NAME);
		}

		@Override
		public void run() {

			try {
				final Dictionary<String, Object> settings = new Hashtable<String, Object>();

				configurePort();

				settings.put("http.enabled", Boolean.TRUE);
				settings.put("http.port", new Integer(getPortParameter()));

				settings.put("http.host", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
				settings.put("https.enabled", Boolean.FALSE); //$NON-NLS-1$
				settings.put("context.path", "/"); //$NON-NLS-1$ //$NON-NLS-2$
				settings.put("context.sessioninactiveinterval", 1800); //$NON-NLS-1$
				settings.put("other.info", HTTP_SERVER_NAME); //$NON-NLS-1$
				Logger.getLogger("org.mortbay").setLevel(Level.WARNING);

				tryStartServer(settings);
			} catch (Throwable t) {
				setException(t);
			}
		}
	}

	private final class StopServerThread extends WorkerThread {

		public StopServerThread() {

			super(X3HttpServer.NAME);
		}

		@Override
		public void run() {

			try {
				JettyConfigurator.stopServer(HTTP_SERVER_NAME);
				X3HttpServerActivator.logInfo("X3 http server stopped"); //$NON-NLS-1$
			} catch (Throwable t) {
				setException(t);
			}
		}
	}

	public void start() throws Exception {

		final long start = System.currentTimeMillis();
		final WorkerThread startRunnable = new StartServerThread();

		execute(startRunnable);

		checkBundle();

		System.out.println(X3HttpServer.NAME + " start in " + (System.currentTimeMillis() - start) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void stop() {

		try {
			final WorkerThread stopRunnable = new StopServerThread();
			execute(stopRunnable);
		} catch (Exception e) {
			X3HttpServerActivator.logException("An error occured while stopping the " + X3HttpServer.NAME, e);
		}
	}

	private void execute(WorkerThread runnable) throws Exception {

		boolean interrupted = false;
		final Thread thread = runnable;

		thread.setDaemon(true);
		thread.start();

		while (true) {
			try {
				thread.join();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		final Throwable t = runnable.getException();

		if (t != null) {
			if (t instanceof Exception) {
				throw (Exception) t;
			} else {
				throw (Error) t;
			}
		}
	}

	private void checkBundle() throws InvalidSyntaxException, BundleException {

		final Bundle bundle = Platform.getBundle("org.eclipse.equinox.http.registry"); //$NON-NLS-1$
		if (bundle.getState() == Bundle.RESOLVED) {
			bundle.start(Bundle.START_TRANSIENT);
		}

		// get the "current" port numbers, which could vary from user preferences
		if (port == -1) {
			final ServiceReference[] reference = bundle.getBundleContext().getServiceReferences(HttpService.class.getName(), "(other.info=" //$NON-NLS-1$
					+ HTTP_SERVER_NAME + ")"); //$NON-NLS-1$

			Object assignedPort = reference[0].getProperty("http.port");

			port = Integer.parseInt((String) assignedPort);
		}

		X3HttpServerActivator.logInfo("X3 http server started on port " + port);
	}

	// port for the HTTP server (-1 means ask AS to use Jetty default)
	private int port = -1;

	public int getPort() {

		return port;
	}

	private void configurePort() {

		if (port == -1) {
			port = getHttpServerPreferredPort();
		}
	}

	// Allow to force a port number and pass it when calling Jetty
	// if port == -1, then system default is used, else use specified port
	private static final int AUTO_SELECT_JETTY_PORT = 0;

	private int getPortParameter() {

		if (port == -1) {
			return AUTO_SELECT_JETTY_PORT;
		} else {
			return port;
		}
	}

	public static int getHttpServerPreferredPort() {

		if (X3HttpServerActivator.getDefault().getBooleanOption(PREFERENCES_USE_HTTP_SERVER_PORT)) {

			return X3HttpServerActivator.getDefault().getIntegerOption(PREFERENCES_HTTP_SERVER_PORT);
		}

		// else return -1 (jetty default)
		return -1;
	}

	private void tryStartServer(final Dictionary<String, Object> settings) throws Exception {

		int port = getPort(settings);

		X3HttpServerActivator.logInfo("Starting X3 http server on port " + port);

		try {
			JettyConfigurator.startServer(HTTP_SERVER_NAME, settings);
		} catch (ConfigurationException e) {
			Throwable cause = e.getCause();
			if (!(cause instanceof BindException || cause != null && cause.getCause() instanceof BindException)) {
				// if cause is not a java.net.BindException (Jetty 12 wraps it in an IOException), rethrow
				throw e;
			}

			X3HttpServerActivator.logError("Failed to start X3 http server on port " + port);

			// Port could not be bound, so reset to 0 and try to start again
			settings.put("http.port", 0);
			JettyConfigurator.startServer(HTTP_SERVER_NAME, settings);
			// Port was chosen automatically, so read it back from the service
			this.port = -1;
		}
	}

	public static int getPort(ServiceReference ref) {

		return toInteger(ref.getProperty("http.port"));
	}

	public static int getPort(Dictionary<String, Object> settings) {

		return toInteger(settings.get("http.port"));
	}

	public static int toInteger(Object value) {

		if (value != null) {
			if (value instanceof String) {
				return Integer.parseInt((String) value);
			} else if (value instanceof Integer) {
				return ((Integer) value);
			}
		}

		return 0;
	}

	static class RunningConfig {

		// The listening port is saved in a locked file in the workspace metadata.
		private static String CURRENT_PREF_FILE = ".metadata/.safeX3http"; //$NON-NLS-1$
		private static String HTTP_SERVER_PORT_KEY = "http.server.port"; //$NON-NLS-1$
		private static File file;
		private static RandomAccessFile ioFile;
		private static FileLock lock;

		private static RandomAccessFile openConfigFile() {

			if (ioFile != null) {
				return ioFile;
			}
			try {
				IPath path = ResourcesPlugin.getWorkspace().getRoot().getLocation();
				path = path.append(CURRENT_PREF_FILE);
				file = path.toFile();
				if (file.exists()) {
					file.delete();
				}

				ioFile = new RandomAccessFile(file, "rw");
				FileChannel channel = ioFile.getChannel();
				lock = channel.tryLock();
				if (lock == null) {
					channel.close();
					throw new RuntimeException("Config file is locked: " + path.toString());
				}

				ShutdownHook shutdownHook = new ShutdownHook();
				Runtime.getRuntime().addShutdownHook(shutdownHook);

			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return ioFile;
		}

		protected static void saveHttpListeningPort(int port) {

			try {
				openConfigFile();
				ioFile.seek(0);
				FileWriter fw = new FileWriter(ioFile.getFD());
				BufferedWriter bw = new BufferedWriter(fw);
				PrintWriter writer = new PrintWriter(bw);
				writer.println("#### Do not edit this dynamically created file ####");
				writer.println(HTTP_SERVER_PORT_KEY + "=" + port);
				writer.flush();
			} catch (Exception e) {
				// ignored
			}
			releaseHttpListeningPort();
		}

		protected static void deleteHttpListeningPort() {

			releaseHttpListeningPort();
			if ((file != null) && file.exists()) {
				file.delete();
			}
		}

		private static void releaseHttpListeningPort() {
			// Unlock
			try {
				if (lock != null) {
					lock.release();
					ioFile.close();
					ioFile = null;
					lock = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		static class ShutdownHook extends Thread {

			@Override
			public void run() {

				deleteHttpListeningPort();
			}
		}

	}
}
