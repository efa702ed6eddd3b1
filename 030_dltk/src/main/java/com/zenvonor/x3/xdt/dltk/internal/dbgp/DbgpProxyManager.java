package com.zenvonor.x3.xdt.dltk.internal.dbgp;

import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Proxy manager is the API to the running Dbgp proxies.<br>
 * 
 * Dbgp launch connection can respond according a host/port.<br>
 * It can manage one proxy per host/port.<br>
 * It can add a new proxy for the given host/port.<br>
 */
public class DbgpProxyManager {
	/**
	 * Single shared instance; the key of proxies is the URI authority, so one service exists per
	 * host:port.
	 */
	private static final DbgpProxyManager instance = new DbgpProxyManager();	
	private HashMap<String,DbgpProxyService> proxies = new HashMap<String,DbgpProxyService>();
	
	/** Job used to check the project configuration for proxy info.*/
	private Job discoverJob;
	
	public static DbgpProxyManager getDefault() { return instance; }
	
	/**
	 * @param uri the address to the XDT server.
	 * @return uri.authority() or null if uri == null.
	 */
	private String getHost(URI uri) {
		if (uri == null) {
			return null;
		}
		// No DNS lookup here, so two names for the same server map to two different keys.
		return uri.authority();
	}
	
	/**
	 * Returns an unique host identifier.
	 * Does the DNS resolution to get an unique ip address/port.
	 * @param hostname the host name or ip.
	 * @param port the proxy port.
	 * @return an unique host string : ip:port or null in case of DNS exception.
	 */
	private String getHost(String hostname, int port) {
    	InetAddress addr = null;
    	try {
			addr = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			X3CommonCore.logException("Cannot register dbgp proxy "+hostname+":"+port, e);
			return null;
		}

    	// Builds an "ip:port" key, which differs from the authority key that startProxy uses;
    	// stopProxy uses it only when no proxy is registered under "hostname:port".
    	return addr.getHostAddress()+":"+port;
	}

	/**
	 * Starts the proxy for the host.
	 * @param uri the X3 server uri including proxy port.
	 * @return a running proxy service.
	 */
	public DbgpProxyService startProxy(URI uri) {
		return startProxy(uri, null);
	}
	
	/**
	 * Starts the proxy for the host.
	 * @param uri the X3 server uri including proxy port.
	 * @param cred the X3 server protected Credentials.
	 * @return a running proxy service.
	 */
	public DbgpProxyService startProxy(URI uri, Credentials cred) {
		String host = getHost(uri);
		if (host == null) {
			return null;
		}
		DbgpProxyService proxy = null;
		// Look-up and insertion happen under one lock, so concurrent callers share a single
		// service per host.
		synchronized(this.proxies) {
			proxy = this.proxies.get(host);
			if (proxy == null) {
				proxy = new DbgpProxyService(uri);
				this.proxies.put(host, proxy);
			}
		}
		// Called outside the lock; ensureStart itself guards against starting the worker twice.
		proxy.ensureStart(cred);
		return proxy;
	}
	
	/**
	 * Returns the proxy service of the given debugging URI.
	 * @param uri the X3 server uri including proxy port.
	 * @return A managed proxy if any or null.
	 */
	public DbgpProxyService getProxyService(URI uri) {
		String host = getHost(uri);
		if (host == null) {
			return null;
		}
		// Read without the lock that guards writes to the map.
		return this.proxies.get(host);
	}

	/**
	 * Stops the proxy serving for the given host.
	 * @param hostname host or ip
	 * @param port the proxy port
	 */
	public void stopProxy(String hostname, int port) {
		String host = hostname + ":" + port;
		boolean known;
		synchronized(this.proxies) {
			known = this.proxies.containsKey(host);
		}
		if (!known) {
			host = getHost(hostname, port);
		}
		if (host == null) {
			return;
		}
		
		DbgpProxyService proxy = null;
		synchronized(this.proxies) {
			proxy = this.proxies.get(host);
			if (proxy != null) {
				// Removed under the lock, then closed outside it, so close never blocks other map
				// users.
				this.proxies.remove(host);
			}
		}
		if (proxy != null) {
			proxy.close();
		}
	}
	
	/**
	 * Stops all proxy services.
	 */
	public void stopAllProxies() {
		// Stops every service but keeps them in the map, so a later startProxy reuses the stopped
		// service object.
		for(DbgpProxyService p: this.proxies.values()) {
			p.stop();
		}
	}
	
	/**
	 * Stops all proxy services and stops the "discover" job.
	 */
	public void stop() {
		this.stopAllProxies();
		if (this.discoverJob == null) {
			return;
		}
		this.discoverJob.cancel();
		this.discoverJob = null;
	}
	
	/**
	 * Starts proxies of opened project connection configuration.
	 */
	public void discover() {
		// start a discovering job to find out the debugs proxies for the
		// available server.
		if (this.discoverJob == null) {
			this.discoverJob = new DbgpProxyDiscoveringJob();
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// The job is also the listener, so projects opened later are checked right away.
			workspace.addResourceChangeListener((IResourceChangeListener) discoverJob);
			discoverJob.setSystem(true); // be sure the Progress view doesn't show this job
			discoverJob.schedule();
		}
	}
	
	
	//----------------------------------------------------------------
	// Various configuration and common debugging support
	//----------------------------------------------------------------
	/** Console name used for debug purpose*/
	private static final String CONSOLE_NAME = "X3 Dbgp console";
	
	/**
	 * Opens a console view and returns its IOConsole.
	 * 
	 * @param name Name for the console.
	 * @return An IOConsole
	 */
	private MessageConsole getConsole(String name) {
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager cman = plugin.getConsoleManager();
		IConsole[] existing = cman.getConsoles();
		// Reuses a console with the same name so repeated logs go to one view instead of a new
		// console each time.
		for (int i = 0; i < existing.length; i++) 
			if (name.equals((existing[i]).getName()))
				return (MessageConsole) existing[i];
		// No console found, so create a new one.
		MessageConsole myConsole = new MessageConsole(name, null);
		cman.addConsoles(new IConsole[] { myConsole });
		return myConsole;
	}
	
	/**
	 * Logs into the {@link #CONSOLE_NAME} console. <br>
	 * It is dedicated for debugging X3 proxy service.
	 * @param s message to log in the console.
	 */
	public void log(String s) {
        MessageConsole myConsole = getConsole(CONSOLE_NAME);
        MessageConsoleStream out = myConsole.newMessageStream();
        out.println("("+Thread.currentThread().getId()+") ["+Thread.currentThread().getName()+"]: "+s);
	}
}
