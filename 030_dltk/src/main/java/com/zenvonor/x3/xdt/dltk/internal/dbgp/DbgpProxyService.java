package com.zenvonor.x3.xdt.dltk.internal.dbgp;

import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3SecurityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Supervisor of a proxy service session.
 * It will loop and start new listening dbgp proxy as long as it is not stopped.
 */
public class DbgpProxyService {
	/**
	 * Number of times the service tries to restart a session on exception.
	 */
	private static final int MAX_TRIES = 5;

	/**
	 * Computed once per class load and used as the token parameter for every session.
	 */
	private static final String hash = X3SecurityHelper.shakeHash("<IDE_KEY_SECRET>");
	
	/** Allow logs for debugging purpose (as output console messages).*/
	public static final boolean DEBUG = true;
	
	/** Proxy worker thread context. */
	private Thread proxyWorker;
	/** List of proxy client that are active. */
	private List<DbgpProxySession> sessions ;
	/** IDE key used to uniquely reference the client IDE request from the 
	 * one with other IDE client. */
	private String idekey = "";	
	/** X3 server address.*/
	private URI uri;	
	/** Stop flag used to silently stop activity.*/
	private volatile boolean stop;
	
	/**
	 * Constructor.
	 * Initializes the server to debug.
	 * @param uri
	 */
	public DbgpProxyService(URI uri) {
		this.uri = uri;
		this.sessions = new ArrayList<DbgpProxySession>();
	}
	
	/**
	 * Returns true if this service has been correctly started.
	 */
	public boolean isStarted() {
		if (this.uri != null                     // does have a server URI
			&& this.proxyWorker != null          // has a worker
			&& this.proxyWorker.isAlive()) {     // and alive
			return true;
		}
		return false;
	}
	
	/**
	 * Disconnects from a proxy service.
	 */
	public void close() {
		if (this.isStarted()) {
			this.proxyWorker.interrupt();
		}
	}

	/**
	 * Starts this Dbgp proxy service.
	 * @param cred the X3 server protected Credentials.
	 */
	public void ensureStart(Credentials cred) {
		// Fast path without a lock; it is repeated under the lock below.
		if (this.proxyWorker != null && this.proxyWorker.isAlive()) {
			return;
		}
		if (this.uri == null
			|| this.uri.host() == null || this.uri.host().isEmpty()) {
			X3CommonCore.logWarning("Could not start Dbgp proxy service for an undefined hostname.");
			return;
		}
		// Assume the debugger client id as the current one
		// so the debugger session can track back to the faker debugger client.
		this.idekey = X3CommonCore.getDefault().getClientId();
		
		Runnable work = new Runnable() {
			// counter of trials to start a proxy session
			int tries = 0;
			@Override
			public void run() {				
				try {
					// Main loop
					if (DEBUG) X3CommonCore.logInfo("Dbgp proxy service started for '"+uri+"'");
					// Each pass opens a new session and blocks in listen(); it ends on interrupt
					// or once stop is set.
					while(!Thread.interrupted() && !stop) {
						DbgpProxySession session = new DbgpProxySession(uri, cred, 
								X3SecurityHelper.getToken("key", 
										idekey ,hash));
						addProxySession(session);
						try {
							// listen() will block this thread until disconnection/exception
							session.listen();
							if (DEBUG) X3CommonCore.logInfo("Started Dbgp proxy client for '"+uri+"'");
							// A session that ends normally resets the failure count, so only
							// MAX_TRIES failures in a row stop the service.
							tries = 0;
						} catch(Exception ex) {
							// The fifth consecutive failure sets stop, so this worker will not
							// restart again.
							if (++tries >= MAX_TRIES) {
								X3CommonCore.logException("Could not start Dbgp proxy client for '"+uri+"'. Stopped after "+(tries)+" tries.", ex);
								stop = true;
								Thread.currentThread().interrupt();
							} else if (!Thread.currentThread().isInterrupted() && !stop) {
								// wait 1.5s before trying again
								Thread.sleep(1500);
							}
						}
					}
				} catch(InterruptedException e) {					
				} catch(Exception e) {
				}
				// Runs on every exit path of the worker, so the sessions it made are closed.
				closeProxySessions();
			}			
		};
		
		// The lock is on the uri object, so only one worker is started even if two callers get
		// past the first check.
		synchronized(this.uri) {
			// avoid dual start if it was started in the meantime
			if (this.proxyWorker != null && this.proxyWorker.isAlive()) {
				return;
			}
			this.stop = false;
			this.proxyWorker = new Thread(work, "Dbgp-Proxy-Service "+this.uri);			
			this.proxyWorker.start();
		}
		
		// try to give a chance to the proxy to start itself 
		Thread.yield();
	}
	
	/**
	 * Adds a proxy session to the managed session list.
	 */
	private void addProxySession(DbgpProxySession session) {
		// protect list modification
		synchronized(this.sessions) {
			this.sessions.add(session);
		}
	}
	
	/**
	 * Closes all of the managed proxies.
	 */
	private void closeProxySessions() {
		DbgpProxySession[] list;

		// protect list modification but try to be as fast
		// as possible by copying the list.
		synchronized(this.sessions) {
			// Copies the list under the lock and closes outside it; closed sessions stay in the
			// list.
			list = this.sessions.toArray(new DbgpProxySession[this.sessions.size()]);
		}
		
		for(DbgpProxySession session: list) {
			session.close();
		}
	}
	
	
	/**
	 * Stops this Dbgp proxy service and interrupts all of the managed proxy session.
	 */
	public void stop() {
		// Sets the flag before interrupting, so the worker loop sees it and exits instead of
		// restarting.
		this.stop = true;
		if (this.proxyWorker != null) {
			this.proxyWorker.interrupt();
			closeProxySessions();
		}
	}
}
