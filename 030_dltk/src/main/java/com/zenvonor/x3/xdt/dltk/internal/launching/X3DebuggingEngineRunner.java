package com.zenvonor.x3.xdt.dltk.internal.launching;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.dltk.launching.X3LaunchingPlugin;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.dltk.core.PreferencesLookupDelegate;
import org.eclipse.dltk.debug.core.IDbgpService;
import org.eclipse.dltk.internal.debug.core.model.ScriptDebugTarget;
import org.eclipse.dltk.internal.launching.InterpreterMessages;
import org.eclipse.dltk.launching.DebugSessionAcceptor;
import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.InterpreterConfig;

/**
 * X3DebuggingEngineRunner registers a DBGP session acceptor for X3 debug launches
 */
public class X3DebuggingEngineRunner extends X3BaseDebuggingEngineRunner {

    /**
     * The id returned by getDebuggingEngineId for this runner.
     */
    public static String DEBUGGER_ID = "com.zenvonor.x3.xdt.dltk.launching.debugger.X3DebuggingEngineRunner";

    public X3DebuggingEngineRunner(IInterpreterInstall install) {
        super(install);
    }


    protected String getDebuggingEngineId() {
        return DEBUGGER_ID;
    }

    /**
     * Launch steps: create the preference delegate and initialize the launch, which provides the
     * debug target. Then wrap that target in a session acceptor and register it with the X3 DBGP
     * service. Any CoreException terminates the launch before it is rethrown.
     */
    public void run(InterpreterConfig config, ILaunch launch, IProgressMonitor monitor) throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask(InterpreterMessages.DebuggingEngineRunner_launching, 4);
        // A cancel before any work returns without touching the launch, although done is still
        // called on the monitor.
        if (monitor.isCanceled()) {
            return;
        }
        try {
            PreferencesLookupDelegate delegate = createPreferencesLookupDelegate(launch);
            initializeLaunch(launch, config, delegate);
            // The cast requires the target that initializeLaunch set on the launch to be a
            // ScriptDebugTarget.
            ScriptDebugTarget target = (ScriptDebugTarget) launch.getDebugTarget();
            DebugSessionAcceptor acceptor = new DebugSessionAcceptor(target, monitor);
            IDbgpService dbgpService = X3LaunchingPlugin.getDefault()
                                                        .getDbgpService();
            if (!dbgpService.available()) {
                // abort throws a CoreException, so the catch below terminates the launch and the
                // acceptor is never registered.
                abort(InterpreterMessages.errDbgpServiceNotAvailable, null);
            }
            // The acceptor is registered under this fixed id, so an engine session that arrives
            // with that id is handed to this launch's target.
            dbgpService.registerAcceptor("com.zenvonor.x3.xdt.dltk.debugger",
                    acceptor);
        } catch (CoreException e) {
            System.out.println("Debug - terminate");
            launch.terminate();
            throw e;
        } finally {
            // Runs on success and failure alike, so the monitor is always closed.
            monitor.done();
        }
    }


    /**
     * Single shared proxy. It listens on the DBGP service port plus one. For each client it opens
     * a local socket to the DBGP service port and starts one copying thread per direction,
     * swapping bytes 0 and 1 on the way.
     */
    static final class DbgpServerProxy {

    	/**
    	 * Read timeout for accepted proxy clients, in milliseconds: 10,000,000 ms is about 2.8
    	 * hours.
    	 */
    	protected final static int CLIENT_SOCKET_TIMEOUT = 10000000;

        private final static DbgpServerProxy instance = new DbgpServerProxy();

        /**
         * Assigned inside the accept thread, not in ensureStart itself.
         */
        ServerSocket server;

        public static DbgpServerProxy getDefault() {
            return instance;
        }

        /**
         * Returns at once while an open server exists. Otherwise it starts a new accept thread.
         */
        synchronized public void ensureStart() {
            if (server != null && !server.isClosed()) {
                return;
            }

            IDbgpService dbgpService = X3LaunchingPlugin.getDefault()
                                                        .getDbgpService();
            // The port is read once. With a service port of 9000, for example, the proxy listens
            // on 9001 and forwards to 9000.
            final int port = dbgpService.getPort();

            final Runnable work = new Runnable() {
                public void run() {
				try {

					// start a new X3 DBGP client proxy
					server = new ServerSocket(port + 1);
					// Loops until the server closes. An IOException from accept leaves the loop,
					// and the finally block closes the server.
					while (!server.isClosed()) {
						Socket client = server.accept();
						client.setSoTimeout(CLIENT_SOCKET_TIMEOUT);
						// linkSession starts its copying threads and returns, so the loop goes
						// straight back to accepting the next client.
						linkSession(client, port);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closes the server only if it was created and is still open, so a failed bind
					// leaves nothing to close.
					if (server != null && !server.isClosed()) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

            };
            // The accept loop blocks, so it runs on its own thread and ensureStart returns without
            // waiting.
            new Thread(work, "DBGP client proxy").start();
        }

        /*
         * Links the proxy client with a new local DBGP client: one redirection
         * per direction, the 0 char sent to the proxy is replaced by 1 and
         * the 1 char coming from the proxy is replaced by 0.
         */
        final void linkSession(Socket proxyClient,
                final int port) {
            try {
            	// The DBGP service sees this local socket as the engine connection, while the
            	// proxy client only talks to the redirections.
            	Socket dbgpClient = XdtEnvironment.openLocalSocket(port);
                final X3StreamRedirection proxyToDbgpRedirection =
                        new X3StreamRedirection(proxyClient,
                                dbgpClient,
                                "Proxy > Dbgp") {
                            @Override
                            protected int read() throws IOException {
                                // Values other than 1 pass through unchanged, including whatever
                                // super.read returns at end of stream.
                                int c = super.read();
                                if (c == 1) {
                                    return 0;
                                }
                                return c;
                            }
                        };
                new Thread(proxyToDbgpRedirection,
                        "Proxy To Dbgp Redirection").start();

                final X3StreamRedirection dbgpToProxyRedirection =
                        new X3StreamRedirection(dbgpClient,
                                proxyClient,
                                "Dbgp > Proxy") {
                            @Override
                            protected int read() throws IOException {
                                // Values other than 0 pass through unchanged, so only the 0 byte
                                // is rewritten in this direction.
                                int c = super.read();
                                if (c == 0) {
                                    return 1;
                                }
                                return c;
                            }
                        };
                new Thread(dbgpToProxyRedirection,
                        "Dbgp To Proxy Redirection").start();
            } catch (Exception e) {
                // A failure here, including failure to open the local socket, is only printed, and
                // the accept loop keeps running.
                e.printStackTrace();
            }
        }
    }

}
