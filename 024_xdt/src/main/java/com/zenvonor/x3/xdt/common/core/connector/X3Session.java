/*
 * Wraps one connector to an X3 server and exposes it as an IX3Session. Most methods forward to the
 * connector, many as named remote calls through syncCall, with an X3Invoke helper that turns the
 * reply into typed results. Opening first connects, then runs post-open setup: load environment
 * info, run the update manager (reconnecting when it asks), handshake, initEnv and proxy
 * registration; each failure becomes an error status. Locale, OS login and per-program versions,
 * hashes and locations are cached in fields or in the X3EnvironmentInfo, which reconnect
 * refreshes. A local list of locked files is guarded by synchronizing on the list itself.
 */
package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtFileInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtGlobalVarsInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMaskFieldInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtProcessInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtSessionInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtTableFieldInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtTableIndexInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtViewFieldInfo;
import com.zenvonor.x3.xdt.common.core.connector.command.IX3CommandCallback;
import com.zenvonor.x3.xdt.common.core.connector.command.X3CommandBase;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3CompileResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3EvalResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3InvokeNoWork;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3InvokeWorkArray;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3InvokeWorkList;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3InvokeWorkTypedResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3LockResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3PendingRunResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3Result;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of an X3 server-connected session.
 */
public class X3Session implements IX3Session {

	/**
	 * Shared placeholder session objects, each a separate X3FakeSession instance, so the two can
	 * be told apart by reference.
	 */
	protected static final IX3Session DISCONNECTED = new X3FakeSession();
	protected static final IX3Session PENDING_CONNECT = new X3FakeSession();
	/**
	 * Local copy of the server's locked-file list, filled by updateLockedFilesList and trimmed by
	 * unlockFile; every access synchronizes on this list object.
	 */
	private final List<XdtFileInfo> lockedFilesList = new ArrayList<XdtFileInfo>();
	/**
	 * The single connector that every remote call, file transfer and status query of this session
	 * goes through; it is created once in the constructor and never replaced, so reconnects reuse
	 * it.
	 */
	private final IXdtConnector connector;
	/**
	 * One formatter shared by all instances; the pattern writes a literal 'Z', which is only
	 * correct because the static block below fixes the zone to UTC.
	 */
	private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	
	static {
		timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Formats the current instant as an ISO-8601 style UTC string, with seconds precision and a
	 * trailing Z.
	 */
	protected static final String getTimestamp() {
		Date now = new Date();
		return timestampFormat.format(now);
	}
	/**
	 * An adapter that runs a {@link Callable} and reports its result to an {@link X3Callback}.
	 */
	private static class AsyncCommand<T> implements Callable<T> {

		/**
		 * Receives the work's result, or an error notice if the work throws; may be null, in which
		 * case a successful result is just returned.
		 */
		private final X3Callback<T> callback;
		private final Callable<T> work;

		public AsyncCommand(Callable<T> work, X3Callback<T> callback) {
			this.work = work;
			this.callback = callback;
		}

		/**
		 * Runs the wrapped work and pushes its value to the callback as well as returning it. With
		 * no work it returns null without touching the callback; when the work throws, the
		 * callback gets error("") and null is returned instead of the exception.
		 */
		public T call() throws Exception {
			if (this.work == null) {
				return null;
			}
			T result = null;
			try {
				result = this.work.call();
				if (this.callback != null) {
					this.callback.returnResult(result);
				}
			} catch (Exception e) {
				this.callback.error("");
			}
			return result;
		}
	}

	/**
	 * The cast is unchecked because connector.submit returns an untyped Future.
	 */
	@SuppressWarnings("unchecked")
	private <T> T trySyncGet(Callable<T> callable) {
		try {
			
			// Blocking here would hold up a thread named "Main" (matched ignoring case), so it
			// only prints a warning naming the callable's class; the call still proceeds.
			if(Thread.currentThread().getName().equalsIgnoreCase("Main")){
				System.out.println("Warning!!! syncGet in Main thread: class=" + callable.getClass().getName());
			}
		
			return (T) this.connector.submit(callable).get();
		} catch (InterruptedException e) {
			e.printStackTrace();	
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Creates a new instance.
	 * 
	 * @param config  the connection configuration.
	 */
	private X3Session(X3ConnectionConfig config) {
		// Private: instances come only from internalCreate. The connector is built from the
		// configuration by the session manager's connector manager, so session and connector share
		// that config from here on.
		this.connector = X3SessionManager.getDefault().getConnectorManager().createConnector(config);
	}

	// -------------------------------------------------------------------------------------------
	// LIFECYCLE
	// -------------------------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#open(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus open(IProgressMonitor monitor) {
		IStatus status = internalOpen(monitor);
		if (status.isOK()) {
			status = postOpen(monitor);
		}
		return status;
	}

	/**
	 * Performs a simple connection, without processing other setups.
	 * 
	 * @param monitor an execution monitor
	 * @return the connection status
	 * @see IX3Session#open(IProgressMonitor)
	 */
	private IStatus internalOpen(IProgressMonitor monitor) {
		try {
			// The monitor is handed straight to the connector, which may report progress on it.
			boolean connected = this.connector.connect(monitor);
			return connected ? StatusInfo.OK_STATUS : new StatusInfo(IStatus.ERROR, "Connection error: " + this.connector.getStatusMessage());
		} catch (Exception e) {
			return new StatusInfo(IStatus.ERROR, e.getMessage());
		}
	}

	/**
	 * Performs the post-open processing.
	 * 
	 * @param monitor an execution monitor
	 * @return a status
	 * @see IX3Session#open(IProgressMonitor)
	 */
	private IStatus postOpen(IProgressMonitor monitor) {
		if (!isConnected()) {
			return new StatusInfo(IStatus.ERROR, "Not connected");
		}
		X3UpdateManager updateManager = null;
		try {
			processEnvInfo();
			String folderRef = getRefFolder();
			updateManager = new X3UpdateManager(this, folderRef);
			IStatus status = StatusInfo.OK_STATUS;
			// A true return from preCleanup means the server side changed enough that the
			// connection must be reset before updating.
			if (updateManager.preCleanup()) {
				logInfo("Resetting connection after cleanup...");
				status = reconnect(monitor);
				if (!status.isOK()) {
					return status;
				}
			}
			updateManager.update(monitor);
			if (updateManager.requireReconnection()) {
				logInfo("Resetting connection after update...");
				status = reconnect(monitor);
				if (!status.isOK()) {
					return status;
				}
			}

			// handCheck, initEnv and registerProxy all report success as null or an empty string;
			// any other text is the error message.
			String ret = handCheck();
			if (ret != null && !ret.isEmpty()) {
				return new StatusInfo(IStatus.ERROR, "Checking failed: " + ret);
			}
			// Logs the installed version of the main server program, which also caches it in
			// envInfo through getProgramVersion.
			String mainName = X3SessionManager.getQualifiedSourceName("AXDTMAIN");
			logInfo("'" + mainName + "' version is " + getProgramVersion(mainName));

			ret = initEnv();
			if (ret != null && !ret.isEmpty()) {
				return new StatusInfo(IStatus.ERROR, "Initialization failed: " + ret);
			}

			ret = registerProxy();
			if (ret != null && !ret.isEmpty()) {
				return new StatusInfo(IStatus.ERROR, "Failed to register proxy: " + ret);
			}

			return StatusInfo.OK_STATUS;
		} finally {
			if (updateManager != null) {
				updateManager.cleanup(monitor);
			}
		}
	}

	/**
	 * Disconnects while keeping the connector handler (keepContext true), then reconnects. The
	 * status of internalOpen is ignored; success is judged only by isConnected afterwards.
	 * Environment info is reloaded because the server state may have changed since the first load.
	 */
	private IStatus reconnect(IProgressMonitor monitor) {
		disconnect(true, monitor);
		this.internalOpen(monitor);
		if (!isConnected()) {
			logInfo("Failed to reconnect!");
			return new StatusInfo(IStatus.ERROR, "Failed to reconnect!");
		}	
		processEnvInfo();
		return StatusInfo.OK_STATUS;
	}

	/**
	 * Both timeout methods just return the connector's integer result; permanent is passed through
	 * unchanged.
	 */
	public int relaxCallTimeout(boolean permanent) {
		return this.connector.relaxCallTimeout(permanent);
	}

	public int tightenCallTimeout() {
		return this.connector.tightenCallTimeout();
	}

	/**
	 * All four log helpers prefix the message with the connection's display string in square
	 * brackets, so entries from several sessions can be told apart.
	 */
	public void logInfo(String msg) {
		X3CommonCore.logInfo("[" + getConnectionConfig().getDisplayString() + "] " + msg);
	}

	public void logWarning(String msg) {
		X3CommonCore.logWarning("[" + getConnectionConfig().getDisplayString() + "] " + msg);
	}

	public void logError(String msg) {
		X3CommonCore.logError("[" + getConnectionConfig().getDisplayString() + "] " + msg);
	}

	public void logException(String msg, Throwable e) {
		X3CommonCore.logException("[" + getConnectionConfig().getDisplayString() + "] " + msg, e);
	}

	/**
	 * @return null on success or a string describing the error
	 */
	private String registerProxy() {
		// With no proxy address configured, nothing is registered.
		com.zenvonor.x3.xdt.common.core.util.URI proxy = getDebugProxyAddress();
		if (proxy != null) {
			int port = proxy.port();
			String proxyHost = proxy.scheme() + "://" + proxy.host();
			if (proxyHost != null && !proxyHost.isEmpty()) {
				String workspaceId = X3CommonCore.getDefault().getClientId();
				// The scheme picks the type: "dbgp" (any case) sends PXS, any other scheme sends
				// PXH.
				String proxyType = "dbgp".equalsIgnoreCase(proxy.scheme()) ? "PXS" : "PXH";
				String dbgMachine = proxyHost + ":" + port + "/" + workspaceId;
				X3PendingRunResult result = addPendingRun("", workspaceId, X3CommonCore.WORKSPACE_SESSION_ID, 
						proxyType, "", port, dbgMachine);
				if (!result.success()) {
					logError("Failed to register proxy event");
				}
			}
		}
		return null;
	}
	
	/**
	 * Asks the server, in a single call, for environment data on five of its own programs and
	 * replaces the cached envInfo with a fresh X3EnvironmentInfo built from the JSON. An empty
	 * JSON object comes back when the call yields nothing or bad JSON.
	 */
	private void processEnvInfo() {
	
		JSONObject info = getEnvInfo(new String[] {
				X3SessionManager.getQualifiedSourceName("AXDTMAIN"), 
				X3SessionManager.getQualifiedSourceName("AXDTCOR_"), 
				X3SessionManager.getQualifiedSourceName("AXDTMDL_"), 
				X3SessionManager.getQualifiedSourceName("AXDTDBG"), 
				X3SessionManager.getQualifiedSourceName("WMAXDDBG")
			});
		this.envInfo = new X3EnvironmentInfo(info);
	}

	/**
	 * Only builds the session; the caller must still call open before the session is connected.
	 */
	protected static IX3Session create(X3ConnectionConfig config, IProgressMonitor monitor) {
		return internalCreate(config, monitor);
	}

	/**
	 * Probes a configuration with a throwaway session: it runs the full open, including post-open
	 * setup and updates, records whether it connected and the connector's status message, then
	 * disconnects if connected. The session is never handed out.
	 */
	protected static X3ConnectionStatus getConnectionStatus(X3ConnectionConfig config) {
		IProgressMonitor monitor = new NullProgressMonitor();
		X3ConnectionStatus status = new X3ConnectionStatus();
		X3Session x3Session = internalCreate(config, monitor);
		x3Session.open(monitor);
		boolean isConnected = x3Session.isConnected();
		status.setConnected(isConnected);
		status.setMessage( x3Session.getStatusMessage());
		if (isConnected) {
			x3Session.disconnect(false, monitor);
		}
		return status;	
	}
	
	/**
	 * Same probe as getConnectionStatus, but only the connected flag is returned.
	 */
	protected static boolean isConnectionValid(X3ConnectionConfig config){
		IProgressMonitor monitor = new NullProgressMonitor();
		X3Session x3Session = internalCreate(config, monitor);
		x3Session.open(monitor);
		// The status message is read but its value is not used.
		x3Session.getStatusMessage();
		boolean isConnected = x3Session.isConnected();
		if (isConnected) {
			x3Session.disconnect(false, monitor);
		}
		return isConnected;
	}
	
	/**
	 * The monitor argument is accepted but not used in building the session.
	 */
	private static X3Session internalCreate(X3ConnectionConfig config, IProgressMonitor monitor) {
		return new X3Session(config);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#isConnected()
	 */
	public boolean isConnected() {
		return this.connector.isConnected();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#disconnect()
	 */
	public void disconnect() {
		disconnect(false, new NullProgressMonitor());
	}

	/**
	 * Disconnects from the X3 server.
	 * 
	 * @param keepContext		<code>true</code> to keep the connection handles.
	 * @param monitor			an execution monitor.
	 */
	private void disconnect(boolean keepContext, IProgressMonitor monitor) {
		this.connector.disconnect(keepContext, monitor);
		if (!keepContext) {
			setConnectorHandler(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#submit(com.zenvonor.x3.xdt.common.core.connector.command.X3CommandBase, com.zenvonor.x3.xdt.common.core.connector.command.IX3CommandCallback)
	 */
	public Future<?> submit(final X3CommandBase command, final IX3CommandCallback commandCallback) {
		command.setConnector(this.connector);
		return this.connector.submit(command, commandCallback);
	}
	
	public Future<?> submit(Callable<?> callable) {
		return this.connector.submit(callable);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getHostAddress()
	 */
	public InetAddress getHostAddress() {
		return this.connector.getHostAddress();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getLocalHostAddress()
	 */
	public InetAddress getLocalHostAddress() {
		return this.connector.getLocalHostAddress();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getTableInfo(java.lang.String)
	 */
	public XdtObjectInfo[] getTableInfo(String tableCode) {
		return this.connector.syncCall(IXdtConnector.GETTABLEINFO_FUNC, new Object[]{tableCode},
				new X3InvokeWorkArray<XdtObjectInfo>(XdtObjectInfo.class));
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getViewInfo(java.lang.String)
	 */
	public XdtObjectInfo[] getViewInfo(String viewCode) {
		return this.connector.syncCall(IXdtConnector.GETVIEWINFO_FUNC, new Object[]{viewCode},
				new X3InvokeWorkArray<XdtObjectInfo>(XdtObjectInfo.class));
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getMaskInfo(java.lang.String)
	 */
	public XdtObjectInfo[] getMaskInfo(String maskCode) {
		return this.connector.syncCall(IXdtConnector.GETMASKINFO_FUNC, new Object[]{maskCode},
				new X3InvokeWorkArray<XdtObjectInfo>(XdtObjectInfo.class));
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getMethodInfo(java.lang.String, java.lang.String)
	 */
	public XdtMethodInfo[] getMethodInfo(String program, String method) {
		return this.connector.syncCall(IXdtConnector.GETMETHODINFO_FUNC, 
				new Object[]{program, method},
				new X3InvokeWorkArray<XdtMethodInfo>(XdtMethodInfo.class));
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#setMethodInfo(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public X3Result setMethodInfo(String program, String method, String values, String text) {
		// The four arguments go to the server in this order; the reply is converted to an
		// X3Result.
		return this.connector.syncCall(IXdtConnector.SET_METHOD_INFO_FUNC, 
				new Object[]{program, method, values, text},
				new X3InvokeWorkTypedResult<X3Result>(X3Result.class));
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getTableFields(java.lang.String)
	 */
	public XdtTableFieldInfo[] getTableFields(String tableCode) {
		XdtTableFieldInfo[] result = this.connector.syncCall(IXdtConnector.GETTABLEFIELDS_FUNC, new Object[]{tableCode},
				new X3InvokeWorkArray<XdtTableFieldInfo>(XdtTableFieldInfo.class));
		return result == null ? XdtObjectInfo.getEmptyArray(XdtTableFieldInfo.class) : result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getViewFields(java.lang.String)
	 */
	public XdtViewFieldInfo[] getViewFields(String viewCode) {
		XdtViewFieldInfo[] result = this.connector.syncCall(IXdtConnector.GETVIEWFIELDS_FUNC, new Object[]{viewCode},
				new X3InvokeWorkArray<XdtViewFieldInfo>(XdtViewFieldInfo.class));
		return result == null ? XdtObjectInfo.getEmptyArray(XdtViewFieldInfo.class) : result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getTableIndex(java.lang.String)
	 */
	public XdtTableIndexInfo[] getTableIndex(String tableCode) {
		XdtTableIndexInfo[] result = this.connector.syncCall(IXdtConnector.GETTABLEINDEX_FUNC, new Object[]{tableCode},
				new X3InvokeWorkArray<XdtTableIndexInfo>(XdtTableIndexInfo.class));
		return result == null ? XdtObjectInfo.getEmptyArray(XdtTableIndexInfo.class) : result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getViewIndex(java.lang.String)
	 */
	public XdtTableIndexInfo[] getViewIndex(String viewCode) {
		XdtTableIndexInfo[] result = this.connector.syncCall(IXdtConnector.GETVIEWINDEX_FUNC, new Object[]{viewCode},
				new X3InvokeWorkArray<XdtTableIndexInfo>(XdtTableIndexInfo.class));
		return result == null ? XdtObjectInfo.getEmptyArray(XdtTableIndexInfo.class) : result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getMaskFields(java.lang.String)
	 */
	public XdtMaskFieldInfo[] getMaskFields(String maskCode) {
		XdtMaskFieldInfo[] result = this.connector.syncCall(IXdtConnector.GETMASKFIELDS_FUNC, new Object[]{maskCode},
				new X3InvokeWorkArray<XdtMaskFieldInfo>(XdtMaskFieldInfo.class));
		return result == null ? XdtObjectInfo.getEmptyArray(XdtMaskFieldInfo.class) : result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getGlobalVarInfo(java.lang.String)
	 */
	public XdtGlobalVarsInfo getGlobalVarInfo(String code) {
		XdtGlobalVarsInfo result[] = this.connector.syncCall(IXdtConnector.GETGLOBALVARINFO_FUNC, new Object[]{code},
				new X3InvokeWorkArray<XdtGlobalVarsInfo>(XdtGlobalVarsInfo.class));
		return result == null || result.length == 0 ? null : result[0];
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getModules()
	 */
	public XdtObjectInfo[] getModules() {
		// No arguments are sent; null is passed in place of the argument array.
		XdtObjectInfo[] result = this.connector.syncCall(IXdtConnector.GETMODULES_FUNC, null, 
				new X3InvokeWorkArray<XdtObjectInfo>(XdtObjectInfo.class));
		return result == null ? XdtObjectInfo.getEmptyArray(XdtObjectInfo.class) : result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getHelpPath()
	 */
	public String getHelpPath() {
		String result = this.connector.syncCall(IXdtConnector.GET_HELP_PATH_FUNC, null, null);
		return result == null ? "" : result.trim();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getSolutionName()
	 */
	public String getSolutionName() {
		return this.connector.syncCall(IXdtConnector.GET_SOLUTION_NAME_FUNC, null, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getEngineVersion()
	 */
	public String getEngineVersion() {
		return this.connector.getEngineVersion();
	}

	/**
	 * Cached environnement info subsystem.
	 */
	private X3EnvironmentInfo envInfo = new X3EnvironmentInfo();

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getEnvInfo()
	 */
	public X3EnvironmentInfo getEnvInfo() {
		return this.envInfo;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getLanguages()
	 */
	public List<X3Language> getLanguages() {
		try {
			return this.connector.getLanguages(new NullProgressMonitor());
		} catch (Exception e) {
			X3CommonCore.logException("Failed to get language list", e);
			return new ArrayList<X3Language>();
		}
	}

	/**
	 * Locale value.
	 */
	private String locale;

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getLocale()
	 */
	public String getLocale() {
		if (this.locale != null) {
			return this.locale;
		}
		String lang = getConnectionConfig().getLanguage();
		lang = lang == null ? "ENG" : lang;
		List<X3Language> list = getLanguages();
		Iterator<X3Language> iter = list.iterator();
		while (iter.hasNext()) {
			X3Language l = iter.next();
			if (lang.equalsIgnoreCase(l.getCode())) {
				this.locale = l.getLocale();
				break;
			}
		}
		if (this.locale == null) {
			this.locale = "en-US";
		}
		return this.locale;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getRefFolder()
	 */
	public String getRefFolder() {
		String refFolder = getEnvInfo().getSolution().folderRef;
		if (refFolder == null || refFolder.isEmpty()) {
			X3EvalResult res = eval("GDOSX3");
			if (res.success()) {
				refFolder = res.getMessage();
			}
			else {
				// fallback: push a temporary program returning GDOSX3, call it, then remove it
				String sourceCode = "Funprog GET_REF_FOLDER : End GDOSX3\n";
				// The last seven digits of the current millisecond clock make the temporary name;
				// a clock value ending in 4567890 gives WMAXD4567890.
				String stamp = String.valueOf(System.currentTimeMillis());
				stamp = stamp.substring(stamp.length() - 7, stamp.length());
				String filename = "WMAXD" + stamp;
				String folder = getFolder();
				updateSource(folder, filename, sourceCode);
				// The new program may not be callable at once, so the call is tried up to six
				// times with a 300 ms pause after each empty answer, about 1.8 s at most. If every
				// try fails, refFolder stays null or empty.
				int loop = 6;
				while (loop-- > 0) {
					refFolder = this.connector.syncCall(new XdtRemoteMethod(filename + ".GET_REF_FOLDER"), null, null);
					if (refFolder != null && !refFolder.isEmpty()) {
						break;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Both files are removed whether or not the call succeeded.
				deleteFile(folder, "TRT/" + filename + ".src");
				deleteFile(folder, "TRT/" + filename + ".adx");
			}
		}
		return refFolder;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getFolder()
	 */
	public String getFolder() {
		String folder = getEnvInfo().getSystem().getFolder(0);
		if (folder == null || folder.isEmpty()) {
			X3EvalResult res = eval("nomap");
			if (res.success()) {
				folder = res.getMessage();
			}
		}
		return folder == null || folder.isEmpty() ? this.connector.getFolder() : folder;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getFolderInfo()
	 */
	public String getFolderInfo() {
		// getFolder can itself make remote calls, so the whole lookup runs as one task on the
		// connector and is awaited; a failure yields null through trySyncGet.
		Callable<String> work = new Callable<String>() {
			@Override
			public String call() {
				String folder = getFolder();
				return X3Session.this.connector.getFolderInfo(folder);
			}
		};
		return this.trySyncGet(work);
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getConnectionConfig()
	 */
	public X3ConnectionConfig getConnectionConfig() {
		return this.connector.getConnectionConfig();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getOption(java.lang.String)
	 */
	public String getOption(String key) {
		return this.connector.getConnectionConfig().getOption(key);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#setOption(java.lang.String, java.lang.String)
	 */
	public void setOption(String key, String value) {
		this.connector.getConnectionConfig().setOption(key, value);
	}

	@SuppressWarnings("javadoc")
	public JSONObject getEnvInfo(String[] programs) {
		StringBuilder sb = new StringBuilder();
		for (String s : programs) {
			sb.append(";").append(s);
		}
		String programsString = sb.deleteCharAt(0).toString();
		String info = this.connector.syncCall(IXdtConnector.GET_ENV_INFO_FUNC, new Object[]{programsString}, null);
		try {
			return info == null ? new JSONObject() : new JSONObject(info);
		} catch (JSONException e) {
			logException("Failed to get server environnement information!", e);
			return new JSONObject();
		}
	}

	/**
	 * Real system login.
	 */
	private String actualOsLogin;

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getActualSystemLogin()
	 */
	public String getActualSystemLogin() {
		// A null answer leaves the field null, so the server is asked again on the next call.
		if (this.actualOsLogin == null) {
			this.actualOsLogin = this.connector.syncCall(IXdtConnector.GET_OSLOGIN_FUNC, null, null);
		}
		return this.actualOsLogin;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getPidSystemLogin(int)
	 */
	public String getPidSystemLogin(int pid) {
		return this.connector.syncCall(IXdtConnector.GET_PID_OSLOGIN_FUNC, new Object[]{pid}, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#handCheck()
	 */
	public String handCheck() {
		// An unreleased build version such as 1.2.0.qualifier is sent as 1.2.0.rev999.
		String ver = X3CommonCore.getDefault().getBundleVersionString().replace("qualifier", "rev999");
		String options = "uuid=" + X3CommonCore.getDefault().getClientId()
				+ "\n" + "jvm=" + System.getProperty("java.version")
				+ "\n" + "core=" + X3SessionManager.getQualifiedSourceName("AXDTCOR_");
		return this.connector.syncCall(IXdtConnector.HANDCHECK_FUNC, new Object[]{ver, options}, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#initEnv()
	 */
	public String initEnv() {
		return this.connector.initEnv();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getAxdtmainVersion()
	 */
	public String getAxdtmainVersion() {
		return this.connector.syncCall(IXdtConnector.GETVERSION_FUNC, null, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getProgramVersion(java.lang.String)
	 */
	public String getProgramVersion(String fileName) {
		String version = this.envInfo.getProgramVersion(fileName);
		if (version == null) {
			XdtRemoteMethod method = new XdtRemoteMethod(fileName + ".GETVERSION");
			version = this.connector.syncCall(method, null, null);
			this.envInfo.setProgramVersion(fileName, version);
		}
		return version;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getProgramHash(java.lang.String)
	 */
	public String getProgramHash(String fileName) {
		String checksum = this.envInfo.getProgramHash(fileName);
		if (checksum == null) {
			XdtRemoteMethod method = new XdtRemoteMethod(fileName + ".GETHASH");
			checksum = this.connector.syncCall(method, null, null);
			this.envInfo.setProgramHash(fileName, checksum);
		}
		return checksum;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getProgramGeneratedVersion(java.lang.String)
	 */
	public String getProgramGeneratedVersion(String fileName) {
		String version = this.envInfo.getProgramRuntimeVersion(fileName);
		if (version == null) {
			XdtRemoteMethod method = new XdtRemoteMethod(fileName + ".GETUPDATERUNTIME");
			version = this.connector.syncCall(method, null, null);
			this.envInfo.setProgramRuntimeVersion(fileName, version);
		}
		return version;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getPluginVersion(java.lang.String)
	 */
	public String getPluginVersion(String fileName) {
		String version = this.envInfo.getPluginVersion(fileName);
		if (version == null) {
			XdtRemoteMethod method = new XdtRemoteMethod(fileName + ".GETPLUGINVERSION");
			version = this.connector.syncCall(method, null, null);
			this.envInfo.setPluginVersion(fileName, version);
		}
		return version;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getProgramLocation(java.lang.String)
	 */	
	public String getProgramLocation(String fileName) {
		String location = this.envInfo.getProgramLocation(fileName);
		if (location == null) {
			XdtRemoteMethod method = new XdtRemoteMethod(fileName + ".GETLOCATION");
			location = this.connector.syncCall(method, null, null);
			this.envInfo.setProgramLocation(fileName, location);
		}
		return location;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#flushServerProcessContext()
	 */
	public void flushServerProcessContext() {
		// Sends the fixed argument 0 with the flush request; no result is read.
		this.connector.syncCall(IXdtConnector.FLUSHCONTEXT_PROC, new Object[]{0}, null);
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#deleteFile(java.lang.String, java.lang.String, java.lang.String, boolean, com.zenvonor.x3.xdt.common.core.X3FileType)
	 */
	public void deleteFile(String name, String folder, String condition, boolean deleteAdx, X3FileType fileType) {
		this.connector.syncCall(IXdtConnector.DELETEFILE_PROC, 
				new Object[]{name, folder, deleteAdx, condition, fileType.getExtension(), fileType.getDirectory()}, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getLockedFiles()
	 */
	public List<XdtFileInfo> getLockedFiles() {
		List <XdtFileInfo> result = this.connector.syncCall(IXdtConnector.GET_LOCKED_FILES_FUNC, null, 
				new X3InvokeWorkList<XdtFileInfo>(XdtFileInfo.class));
		if(result == null){
			return Collections.emptyList();
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getFileStamp(java.lang.String)
	 */
	public String getFileStamp(String filePath) {
		return this.connector.getFileStamp(filePath);
	}

	public int getFileSize(String filePath) {
		return this.connector.getFileSize(filePath);
	}

	public String getFileContent(final String folder, final X3FileType fileType, final String fileName) {
		Callable<String> work = new Callable<String>() {
			@Override
			public String call() {
				return X3Session.this.connector.getFileContents(folder, fileType.getDirectory(), fileName, fileType.getExtension());
			}
		};
		return this.trySyncGet(work);
	}

	/**
	 * Uploads the contents as a connector task and waits for it. A reply of exactly "1" means
	 * success. Any other reply is split on the form-feed character, and its second part becomes
	 * the error text: "0\fLocked" gives "Locked", and a reply with no second part gives "unknown".
	 */
	public IStatus putFile(final String folder, final X3FileType fileType, final String fileName, final String contents) {
		Callable<IStatus> work = new Callable<IStatus>() {
			@Override
			public IStatus call() {
				String res = X3Session.this.connector.putFileContents(folder, fileType.getDirectory(), 
						fileName, fileType.getExtension(), contents);
				if ("1".equals(res)) {
					return StatusInfo.OK_STATUS;
				}
				String[] messageParts = res.split("\f");
				return new StatusInfo(IStatus.ERROR, messageParts.length > 1 ? messageParts[1] : "unknown");
			}
		};
		return this.trySyncGet(work);
	}

	public String putFile(String filePath, String content) {
		return this.connector.putFile(filePath, content);
	}

	public void deleteFile(String filePath) {
		this.connector.deleteFile(filePath);
	}

	public void deleteFile(String folder, String filePath) {
		this.connector.deleteFile(folder, filePath);
	}

	public String getUpdateLockerFileContent() {
		return this.connector.getUpdateLockerFileContent();
	}

	public String putUpdateLockerFileContent(String content) {
		return this.connector.putUpdateLockerFileContent(content);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#lockFile(java.lang.String, com.zenvonor.x3.xdt.common.core.X3FileType, java.lang.String)
	 */
	public X3LockResult lockFile(String folder, X3FileType fileType, String name) {
		return this.connector.syncCall(IXdtConnector.LOCKFILE_FUNC, 
				new Object[]{folder, fileType.getDirectory(), name, fileType.getExtension()}, 
				new X3InvokeWorkTypedResult<X3LockResult>(X3LockResult.class));
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#unlockFile(java.lang.String, com.zenvonor.x3.xdt.common.core.X3FileType, java.lang.String)
	 */
	public void unlockFile(final String folder, final X3FileType fileType, final String name) {
		this.connector.syncCall(IXdtConnector.UNLOCKFILE_PROC, new Object[]{folder, fileType.getDirectory(), name, fileType.getExtension()}, 
				new X3InvokeNoWork<Object>() {
					@Override
					public void beforeCall() {
						X3Session.this.removeFromLockedFilesList(name + "." + fileType.getExtension());
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#compileFile(java.lang.String, java.lang.String)
	 */
	public X3CompileResult compileFile(String name, String folder) {
		return this.connector.syncCall(IXdtConnector.COMPILE_FUNC, new Object[]{name, folder}, 
				new X3InvokeWorkTypedResult<X3CompileResult>(X3CompileResult.class));
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#addPendingRun(java.lang.String, java.lang.String, java.lang.String)
	 */
	public X3PendingRunResult addPendingRun(String name, String workspace, String alias) {
		return this.connector.syncCall(IXdtConnector.ADD_PENDING_RUN_FUNC, new Object[]{name, workspace, alias, null, null}, 
				new X3InvokeWorkTypedResult<X3PendingRunResult>(X3PendingRunResult.class));
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#addPendingRun(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, java.lang.String)
	 */
	public X3PendingRunResult addPendingRun(String name, String workspace, String alias, String runType, String uid, int dbgPort, String dbgMachine) {
		return this.connector.syncCall(IXdtConnector.ADD_PENDING_ACTION_FUNC, new Object[]{name, workspace, alias, runType, uid, dbgPort, dbgMachine, "", ""}, 
				new X3InvokeWorkTypedResult<X3PendingRunResult>(X3PendingRunResult.class));
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getLocalMenu(int, int, int)
	 */
	public String getLocalMenu(int chapter, int number, int file) {
		return this.connector.syncCall(IXdtConnector.GETLOCALMENU_FUNC, new Object[]{chapter, number, file}, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getFiles(java.lang.String, java.lang.String, java.lang.String, int, java.lang.String, java.lang.String)
	 */
	public String[] getFiles(String folder, String startingName, String filter, int maxFiles,  
			String extension, String directory) {
		return this.connector.syncCall(IXdtConnector.GETFILES_FUNC, 
				new Object[]{folder, startingName, filter, maxFiles, extension, directory}, new X3InvokeWork<String[]>() {
					@Override
					public String[] proceed(XdtRemoteCallResult result) {
						return result.getReturnValue().split("\b");
					}
					@Override
					public String[] failedResult(XdtRemoteCallResult res) {
						return new String[0];
					}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getFiles(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String[] getFiles(String folder, String extension, String directory) {
		return this.connector.getFileList(folder, extension, directory);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getLockedFilesList()
	 */
	public XdtFileInfo[] getLockedFilesList() {
		// Returns a snapshot array, so later changes to the list do not affect what the caller
		// holds.
		synchronized (lockedFilesList) {
			return lockedFilesList.toArray(new XdtFileInfo[this.lockedFilesList.size()]);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#updateLockedFilesList()
	 */
	public void updateLockedFilesList() {
		// The remote fetch runs outside the lock. Only the swap of contents is synchronized, so
		// readers see either the old list or the new one in full.
		List <XdtFileInfo> filesList = getLockedFiles();
		synchronized (lockedFilesList) {
			this.lockedFilesList.clear();
			this.lockedFilesList.addAll(filesList);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#updateSource(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean updateSource(String x3Folder, String fileName, String content) {
		return this.connector.sadfsqUpdateSource(x3Folder, fileName, content);
	}

	public String sadfsqGetFileContent(String x3Folder, String fileDir, String fileName, String fileExt) {
		return this.connector.sadfsqGetFileContent(x3Folder, fileDir, fileName, fileExt);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#isFileOnServer(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean isFileOnServer(String x3Folder, String fileName, String fileExt,  String fileDir) {
		return this.connector.isFileOnServer(x3Folder, fileName, fileExt, fileDir);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#removeFromLockedFilesList(java.lang.String)
	 */
	public void removeFromLockedFilesList(String filename) {
		// Removes only the first entry whose code equals filename exactly (case-sensitive),
		// skipping null entries; later duplicates stay in the list. A missing name changes
		// nothing.
		synchronized (lockedFilesList) {
			int index = -1;
			int i = 0;
			for (XdtFileInfo file : lockedFilesList) {
				if (file != null && file.getCode().equals(filename)) {
					index = i;
					break;
				}
				++i;
			}
			if (index >= 0) {
				this.lockedFilesList.remove(index);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#setConnectorHandler(com.zenvonor.x3.xdt.common.core.connector.IXdtConnectorHandler)
	 */
	public void setConnectorHandler(IXdtConnectorHandler handler) {
		// disconnect(false, ...) calls this with null to drop the handler.
		this.connector.setHandler(handler);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getFileProperties(java.lang.String)
	 */
	public XdtProcessInfo[] getFileProperties(String name) {
		XdtProcessInfo[] result = this.connector.syncCall(IXdtConnector.GET_FILE_PROPERTIES_FUNC, new Object[]{name}, 
				new X3InvokeWorkArray<XdtProcessInfo>(XdtProcessInfo.class));
		return result == null ? XdtObjectInfo.getEmptyArray(XdtProcessInfo.class) : result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#setFileProperties(java.lang.String, java.lang.String, java.lang.String)
	 */
	public X3Result setFileProperties(String name, String values, String text) {
		return this.connector.syncCall(IXdtConnector.SET_FILE_PROPERTIES_FUNC, 
				new Object[]{name, values, text}, new X3InvokeWorkTypedResult<X3Result>(X3Result.class));
	}

	/*
	 * (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#getObjectLabel(java.lang.String, java.lang.String)
	 */
	public String getObjectLabel(String object, String key) {
		return this.connector.syncCall(IXdtConnector.GET_OBJECT_LABEL_FUNC, new Object[]{object, key}, null);
	}


	/* (non-Javadoc)
	 * @see com.zenvonor.x3.xdt.common.core.connector.IX3Session#evalueExpression(java.lang.String)
	 */
	@Override
	public X3EvalResult evalueExpression(String expression) {
		// Unlike eval, a null result is returned as is rather than replaced.
		return this.connector.syncCall(IXdtConnector.EVALUE_EXPRESSION_FUNC, new Object[]{expression}, 
				new X3InvokeWorkTypedResult<X3EvalResult>(X3EvalResult.class));
	}

	@Override
	public X3EvalResult eval(String expression) {
		// A null result is replaced with X3EvalResult.NULL, so callers such as getRefFolder and
		// getFolder can call success() on it directly.
		X3EvalResult res = this.connector.syncCall(IXdtConnector.EVAL_FUNC, new Object[]{expression}, 
				new X3InvokeWorkTypedResult<X3EvalResult>(X3EvalResult.class));
		return res == null ? X3EvalResult.NULL : res;
	}

	@Override
	public IStatus getStatus() {
		return this.connector.getStatus();
	}

	@Override
	public String getStatusMessage() {
		return this.connector.getStatusMessage();
	}

	/**
	 * Encoding failures inside the connector are printed and produce a null result instead of an
	 * exception.
	 */
	@Override
	public X3Result attachProcess(String host, int port, String processId) {
		try {
			return this.connector.attachProcess(host, port, processId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public URI getDebugProxyAddress() {
		return this.connector.getDebugProxyAddress();
	}
	
	@Override
	public XdtSessionInfo[] getSessionsList(String folder, String filter) {
		return this.connector.getSessionsList(folder, filter);
	}

	@Override
	public XdtSessionInfo[] getSessionsList(String filter) {
		return this.connector.getSessionsList(filter);
	}

	@Override
	public X3EvalResult getUserParameter(String param) {
		return this.connector.syncCall(IXdtConnector.GET_USER_PARAM_FUNC, new Object[]{param}, 
				new X3InvokeWorkTypedResult<X3EvalResult>(X3EvalResult.class));
	}

	@Override
	public X3Result setUserParameter(String param, String value) {
		return this.connector.syncCall(IXdtConnector.UPDATE_USER_PARAM_FUNC, new Object[]{param, value}, 
				new X3InvokeWorkTypedResult<X3Result>(X3Result.class));
	}

	@Override
	public boolean isParameter(String param) {
		X3EvalResult result = this.connector.syncCall(IXdtConnector.IS_PARAMETER_FUNC, new Object[]{param}, 
				new X3InvokeWorkTypedResult<X3EvalResult>(X3EvalResult.class));
		String value = result.getMessage();
		return "2".equals(value);
	}

	@Override
	public X3EvalResult getEclipseParameters() {
		// No arguments are sent; the reply is converted to an X3EvalResult without the NULL
		// substitution that eval applies.
		return this.connector.syncCall(IXdtConnector.GET_ECLIPSE_PARAMS_FUNC, null, 
				new X3InvokeWorkTypedResult<X3EvalResult>(X3EvalResult.class));
	}
}
