package org.eclipse.dltk.dbgp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.dltk.dbgp.commands.IDbgpCoreCommands;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.dbgp.internal.IDbgpTerminationListener;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DbgpSession implements IDbgpSession, IDbgpCommunicator, IDbgpCoreCommands, IDbgpNotificationManager {
	private static final long TIMEOUT_SECONDS = 60;

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private final AtomicInteger transactions = new AtomicInteger();
	private final Map<String, LinkedBlockingQueue<Element>> pending = new ConcurrentHashMap<String, LinkedBlockingQueue<Element>>();
	private final CopyOnWriteArrayList<IDbgpNotificationListener> listeners = new CopyOnWriteArrayList<IDbgpNotificationListener>();
	private final CopyOnWriteArrayList<IDbgpTerminationListener> terminationListeners = new CopyOnWriteArrayList<IDbgpTerminationListener>();
	private final IDbgpSessionInfo info;
	private volatile boolean terminated;

	/** Reads the init packet of the engine that connected on the socket. */
	public DbgpSession(Socket socket) throws IOException, DbgpException {
		this.socket = socket;
		this.in = socket.getInputStream();
		this.out = socket.getOutputStream();
		Element init = readPacket();
		if (init == null || !"init".equals(init.getTagName())) {
			throw new DbgpException("No DBGP init packet");
		}
		this.info = new Info(init);
	}

	/** Reads the packets of the engine until the connection closes: responses and notifications. */
	public void listen() {
		Thread reader = new Thread(() -> {
			Exception error = null;
			try {
				Element packet;
				while ((packet = readPacket()) != null) {
					dispatch(packet);
				}
			} catch (Exception e) {
				error = e;
			}
			terminate(error);
		}, "DBGP session " + info.getSession());
		reader.setDaemon(true);
		reader.start();
	}

	private void dispatch(Element packet) {
		if ("notify".equals(packet.getTagName())) {
			final String name = packet.getAttribute("name");
			final Element body = packet;
			IDbgpNotification notification = new IDbgpNotification() {
				public String getName() {
					return name;
				}

				public Element getBody() {
					return body;
				}
			};
			for (IDbgpNotificationListener listener : listeners) {
				listener.dbgpNotify(notification);
			}
		} else {
			// Only notifications and responses that a communicate call is waiting for are used:
			// any other packet is dropped. This includes the engine's stream packets, which carry
			// no transaction_id, unlike DLTK, which passes them to its stream manager. It also
			// includes responses to send and responses that arrive after their wait has timed out.
			LinkedBlockingQueue<Element> queue = pending.get(packet.getAttribute("transaction_id"));
			if (queue != null) {
				queue.offer(packet);
			}
		}
	}

	/** A packet is its length in decimal, NUL, the XML, NUL. */
	private Element readPacket() throws IOException {
		StringBuilder length = new StringBuilder();
		int c;
		while ((c = in.read()) != 0) {
			if (c == -1) {
				return null;
			}
			length.append((char) c);
		}
		int size = Integer.parseInt(length.toString().trim());
		byte[] xml = in.readNBytes(size);
		in.read();
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml))
					.getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Bad DBGP packet", e);
		}
	}

	private synchronized void write(String line) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(line.getBytes(StandardCharsets.UTF_8));
		b.write(0);
		out.write(b.toByteArray());
		out.flush();
	}

	public Element communicate(DbgpRequest request) throws DbgpException {
		String id = String.valueOf(transactions.incrementAndGet());
		LinkedBlockingQueue<Element> queue = new LinkedBlockingQueue<Element>();
		pending.put(id, queue);
		try {
			write(request.toCommandLine(Integer.parseInt(id)));
			Element response = queue.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
			if (response == null) {
				throw new DbgpException("No response to " + request.getCommand());
			}
			Node error = response.getElementsByTagName("error").item(0);
			if (error != null) {
				throw new DbgpException("DBGP error " + ((Element) error).getAttribute("code") + " on " + request.getCommand());
			}
			return response;
		} catch (IOException e) {
			throw new DbgpException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new DbgpException(e);
		} finally {
			pending.remove(id);
		}
	}

	public void send(DbgpRequest request) throws DbgpException {
		try {
			write(request.toCommandLine(transactions.incrementAndGet()));
		} catch (IOException e) {
			throw new DbgpException(e);
		}
	}

	public IDbgpProperty getProperty(String name, int stackDepth) throws DbgpException {
		DbgpRequest request = new DbgpRequest("property_get");
		request.addOption("-n", name);
		request.addOption("-d", stackDepth);
		Element response = communicate(request);
		Element property = (Element) response.getElementsByTagName("property").item(0);
		if (property == null) {
			throw new DbgpException("No property " + name);
		}
		return DbgpProperty.parse(property);
	}

	public boolean setProperty(String name, int stackDepth, String value) throws DbgpException {
		DbgpRequest request = new DbgpRequest("property_set");
		request.addOption("-n", name);
		request.addOption("-d", stackDepth);
		request.setData(value);
		return "1".equals(communicate(request).getAttribute("success"));
	}

	public boolean setFeature(String name, String value) throws DbgpException {
		DbgpRequest request = new DbgpRequest("feature_set");
		request.addOption("-n", name);
		request.addOption("-v", value);
		return "1".equals(communicate(request).getAttribute("success"));
	}

	public String getSource(URI uri) throws DbgpException {
		DbgpRequest request = new DbgpRequest("source");
		request.addOption("-f", uri);
		return decode(communicate(request));
	}

	public String getSource(URI uri, int beginLine, int endLine) throws DbgpException {
		DbgpRequest request = new DbgpRequest("source");
		request.addOption("-f", uri);
		request.addOption("-b", beginLine);
		request.addOption("-e", endLine);
		return decode(communicate(request));
	}

	public String setLineBreakpoint(URI uri, int lineNumber, org.eclipse.dltk.dbgp.breakpoints.DbgpBreakpointConfig config)
			throws DbgpException {
		DbgpRequest request = breakpointRequest("line", config);
		request.addOption("-f", uri);
		request.addOption("-n", lineNumber);
		return communicate(request).getAttribute("id");
	}

	public String setConditionalBreakpoint(URI uri, org.eclipse.dltk.dbgp.breakpoints.DbgpBreakpointConfig config)
			throws DbgpException {
		DbgpRequest request = breakpointRequest("conditional", config);
		if (uri != null) {
			request.addOption("-f", uri);
		}
		if (config.getLineNumber() >= 0) {
			request.addOption("-n", config.getLineNumber());
		}
		return communicate(request).getAttribute("id");
	}

	private static DbgpRequest breakpointRequest(String type, org.eclipse.dltk.dbgp.breakpoints.DbgpBreakpointConfig config) {
		DbgpRequest request = new DbgpRequest("breakpoint_set");
		request.addOption("-t", type);
		request.addOption("-s", config.getState());
		if (config.getExpression() != null) {
			request.setData(config.getExpression());
		}
		return request;
	}

	public void updateBreakpoint(String id, org.eclipse.dltk.dbgp.breakpoints.DbgpBreakpointConfig config) throws DbgpException {
		DbgpRequest request = new DbgpRequest("breakpoint_update");
		request.addOption("-d", id);
		request.addOption("-s", config.getState());
		if (config.getLineNumber() >= 0) {
			request.addOption("-n", config.getLineNumber());
		}
		communicate(request);
	}

	public void removeBreakpoint(String id) throws DbgpException {
		DbgpRequest request = new DbgpRequest("breakpoint_remove");
		request.addOption("-d", id);
		communicate(request);
	}

	static String decode(Element element) {
		String text = element.getTextContent().trim();
		if ("base64".equals(element.getAttribute("encoding"))) {
			return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
		}
		return text;
	}

	public IDbgpSessionInfo getInfo() {
		return info;
	}

	public IDbgpCommunicator getCommunicator() {
		return this;
	}

	public IDbgpCoreCommands getCoreCommands() {
		return this;
	}

	public IDbgpNotificationManager getNotificationManager() {
		return this;
	}

	public void addNotificationListener(IDbgpNotificationListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeNotificationListener(IDbgpNotificationListener listener) {
		listeners.remove(listener);
	}

	public void addTerminationListener(IDbgpTerminationListener listener) {
		terminationListeners.addIfAbsent(listener);
	}

	public void removeTerminationListener(IDbgpTerminationListener listener) {
		terminationListeners.remove(listener);
	}

	public void requestTermination() {
		terminate(null);
	}

	private void terminate(Exception error) {
		if (terminated) {
			return;
		}
		terminated = true;
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		for (IDbgpTerminationListener listener : terminationListeners) {
			listener.objectTerminated(this, error);
		}
	}

	public boolean isTerminated() {
		return terminated;
	}

	/** The attributes of the init packet. */
	private static final class Info implements IDbgpSessionInfo {
		private final Element init;

		Info(Element init) {
			this.init = init;
		}

		public String getApplicationId() {
			return init.getAttribute("appid");
		}

		public String getIdeKey() {
			return init.getAttribute("idekey");
		}

		public String getSession() {
			return init.getAttribute("session");
		}

		public String getThreadId() {
			return init.getAttribute("thread");
		}

		public String getParentAppId() {
			return init.getAttribute("parent");
		}

		public String getLanguage() {
			return init.getAttribute("language");
		}

		public URI getFileUri() {
			String uri = init.getAttribute("fileuri");
			return uri.isEmpty() ? null : URI.create(uri);
		}
	}
}
