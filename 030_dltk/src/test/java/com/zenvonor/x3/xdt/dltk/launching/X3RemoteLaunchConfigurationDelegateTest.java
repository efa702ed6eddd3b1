/*
 * Runs a remote X3 debug launch inside the test JVM and checks that an engine connecting over DBGP
 * becomes the launch's thread. Proxies stand for the configuration and the launch, and the launch
 * proxy records every debug target added to it. Engine opens a loopback socket to the DBGP
 * service, announces the launch's session id, and answers the IDE's commands on its own thread.
 * The test polls until commands arrive and the thread suspends. It then checks the thread, session
 * key and single frame, and terminates the target.
 */
package com.zenvonor.x3.xdt.dltk.launching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.dltk.debug.core.DLTKDebugPlugin;
import org.eclipse.dltk.internal.debug.core.model.ScriptDebugTarget;
import org.eclipse.dltk.launching.ScriptLaunchConfigurationConstants;
import org.junit.jupiter.api.Test;

/**
 * A remote X3 launch: the delegate's runner makes a debug target of the X3 debug model (the one the
 * language declares) that waits on the DBGP service (a free loopback port); an X3 engine that
 * connects with the launch's session id becomes its thread, shown suspended with its frames.
 */
public class X3RemoteLaunchConfigurationDelegateTest {

	@Test
	void remoteEngineConnectingWithTheSessionIdBecomesTheTargetsThread() throws Exception {
		new DebugPlugin(); // the debug events go through it, as when the framework starts it
		// the extension registry with the stand-in's points and the X3 debug model of 027
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, this, null);
		// The plugin.xml paths are relative, so the test must run from the module's directory.
		for (String part : new String[] { "../stubs/dltk/plugin.xml", "../027_dltk/plugin.xml" }) {
			try (FileInputStream in = new FileInputStream(part)) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(part), false, part, null, this);
			}
		}
		// Makes RegistryFactory lookups during the launch return this registry with these
		// contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// The engine must send this same value as its idekey; the test checks it on the session.
		Map<String, String> attributes = Map.of(ScriptLaunchConfigurationConstants.ATTR_DLTK_DBGP_SESSION_ID, "x3remote1");
		ILaunchConfiguration configuration = (ILaunchConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class },
				(p, m, a) -> "getAttribute".equals(m.getName()) ? attributes.getOrDefault(a[0], (String) a[1]) : null);
		List<Object> targets = new ArrayList<Object>();
		ILaunch launch = (ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILaunch.class },
				(p, m, a) -> {
					if ("addDebugTarget".equals(m.getName())) {
						targets.add(a[0]);
					}
					// Every other method of the launch answers null.
					return "getLaunchConfiguration".equals(m.getName()) ? configuration : null;
				});

		new X3RemoteLaunchConfigurationDelegate().launch(configuration, "debug", launch, new NullProgressMonitor());

		// Throws if the launch never added a target.
		ScriptDebugTarget target = (ScriptDebugTarget) targets.get(0);
		assertEquals("com.zenvonor.x3.xdt.dltk.debug.x3Model", target.getModelIdentifier());
		int port = DLTKDebugPlugin.getDefault().getDbgpService().getPort();
		// Connects to the port the service actually listens on, so no port is fixed.
		try (Engine engine = new Engine(port, "x3remote1")) {
			// Waits at most 100 × 50 ms = 5 s for the IDE's first command.
			for (int i = 0; i < 100 && engine.commands().isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertEquals(1, target.getThreads().length);
			assertEquals("x3remote1", target.getSessions()[0].getInfo().getIdeKey());
			assertTrue(engine.commands().get(0).startsWith("run -i "), engine.commands().toString());
			IThread thread = target.getThreads()[0];
			// Waits up to 100 × 20 ms = 2 s; Engine answers run with status break.
			for (int i = 0; i < 100 && !thread.isSuspended(); i++) {
				Thread.sleep(20);
			}
			assertTrue(thread.isSuspended());
			// The one frame comes from the delayed stack_get reply.
			assertEquals(1, thread.getStackFrames().length);
			target.terminate();
		}
		assertTrue(target.isTerminated());
	}

	/** The engine side: connects, sends its init packet, breaks on run, gives its stack (slowly), stops on stop. */
	static class Engine implements AutoCloseable {
		private final Socket socket;
		private final List<String> commands = new ArrayList<String>();
		/**
		 * The status reported in plain replies; it changes only on run and stop.
		 */
		private String status = "starting";

		/**
		 * DBGP engines speak first, so the init packet goes out before the reader thread starts.
		 */
		Engine(int port, String ideKey) throws IOException {
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
			write("<init appid=\"x3\" idekey=\"" + ideKey + "\" session=\"s1\" thread=\"1\" language=\"X3\"/>");
			Thread reader = new Thread(this::serve, "X3 remote engine");
			reader.setDaemon(true);
			reader.start();
		}

		/**
		 * Returns a copy taken under the lock, so callers can read it while the reader thread
		 * appends.
		 */
		synchronized List<String> commands() {
			return new ArrayList<String>(commands);
		}

		/**
		 * IDE commands arrive as NUL-terminated strings, and bytes are gathered until the 0.
		 * args[2] is taken as the transaction id: "run -i 5" gives ["run", "-i", "5"], so the
		 * reply carries transaction_id 5 with status break.
		 */
		private void serve() {
			try {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				for (int c; (c = in.read()) != -1;) {
					if (c != 0) {
						line.write(c);
						continue;
					}
					String[] args = line.toString(StandardCharsets.UTF_8).split(" ");
					line.reset();
					synchronized (this) {
						commands.add(String.join(" ", args));
						status = "run".equals(args[0]) ? "break" : "stop".equals(args[0]) ? "stopped" : status;
					}
					// The stack reply carries no status and is held back 300 ms.
					if ("stack_get".equals(args[0])) {
						Thread.sleep(300); // an engine that takes its time to read its stack
						write("<response command=\"stack_get\" transaction_id=\"" + args[2] + "\"><stack level=\"0\" type=\"file\""
								+ " filename=\"x3:ZTEST.src\" lineno=\"3\" where=\"ZTEST\"/></response>");
						continue;
					}
					write("<response command=\"" + args[0] + "\" transaction_id=\"" + args[2] + "\" status=\"" + status + "\"/>");
				}
			} catch (IOException | InterruptedException e) {
				// closed by the IDE
			}
		}

		/**
		 * Frames each message as the decimal byte length of the UTF-8 body, a NUL, the body, and a
		 * NUL. The method is synchronized so that the constructor's init and the reader's replies
		 * never interleave.
		 */
		private synchronized void write(String xml) throws IOException {
			byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			out.write(String.valueOf(body.length).getBytes(StandardCharsets.US_ASCII));
			out.write(0);
			out.write(body);
			out.write(0);
			out.flush();
		}

		/**
		 * Closing the socket ends the reader's loop.
		 */
		public void close() throws IOException {
			socket.close();
		}
	}
}
