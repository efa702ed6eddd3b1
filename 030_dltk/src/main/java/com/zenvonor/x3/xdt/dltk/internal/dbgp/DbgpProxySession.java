package com.zenvonor.x3.xdt.dltk.internal.dbgp;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.diagnostics.DataCollector;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.dltk.launching.X3LaunchingPlugin;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3SecurityHelper;

import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.dltk.debug.core.IDbgpService;

/**
 * 
 * Opens a connection to the remote proxy.
 * Opens a connection to the Dbgp Service, start a reader and a writer
 *
 */
public class DbgpProxySession  {
	private IProxyProvider proxyProvider;
	private String token;
	private URI uri;
	private static final String hash = X3SecurityHelper.shakeHash("<secret>");
	private Credentials x3cred;

	protected DbgpProxySession(URI uri, Credentials cred, String uuid) {
		this.uri = uri;
		this.token = uuid;
		this.x3cred = cred;
	}

	protected boolean listen() throws InterruptedException {
		try {
			proxyProvider = createProxyProvider();
			Thread.currentThread().setName(proxyProvider.getName());
			proxyProvider.connect(x3cred);
			if (!proxyProvider.isConnected()) {
				throw new RuntimeException(
						"Failed to connect to proxy " + uri);
			}

			// send proxyinit command
			StringBuilder buf = new StringBuilder();
			buf.append("proxyinit -k ").append(token);
			buf.append(" -m 1").append('\u0000');
			String cmd = buf.toString();
			if (DataCollector.getInstance().isEnabled())
				DataCollector.getInstance().append("dbgp",
						"sending command: " + cmd);

			DbgpIncomingMessage resp = proxyProvider
					.processCommand(cmd);
			final String data = resp.data().trim();
			final Pattern p = Pattern.compile(".*\\buuid=\"([^\"]*)\".*");
			final Matcher m = p.matcher(data);
			if (m.matches()) {
				m.group(1);
			}

			startMessageLoop();
			return true;
		} catch (Exception e) {
			close();
			throw new RuntimeException(
					"Could not start Dbgp proxy client for " + uri, e);
		}
	}

	private IProxyProvider createProxyProvider() throws Exception {
		if ("http".equals(uri.scheme()) || "https".equals(uri.scheme()))
			return new HttpProxyProvider(uri);
		if ("dbgp".equals(uri.scheme()))
			return new SocketProxyProvider(uri);
		throw new Exception("Unsupported proxy scheme: " + uri.scheme());
	}

	private void startMessageLoop() throws Exception {
		if (DataCollector.getInstance().isEnabled())
			DataCollector.getInstance().append("dbgp", "Waiting for init");
		DbgpIncomingMessage initResp = proxyProvider.readMessage();
		if (DataCollector.getInstance().isEnabled())
			DataCollector.getInstance().append("dbgp",
					"got init: " + initResp.dataChunk(0, 100) + "...");

		if (proxyProvider.isClosed()) {
			throw new Exception("Dbgp initialization failed");
		}
		String init = initResp.dataChunk(0, 6);
		if (!"<init ".equalsIgnoreCase(init)) {
			throw new Exception(
					"Bad dbgp message: expected '<init ' got '" + init + "'");
		}

		IDbgpService dbgpService = X3LaunchingPlugin.getDefault()
				.getDbgpService();
		int port = dbgpService.getPort();
		final Socket dbgpClient = XdtEnvironment.openLocalSocket(port);

		if (dbgpClient.isConnected() && !dbgpClient.isClosed()) {

			DbgpProxyWriter writer = new DbgpProxyWriter(dbgpClient,
					proxyProvider);
			Thread t = new Thread(writer,
					"Dbgp-Proxy-Writer "
							+ proxyProvider.getFullUriString());
			t.start();
			final Thread writerThread = t;

			if (DataCollector.getInstance().isEnabled())
				DataCollector.getInstance().append("dbgp",
						"write init to dbgp service");
			initResp.write(dbgpClient);

			final Runnable reader = new Runnable() {
				@Override
				public void run() {
					try {
						while (!Thread.interrupted()
								&& !proxyProvider.isClosed()) {
							if (DataCollector.getInstance().isEnabled())
								DataCollector.getInstance().append("dbgp",
										"waiting for proxyProvider notification...");

							proxyProvider.doWait();

							if (!Thread.interrupted()) {
								DbgpIncomingMessage resp = proxyProvider
										.readMessage();
								if (DataCollector.getInstance().isEnabled())
									DataCollector.getInstance().append(
											"dbgp",
											"got resp: "
													+ (resp == null ? "<null>"
															: resp.dataChunk(0,
																	100) + "..."));

								if (resp == null) {
									return;
								}
								resp.write(dbgpClient);
							}
						}
					} catch (Exception e) {
						writerThread.interrupt();
						X3CommonCore.logException(
								"Abnormal terminaision of "
										+ Thread.currentThread().getName(), e);
					} finally {
						close();
					}
				}
			};
			Thread u = new Thread(reader,
					"Dbgp-Proxy-Reader "
							+ proxyProvider.getFullUriString());
			u.start();
		} else {
			X3CommonCore.logWarning(Thread.currentThread().getName() + " ("
					+ Thread.currentThread().getId()
					+ ") Not connected to dbgp service");
		}
	}

	public void close() {
		if (proxyProvider != null
				&& !proxyProvider.isClosed()) {
			proxyProvider.close();
		}
	}

}
