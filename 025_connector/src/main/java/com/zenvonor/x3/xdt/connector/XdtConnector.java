package com.zenvonor.x3.xdt.connector;

import com.ixvodex.tracecli.CTracerConsole;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.json.JSONArray;
import com.ixvodex.util.json.JSONException;
import com.ixvodex.util.json.JSONObject;
import com.ixvodex.util.reply.CReplyMessages;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexClient;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.client.adxwhat.CAdxwhatClient;
import com.ixvodex.x3.comm.client.adxwhat.CAdxwhatConfig;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IConnClient;
import com.zenvonor.x3.xdt.common.core.X3CommonMsg;
import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.IXdtConnectorHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.connector.X3EngineVersion;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteMethod;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.core.diagnostics.XdtLog;
import com.zenvonor.x3.xdt.common.core.metadata.X3Dataset;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Sage X3 remote server connector.
 * !contains ixvodex specific code
 */
public class XdtConnector extends XdtAbstractConnector {

	/**
	 * Directory, inside the connection folder, that holds the update locker file.
	 */
	private static final String UPDATE_LOCKER_DIR = "tmp";

	/**
	 * name of the file locker which contains current developer.
	 */
	private static final String UPDATE_LOCKER_NAME = "axdtupd";
	/**
	 * Extension of the update locker file; together with the two constants above it names the file
	 * read, written and deleted by the locker methods.
	 */
	private static final String UPDATE_LOCKER_EXTENSION = "lck";

	/** main connection mutex */
	private final Object mutex = new Object();
	// SADFSQ mutexes are dedicated (user,pass) specific
	/** secured SADFSQ connection mutex */
	private final Object securedSadfsqMutex = new Object();
	/** basic unsecured SADFSQ connection mutex */
	private final Object unsecuredSadfsqMutex = new Object();

	/**
	 * Floor for every reply timeout taken from preferences or configuration, in ms; smaller
	 * configured values are raised to it.
	 */
	private static final int TIMEOUT_MIN = 15000;

	/** minimum waiting delay before to give up SADFSQ connection */
	private static final int SADFSQ_CONNECTION_TIMEOUT_MIN = 5000;
	/** maximum waiting delay before to give up SADFSQ connection */
	private static final int SADFSQ_CONNECTION_TIMEOUT_MAX = 120000;

	/** minimum waiting delay before to give up ixvodex connection */
	private static final int CONNECTION_TIMEOUT_MIN = 60000;
	/** maximum waiting delay before to give up ixvodex connection */
	private static final int CONNECTION_TIMEOUT_MAX = 240000;
	/** connection duration over this tells the server is slow */
	private static final int CONNECTION_SLOW_THRESHOLD = TIMEOUT_MIN * 2 / 3;

	/**
	 * Console tracer when the plugin's console-trace flag is set, the shared null tracer
	 * otherwise; fixed for the connector's lifetime.
	 */
	private final ITracer tracer;

	/**
	 * Created on the first successful connection attempt and kept across retries; reset to null
	 * when connect() fails.
	 */
	private CIxvodexClient ixvodexClient = null;

	/**
	 * Authenticated SADFSQ client; only used when a user name is configured.
	 */
	private CSadfsqClient sadfsqClient = null;

	/**
	 * SADFSQ client opened without OS credentials; used for most file reads, stamps, sizes and
	 * compilations.
	 */
	private CSadfsqClient sadfsqUnsecureClient = null;

	/**
	 * Rebuilt on every connect() call from the current configuration, before the connection is
	 * attempted.
	 */
	private CIxvodexContext ixvodexContext;

	/**
	 * Last known engine version, either from the configuration or from the server; always updated
	 * by setEngineVersion().
	 */
	private X3EngineVersion cachedEngineVersion;

	/**
	 * Engine version confirmed by the server or by 'ixvodex -v'; stays null until then, and
	 * getEngineVersion() prefers it.
	 */
	private X3EngineVersion actualEngineVersion;

	/**
	 * Outcome of the last reply passed through storeResponse(); read by getStatus() and
	 * getStatusMessage().
	 */
	private IStatus status = Status.OK_STATUS;

	/**
	 * Read first from the "solution.version" option, then from the FOLDERS file; compared as a
	 * plain string in supportEclipseSession().
	 */
	private String solutionVersion;

	/**
	 * Cached ADXDIR value; stays null and is asked again on the next call when the request fails.
	 */
	private String adxDir;

	/**
	 * Cached volume paths; built once by getVolumes(), even when the lookup finds nothing.
	 */
	private List<String> volumes;

	/**
	 * Cached dataset map; only set after a full successful scan, so a failed or cancelled scan is
	 * retried on the next call.
	 */
	Map<String, X3Dataset> datasets;

	/**
	 * Cached language list; set even when it ends up empty, so later calls never ask the server
	 * again.
	 */
	private List<X3Language> languages;

	/**
	 * Folder name to server path cache; only successful lookups are stored, so a failed lookup is
	 * asked again.
	 */
	private final Map<String, String> folderPathMap = new Hashtable<String, String>();

	/**
	 * Temporary call timeout flag<br>
	 * 0 : no relaxed timeout (normal mode)<br>
	 * 1 : relaxed timeout for the next call<br>
	 * 2 : relaxed timeout permanent
	 */
	private int relaxTimeoutState = 0;

	/**
	 * Reply timeout restored after a relaxed call.
	 */
	private int savedTimeout;

	/** debug proxy address */
	private URI debugProxyAddress = null;

	/**
	 * Relax states for relaxTimeoutState; see its comment for their meaning.
	 */
	private static final int RELAX_NONE = 0;
	private static final int RELAX_NEXT = 1;
	private static final int RELAX_PERMANENT = 2;

	/**
	 * Shared by every connector, so all console traces go to the same tracer instance.
	 */
	private static final CTracerConsole consoleTracer = new CTracerConsole();

	/**
	 * create a new X3 ad-hoc {@link XdtConnector} for the specified connection
	 * configuration.
	 *
	 * @param config connection configuration
	 */
	protected XdtConnector(X3ConnectionConfig config) {
		// The base class sets config, which getGlobalTimeout() does not need but every other step
		// of this class relies on.
		super(config);

		// Core config
		savedTimeout = getGlobalTimeout();

		// Internal config
		tracer = (XdtConnectorPlugin.CONNECTION_TRACER_CONSOLE ? consoleTracer : CTracerNull.getInstance());
	}

	/** Returns the relevant mutex for the specified SADFSQ connection */
	private Object getSadfsqMutex(boolean secured) {
		// Each credential kind has its own lock, so opening the secured client never waits on the
		// unsecured one.
		return secured ? securedSadfsqMutex : unsecuredSadfsqMutex;
	}

	/** @return the current Sage X3 engine version */
	public String getEngineVersion() {
		// Empty string when no version is known; callers compare it as a string, so "" sorts
		// before any real version.
		return (actualEngineVersion != null ? actualEngineVersion.toString() :
				cachedEngineVersion != null ? cachedEngineVersion.toString() : "");
	}

	/**
	 * Set new engine version value
	 *
	 * @param version new version value
	 * @param actual  set it also as an actual value
	 */
	private void setEngineVersion(X3EngineVersion version, boolean actual) {
		// A non-actual version only refreshes the cached value and leaves any server-confirmed
		// version in place.
		if (actual) {
			actualEngineVersion = version;
		}
		cachedEngineVersion = version;
	}

	/** @return the adxdir content of the x3 dedicated host . */
	public String getAdxDir() {
		// Asks the ADXWHAT service over an unsecured connection with standard timeouts; no login
		// is needed for this lookup.
		if (adxDir == null) {
			CAdxwhatConfig whatconfig = new CAdxwhatConfig();
			whatconfig.setHost(config.getServerName());
			whatconfig.setPort(config.getPort());
			whatconfig.setStandardTimeOuts();
			whatconfig.setUnSecureConnexion();

			CAdxwhatClient whatClient = new CAdxwhatClient(whatconfig);

			CCommReply commReply = whatClient.askAdxWhat("ADXDIR");
			if (commReply.isOk()) {
				try {
					adxDir = commReply.getStrValue("UTF-8");
				} catch (CCommException e) {
					XdtLog.logException(XdtConnectorPlugin.getDefault(), "Failed to get adxdir value ", e);
				}
			} else {
				XdtLog.logException(XdtConnectorPlugin.getDefault(), "Failed to get adxdir value ", commReply.getThrowable());
			}
		}
		return adxDir;
	}

	/** disconnect to server */
	@Override
	public boolean disconnect(boolean keepContext, IProgressMonitor monitor) {
		// A kept context skips shutdown() but still closes the ixvodex and both SADFSQ connections.
		try {
			if (!keepContext) {
				shutdown();
			}
			disconnectIxvodex();
			return true;
		} catch (Exception e) {
			XdtLog.logException(XdtConnectorPlugin.getDefault(), "Cannot disconnect from server: ", e);
			return false;
		}
	}

	/** @return the InetAddress of the current x3 server. */
	public InetAddress getHostAddress() {
		// Null when no client exists or the server connection is down.
		return ixvodexClient != null && ixvodexClient.isServerConnected() ? ixvodexClient.getConnClient().getHostInetAddresss() : null;
	}

	/** @return the local InetAddress of the current x3 server connection. */
	public InetAddress getLocalHostAddress() {
		// Any failure while reading the socket address yields null rather than an exception.
		if (ixvodexClient != null && ixvodexClient.isServerConnected()) {
			try {
				return ixvodexClient.getConnClient().getSocket().getLocalAddress();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Every reply built here is passed through storeResponse() at once, so status reflects the
	 * new, empty reply.
	 */
	private CIxvodexReply newReply(int action) {
		return storeResponse(new CIxvodexReply(tracer, action, 1));
	}

	/**
	 * Remembers the current reply timeout so tightenCallTimeout() or a one-shot relaxed call can
	 * restore it; with no client yet, the global timeout is saved instead.
	 */
	@Override
	public int relaxCallTimeout(boolean permanent) {
		// RELAX_NEXT is cleared by ixvodexCall() after one call; RELAX_PERMANENT lasts until
		// tightenCallTimeout().
		relaxTimeoutState = (permanent ? RELAX_PERMANENT : RELAX_NEXT);
		savedTimeout = ixvodexClient == null ? getGlobalTimeout() : ixvodexClient.getIxvodexConfig().getTimeOutReply();
		return savedTimeout;
	}

	/**
	 * Puts the saved reply timeout back on the live client and ends any relaxed mode.
	 */
	@Override
	public int tightenCallTimeout() {
		relaxTimeoutState = RELAX_NONE;
		if (ixvodexClient != null) {
			ixvodexClient.getIxvodexConfig().setTimeOutReply(savedTimeout);
		}
		return savedTimeout;
	}

	/** connect to server */
	public boolean connect(IProgressMonitor monitor) throws Exception {
		// Shares the lock with invokeChecked(), so no remote call runs while a connection is being
		// opened.
		synchronized (mutex) {
			CIxvodexReply ixvodexReply = null;
			if (isConnected()) {
				// An already open connection is reported as a failed reply, which drops the
				// ixvodexClient reference below even though the socket remains open.
				ixvodexReply = newReply(1);
				ixvodexReply.setStatusNOTOK(new Exception("connection already opened"));
			} else {
				// create a new Ixvodex connexion Context
				createContext(config);
				ixvodexReply = tryConnect(monitor);
			}

			// On any failure the client reference is dropped, so the next connect() builds a new
			// CIxvodexClient.
			if (!ixvodexReply.isOk()) {
				ixvodexClient = null;
				logError("Connection to server failed: " + ixvodexReply.getMessage());
			}
			return isConnected();
		}
	}

	/**
	 * Rejects engines below major version 15 before any network traffic, then opens the session
	 * and refreshes the engine version from the session settings.
	 */
	private CIxvodexReply tryConnect(IProgressMonitor monitor) {
		CIxvodexReply ixvodexReply = newReply(1);

		// Relies on cachedEngineVersion set by createContext(), which connect() always calls
		// first.
		if (!supportEclipseConnection()) {
			ixvodexReply.setStatusNOTOK(X3CommonMsg.CONNECTION_ERROR_LOWER_V5);
			return storeResponse(ixvodexReply);
		}
		try {
			// create IxvodexConfig object
			CIxvodexConfig adxConfig = createConfig();
			// OS credentials for the session come from the context, where an empty user becomes a
			// placeholder ID.
			if (XdtConnectorPlugin.USE_OS_AUTHENTICATION) {
				adxConfig.setOsUser(ixvodexContext.getOSUserId());
				adxConfig.setOsPass(ixvodexContext.getOSPassword());
			}

			adxConfig.setStandardTimeOuts();
			// Read now but applied only after connecting, because the retry loop overwrites the
			// reply timeout with the longer connection timeouts.
			int timeout = getGlobalTimeout();
			// create IxvodexClient

			if (ixvodexClient == null) {
				// An existing client from a previous attempt is reused with its own config;
				// adxConfig then only applies to a new client.
				ixvodexClient = new CIxvodexClient(tracer, adxConfig, IIxvodexClient.ETypeClient.KILO);
			}

			// connect to the server
			ixvodexReply = tryConnect(5, monitor);

			// Reads the config back from the client because a reused client keeps its earlier
			// config object.
			adxConfig = ixvodexClient.getIxvodexConfig();
			adxConfig.setTimeOutReply(timeout);

			// The version is only replaced when the release differs and the server gave a real
			// version.
			X3EngineVersion actualVersion = X3EngineVersion.get(ixvodexReply.getSessionSettingValue("technoVersion"));

			if (cachedEngineVersion.getRelease() != actualVersion.getRelease() && actualVersion.getVersion() != null) {
				setEngineVersion(actualVersion, true);
			}
		} catch (Exception e) {
			// Closes the half-open connection so the next attempt starts from a fresh state.
			ixvodexClient.deconnect();
			ixvodexReply.setStatusNOTOK(e);
			X3CommonCore.logException("Connection to server failed: " + config.getDebugString() + " - ", e);
		}

		return storeResponse(ixvodexReply);
	}

	/** create the ixvodex config object */
	private CIxvodexConfig createConfig() {
		// Fixed formats for dates, hours and numbers so values exchanged with the server parse the
		// same way regardless of the user's locale.
		CIxvodexConfig adxConfig = CIxvodexConfig.getDefaultConfig(tracer);
		adxConfig.setProperty("session.language", ixvodexContext.getLanguage());
		// for solution data: use default format support
		adxConfig.setParam("date.format", 11);
		// Pivot year for two-digit years: for example "49" and "50" land on either side of 1950.
		adxConfig.setParam("date.pivot", 1950);
		adxConfig.setParam("hour.symbol.minute", ":");
		adxConfig.setParam("num.symbol.decimal", ".");
		adxConfig.setParam("num.symbol.thousand", " ");
		return adxConfig;
	}

	/**
	 * Preference value in ms, never below TIMEOUT_MIN: a preference of 5000 gives 15000.
	 */
	private int getGlobalTimeout() {
		/** global connection timeout in ms */
		int timeout = X3CommonCore.getDefault().getIntegerOption("preferences.connection.timeout");
		return Math.max(timeout, TIMEOUT_MIN);
	}

	/**
	 * Retries the ixvodex connection, doubling the reply timeout after each timeout until
	 * CONNECTION_TIMEOUT_MAX, then reports the timeout that worked to the handler.
	 */
	private CIxvodexReply tryConnect(int retries, IProgressMonitor monitor) throws Exception {
		// The configured timeout is raised to the global one when below 15000 ms, then to at least
		// 60000 ms.
		int initialTimeout = config.getConnectionTimeout();
		if (initialTimeout < TIMEOUT_MIN) {
			initialTimeout = getGlobalTimeout();
		}
		if (initialTimeout < CONNECTION_TIMEOUT_MIN) {
			initialTimeout = CONNECTION_TIMEOUT_MIN;
		}
		int timeout = initialTimeout;

		// ! The reply permit to know the exception
		CIxvodexReply ixvodexReply = null;

		System.out.println("Connection to '" + config.getDisplayString() + "' in progress"); //$NON-NLS-1$ //$NON-NLS-2$

		// start measures all attempts, lastStart only the last one; both are reported in the log
		// below.
		long start = System.currentTimeMillis();
		long lastStart = 0;
		// Only timeouts loop again; any other failure leaves through an exception or sets retries
		// to 0.
		while (retries > 0 && !ixvodexClient.isServerConnected()) {
			try {
				ixvodexReply = newReply(1);
				lastStart = System.currentTimeMillis();
				CIxvodexConfig adxConfig = ixvodexClient.getIxvodexConfig();

				// Attempts run at 60000, 120000 and 240000 ms from the minimum start; the cap
				// keeps later attempts at 240000.
				timeout = Math.min(CONNECTION_TIMEOUT_MAX, timeout);
				adxConfig.setTimeOutReply(timeout);

				// hasChangedIxvodexLang() lets the server pick another language, which is written
				// back into the configuration for later sessions.
				ixvodexReply = ixvodexClient.connect(ixvodexContext, ixvodexReply);
				String ver = ixvodexReply.getSessionSettingValue("technoVersion");
				if (ixvodexReply.hasChangedIxvodexLang()) {
					config.setLanguage(ixvodexReply.getChangedIxvodexLang());
				}
				if (ver != null && !ver.isEmpty()) {
					setEngineVersion(X3EngineVersion.get(ver), true);
				}
			} catch (CCommException e) {
				// cause 1: timeout, retry with a longer delay
				if (e.getCauseWhy() == 1) {
					System.out.println("Connection to '" + config.getDisplayString() + "': timeout after " + timeout + "ms, retry..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					// The timeout reply is marked OK so the retry rule below keeps looping instead
					// of stopping.
					ixvodexReply.setStatusOK();
				} else {
					throw e;
				}
			} catch (Exception ex) {
				System.out.println("Connection to '" + config.getDisplayString() + "': " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				throw ex;
			}

			// Stops once a try fails or the cap was reached; an OK reply with a live connection
			// also ends the loop through isServerConnected().
			retries = (ixvodexReply.isOk() && timeout < CONNECTION_TIMEOUT_MAX ? retries - 1 : 0);
			timeout = timeout * 2;
		}
		// Undoes the last doubling so timeout is the value used by the final attempt, for example
		// 240000 rather than 480000.
		timeout = timeout / 2;

		long totalElapsedTime = System.currentTimeMillis() - start;
		long elapsedTime = System.currentTimeMillis() - lastStart;
		System.out.println("Connection to '" + config.getDisplayString() + "' finished" + " { duration=" + elapsedTime + "ms, totalDuration=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ totalElapsedTime + "ms, engine=" + cachedEngineVersion + " }"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// A connection that needed a longer timeout gets 25% margin: a 120000 ms success suggests
		// 150000 ms. A fast but not instant one may shrink it to three quarters of the initial
		// value.
		if (timeout > initialTimeout) {
			timeout = timeout * 5 / 4;
		} else if (elapsedTime > CONNECTION_TIMEOUT_MIN && elapsedTime < initialTimeout * 3 / 4) {
			timeout = initialTimeout * 3 / 4;
		}
		// The handler is told only when the suggested timeout differs from the configured one, so
		// it can store the new value.
		if (timeout != config.getConnectionTimeout()) {
			IXdtConnectorHandler handler = getHandler();
			if (handler != null) {
				handler.connectionTimeout(this, elapsedTime, initialTimeout, timeout);
			}
		}
		// CONNECTION_SLOW_THRESHOLD is 15000*2/3 = 10000 ms, measured on the last attempt only.
		if (elapsedTime > CONNECTION_SLOW_THRESHOLD) {
			XdtLog.logWarning(XdtConnectorPlugin.getDefault(),
					"Connection to '" + config.getDisplayString() + "' is slow, please check your network access and the server load"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Only reached when no attempt ran, for example when the client was already connected or
		// retries was 0.
		if (ixvodexReply == null) {
			ixvodexReply = newReply(1);
			ixvodexReply.setStatusNOTOK(new Exception("no reply available")); //$NON-NLS-1$
		}
		return ixvodexReply;
	}

	/** Load X3 folder informations */
	private void getFoldersInfo() {
		// FOLDERS.xml two levels above the folder's TRT directory; a missing file leaves
		// solutionVersion unset.
		String folderInfo = fsqGetFileContents(config.getFolder(), "TRT/../..", "FOLDERS", "xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (folderInfo == null) {
			return;
		}

		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// External DTDs and entities are disabled, so parsing the server file opens no further
			// files or URLs.
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			InputSource input = new InputSource();
			input.setCharacterStream(new StringReader(folderInfo));

			Document doc = builder.parse(input);

			NodeList nodes = doc.getElementsByTagName("INFOFOLDERS"); //$NON-NLS-1$
			if (nodes.getLength() > 0) {
				Element info = (Element) nodes.item(0);

				// Only the first INFOFOLDERS element is read; an absent attribute gives an empty
				// string, not null.
				solutionVersion = info.getAttribute("versolsup"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** read a file contents */
	private String fsqGetFileContents(String x3Folder, String fileDir, String fileName, String fileExt) {
		// Uses the secured SADFSQ client, which falls back to the unsecured one when no user is
		// configured.
		return fsqGetFileContents(x3Folder, fileDir, fileName, fileExt, true);
	}

	/** read a file contents */
	private String fsqGetFileContents(String x3Folder, String fileDir, String fileName, String fileExt, boolean secured) {
		// The four parts are passed to CSadFsqFile as they are; resolution of folder and directory
		// is left to it.
		return fsqGetFileContents(new CSadFsqFile(x3Folder, fileDir, fileName, fileExt), secured);
	}

	/** read a file contents */
	private String fsqGetFileContents(String fileDescriber, boolean secured) {
		// A describer that CSadFsqFile cannot parse is logged and reported as null, like a missing
		// file.
		try {
			return fsqGetFileContents(new CSadFsqFile(fileDescriber), secured);
		} catch (CCommException e) {
			X3CommonCore.logException("Failed to get file contents of '" + fileDescriber + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	/** read a file contents */
	private String fsqGetFileContents(CSadFsqFile sadFsqFile, boolean secured) {
		// Null from here means no SADFSQ connection could be opened; callers treat it like a
		// missing file.
		CSadfsqClient fs = getRemoteFsClient(secured);
		if (fs == null) {
			return null;
		}
		try {
			CCommReply commReply = fs.askGetFile(sadFsqFile);
			// A failed read and an empty file are different: the first gives null, the second "".
			if (!commReply.isOk()) {
				return null;
			}
			return commReply.getStrValue("UTF-8"); //$NON-NLS-1$
		} catch (CCommException e) {
			X3CommonCore.logException("Failed to get file contents of '" + sadFsqFile.getCanonicalPath() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		}
	}

	/** change a file contents */
	private String fsqPutFileContents(String x3Folder, String fileDir, String fileName, String fileExt, String content, boolean secured) {
		return fsqPutFileContents(new CSadFsqFile(x3Folder, fileDir, fileName, fileExt), content, secured);
	}

	/** change a file contents */
	private String fsqPutFileContents(String fileDescriber, String content, boolean secured) {
		try {
			return fsqPutFileContents(new CSadFsqFile(fileDescriber), content, secured);
		} catch (CCommException e) {
			X3CommonCore.logException("Failed to send file contents of '" + fileDescriber + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	/** change a file contents */
	private String fsqPutFileContents(CSadFsqFile sadFsqFile, String content, boolean secured) {
		// Same null contract as the read path: null covers no connection, refused write and
		// encoding failure alike.
		CSadfsqClient fs = getRemoteFsClient(secured);
		if (fs == null) {
			return null;
		}

		try {
			CCommReply commReply = fs.askPutFile(sadFsqFile, content, "UTF-8"); //$NON-NLS-1$
			if (!commReply.isOk()) {
				return null;
			}
			return commReply.getStrValue("UTF-8"); //$NON-NLS-1$
		} catch (CCommException e) {
			X3CommonCore.logException("Failed to send file contents of '" + sadFsqFile.getCanonicalPath() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		} catch (UnsupportedEncodingException e) {
			X3CommonCore.logException("Failed to send file contents of '" + sadFsqFile.getCanonicalPath() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		}
	}

	/**
	 * get a file stamp.
	 *
	 * @param filePath filePath of the file without prefix: ex TRT/RGST/OSC_MOREC
	 */
	public String getFileStamp(String filePath) {
		// Reads through the unsecured client; see getFileParts() for how the path is split.
		String[] parts = getFileParts(filePath);
		return fsqGetFileStamp(new CSadFsqFile(config.getFolder(), parts[0], parts[1], parts[2]), false);
	}

	/**
	 * get a file size.
	 *
	 * @param filePath filePath of the file without prefix: ex TRT/RGST/OSC_MOREC
	 */
	public int getFileSize(String filePath) {
		// Returns -2 when no SADFSQ client is available and -1 when the server refuses the
		// request.
		String[] parts = getFileParts(filePath);
		return fsqGetFileSize(new CSadFsqFile(config.getFolder(), parts[0], parts[1], parts[2]), false);
	}

	/** 3 indexes of the returned array with regard the provided file path */
	private String[] getFileParts(String filePath) {
		// Splits "dir/name.ext" into {dir, name, ext}: "TRT/X.src" gives {"TRT", "X", "src"}.
		// Without a dot the name lands in the third slot: "TRT/RGST/OSC_MOREC" gives {"TRT/RGST",
		// "", "OSC_MOREC"}.
		String[] parts = new String[] { "", "", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int end = filePath.lastIndexOf('/');
		// A slash at index 0 or no slash at all leaves the directory empty.
		if (end > 0) {
			parts[0] = filePath.substring(0, end);
		}
		int start = end + 1;
		end = filePath.lastIndexOf('.');
		if (end > 0) {
			parts[1] = filePath.substring(start, end);
		} else {
			// No dot: end goes back to the slash position, so the tail after the slash is taken as
			// the third part.
			end = start - 1;
		}
		start = end + 1;
		// end is 0 or -1 only for a path with neither a usable slash nor a dot, which leaves the
		// third part empty.
		if (end > 0) {
			parts[2] = filePath.substring(start);
		}
		return parts;
	}

	/** read file stamp */
	private String fsqGetFileStamp(CSadFsqFile sadFsqFile, boolean secured) {
		CSadfsqClient fs = getRemoteFsClient(secured);
		if (fs == null) {
			return null;
		}
		try {
			CCommReply commReply = fs.askGetStamp(sadFsqFile);
			if (!commReply.isOk()) {
				return null;
			}
			return commReply.getStrValue("UTF-8"); //$NON-NLS-1$
		} catch (CCommException e) {
			X3CommonCore.logException("Failed to send file contents of '" + sadFsqFile.getCanonicalPath() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		}
	}

	/** read file size */
	private int fsqGetFileSize(CSadFsqFile sadFsqFile, boolean secured) {
		// Always uses the unsecured client; the secured argument has no effect here.
		CSadfsqClient fs = getRemoteFsClient(false);
		if (fs == null) {
			return -2;
		}
		CCommReply commReply = fs.askGetSize(sadFsqFile);
		if (commReply.isOk()) {
			// The size reply is parsed as a decimal int; non-numeric text raises
			// NumberFormatException to the caller.
			return Integer.parseInt(commReply.getStrValue(), 10);
		}

		return -1;
	}

	/**
	 * remove a file from remote host
	 *
	 * @param filePath filePath to delete
	 */
	public void deleteFile(String filePath) {
		// Uses the connection's own folder and the unsecured client; the server reply is not
		// returned.
		String[] parts = getFileParts(filePath);
		fsqDeleteFile(new CSadFsqFile(config.getFolder(), parts[0], parts[1], parts[2]), false);
	}

	/**
	 * remove a file from remote host
	 *
	 * @param folder   target folder
	 * @param filePath filePath to delete
	 */
	public void deleteFile(String folder, String filePath) {
		String[] parts = getFileParts(filePath);
		fsqDeleteFile(new CSadFsqFile(folder, parts[0], parts[1], parts[2]), false);

	}

	/** remove a file from remote host */
	private String fsqDeleteFile(CSadFsqFile sadFsqFile, boolean secured) {
		// Returns the server's reply text on success, null on every failure.
		CSadfsqClient fs = getRemoteFsClient(secured);
		if (fs == null) {
			return null;
		}

		CCommReply commReply = fs.askDelFile(sadFsqFile);
		if (commReply.isOk()) {
			try {
				return commReply.getStrValue("UTF-8"); //$NON-NLS-1$
			} catch (CCommException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Get the server path for the specified folder
	 *
	 * @param x3Folder the x3 folder name to find
	 * @return the path for the given x3Folder
	 */
	private String getFolderPath(String x3Folder) {
		// Cached per folder name; the key must match exactly, so different spellings are asked
		// again.
		String path = folderPathMap.get(x3Folder);
		if (path == null) {
			CSadfsqClient fs = getRemoteFsClient(false);
			if (fs == null) {
				return null;
			}
			// Empty directory, name and extension ask for the folder root itself.
			CCommReply commReply = fs.askGetPath(x3Folder, "", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (commReply.isOk()) {
				path = commReply.getStrValue();
				folderPathMap.put(x3Folder, path);
			}
		}
		return path;
	}

	/** update source on server */
	private boolean sadfsqPutAndCompileFile(String x3Folder, String fileDir, String fileName, String fileExt, String content) {
		// Cleared when the upload is refused or the compile fails; with SKIP_UPDATE it stays
		// true.
		boolean compileOk = true;
		CSadfsqClient fs = getRemoteFsClient(false);
		if (fs == null) {
			return false;
		}

		// Sources that already start with the "#<AdxT" header are sent unchanged; others get a
		// fresh header for the current core version.
		StringBuilder buf = new StringBuilder(1500);

		// Ajout header
		if (!content.startsWith("#<AdxT")) { //$NON-NLS-1$
			buf.append(XdtResourceHelper.makeHeader(X3CommonCore.getDefault().getCoreProgramVersion()));
			buf.append("\n"); //$NON-NLS-1$
		}

		String canonicalName = XdtResourceHelper.getX3CanonicalFileName(x3Folder, fileDir, fileName, fileExt);

		CCommReply commReply = null;
		CSadFsqFile sadFsqFile = new CSadFsqFile(x3Folder, fileDir, fileName, fileExt);
		try {
			// Line ends are normalised to "\n" before upload whatever the local platform separator
			// is.
			buf.append(content.replace(XdtEnvironment.NEW_LINE, "\n")); //$NON-NLS-1$
			content = buf.toString();
			// With SKIP_UPDATE the content is only printed, and nothing is sent or compiled.
			if (SKIP_UPDATE) {
				System.out.println("skip PutFile: " + canonicalName); //$NON-NLS-1$
				System.out.println(content);
			} else {
				commReply = fs.askPutFile(sadFsqFile, content, "UTF-8"); //$NON-NLS-1$
			}
		} catch (UnsupportedEncodingException e) {
			X3CommonCore.logException("Failed to send and compile file: " + canonicalName, e); //$NON-NLS-1$
			return false;
		}

		// Compilation runs only after a successful upload.
		if (!SKIP_UPDATE && commReply != null && commReply.isOk()) {
			compileOk = sadfsqCompileFile(x3Folder, fileName);
		} else if (!SKIP_UPDATE) {
			compileOk = false;
		}

		if (!SKIP_UPDATE && !compileOk) {
			return false;
		}

		return true;
	}

	/** compile file on server */
	@Override
	public boolean compileFile(String x3Folder, String fileName) {
		return sadfsqCompileFile(x3Folder, fileName);
	}

	/** compile file on server */
	boolean sadfsqCompileFile(String x3Folder, String fileName) {
		// compilation
		boolean compileOk = false;
		CSadfsqClient fs = getRemoteFsClient(false);
		if (fs == null) {
			return false;
		}

		// request file name on server to compiled file
		CCommReply commReply = fs.askGetPath(x3Folder, "tmp", fileName, "tra"); //$NON-NLS-1$ //$NON-NLS-2$
		String compileOutput = null;
		if (commReply.isOk()) {
			compileOutput = commReply.getStrValue();
		}

		// Compile trt
		ArrayList<String> args = new ArrayList<String>();

		// language support
		if ("16r.216".compareTo(getEngineVersion()) < 0) { //$NON-NLS-1$
			args.add("-l"); //$NON-NLS-1$
			args.add("ENG"); //$NON-NLS-1$
		}
		args.add(x3Folder);
		args.add(fileName);

		if (compileOutput != null) {
			// Redirect to file. To get errors
			args.add("> " + compileOutput + " 2>&1"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		}
		// With SKIP_UPDATE, commReply still holds the path lookup reply, so the result depends on
		// that lookup.
		if (SKIP_UPDATE) {
			System.out.println("skip CompileFile: " + config.getDisplayString() + " - " + x3Folder + "/" + fileName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			commReply = executeRemoteCommand(false, "valtrt", args.toArray(new String[args.size()])); //$NON-NLS-1$
		}

		CSadFsqFile sadFsqFile = null;
		// compileOk starts true here and is cleared below only when the output file has a second
		// line.
		if (commReply != null && commReply.isOk() && compileOutput != null) {
			compileOk = true;

			// Analyse des erreurs de compilations
			try {
				sadFsqFile = new CSadFsqFile(compileOutput);
			} catch (CCommException e1) {
				e1.printStackTrace();
			}
			commReply = fs.askGetFile(sadFsqFile);
			if (commReply.isOk()) {
				String errors = null;
				try {
					errors = commReply.getStrValue("UTF-8"); //$NON-NLS-1$
					String message = "success"; //$NON-NLS-1$
					String[] lines = new String[3];
					BufferedReader reader = new BufferedReader(new StringReader(errors));

					try {
						// Only the first three lines of the compiler output matter; lines past the
						// end of the text stay null.
						for (int i = 0; i < lines.length; i++) {
							lines[i] = reader.readLine();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The output file is deleted after reading, whatever the compile result.
					commReply = fs.askDelFile(sadFsqFile);

					// Any second line marks a failure, even when the message does not match the
					// pattern below.
					if (lines[1] != null) {
						compileOk = false;

						// Matches a position such as "(12, 34)": two numbers in parentheses,
						// separated by a comma, with anything but digits around them.
						Pattern pattern = Pattern.compile("\\([^0-9]*([0-9]+)[^0-9]*,[^0-9]*([0-9]+)[^0-9]*\\)"); //$NON-NLS-1$
						Matcher matcher = pattern.matcher(lines[1]);

						// The error is only logged when line two holds a position or a third line
						// exists; compileOk is false either way.
						if (matcher.matches() || lines[2] != null) {
							StringBuilder builder = new StringBuilder();
							builder.append(lines[0].trim());
							builder.append(" "); //$NON-NLS-1$
							builder.append(lines[1].trim());
							builder.append(" - "); //$NON-NLS-1$
							builder.append(lines[2] == null ? "" : lines[2].trim()); //$NON-NLS-1$
							message = builder.toString();
							logError("Failed to compile file: " + x3Folder + "/" + fileName + "\nError: " + message);
						}
					}
				} catch (CCommException e) {
					e.printStackTrace();
				}
			}
		}

		return compileOk;
	}

	/** get engine version from 'ixvodex -v' command */
	private String getEngineVersionInfo(String x3Folder) {
		// Output of "ixvodex -v <folder>" through the unsecured SADFSQ client, which is closed
		// afterwards since it is only needed once here.
		CCommReply reply = executeRemoteCommand(false, "ixvodex", new String[] { "-v", x3Folder }); //$NON-NLS-1$ //$NON-NLS-2$

		String version = (reply != null && reply.isOk() ? reply.getStrValue() : null);

		if (reply != null && !reply.isOk()) {
			logError("Failed to get engine version:" + reply.getMessage());
		}

		disconnectSadfsq(false);

		System.out.println("ixvodex version: " + version); //$NON-NLS-1$

		return version;
	}

	/**
	 * Permet de recuperer la sortie standard d'une commande unix executée sur le
	 * serveur par SADFSQ.
	 */
	private CCommReply executeRemoteCommand(boolean secured, String cmd, String[] args) {
		CCommReply commReply = null;
		CSadfsqClient fs = getRemoteFsClient(secured);
		if (fs != null) {
			// Create the command arguments string
			StringBuffer commandBuf = new StringBuffer();
			commandBuf.append(cmd);
			for (String arg : args) {
				// Empty arguments are dropped so optional parts add no stray spaces, e.g.
				// getFileList() with no options.
				if (!arg.isEmpty()) {
					commandBuf.append(" "); //$NON-NLS-1$
					commandBuf.append(arg);
				}
			}

			String commandLine = commandBuf.toString();
			System.out.println("Execute command: '" + commandLine + "' in progress..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			long start = System.currentTimeMillis();
			commReply = fs.askForkProcess(commandLine);
			System.out.println("Execute command: '" + commandLine + "' { ok=" + commReply.isOk() + ", duration=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ (System.currentTimeMillis() - start) + "ms }"); //$NON-NLS-1$

			return commReply;
		} else {
			logError("Failed to run command '" + cmd + "': null fs client");
		}

		return commReply;
	}

	private CSadfsqClient getRemoteFsClient(boolean secured) {
		// A secured request falls back to the unsecured client when no user name is configured.
		secured = secured && !config.getUser().isEmpty();
		return (ensureSadfsqConnected(secured) ? (secured ? sadfsqClient : sadfsqUnsecureClient) : null);
	}

	/**
	 * Returns the cached client for the effective security mode without trying to connect; may be
	 * null or disconnected.
	 */
	private CSadfsqClient getFsqClient(boolean secured) {
		return ((secured && !config.getUser().isEmpty()) ? sadfsqClient : sadfsqUnsecureClient);
	}

	/**
	 * Both SADFSQ clients are closed before the ixvodex session, under the main connection lock.
	 */
	private void disconnectIxvodex() throws Exception {
		synchronized (mutex) {
			disconnectSadfsq(true);
			disconnectSadfsq(false);
			if (ixvodexClient != null) {
				ixvodexClient.deconnect();
			}
		}
	}

	/**
	 * Turns a reply into status: errors and "$$TEMPCLO" replies become a MultiStatus, OK replies
	 * become OK status with or without their message.
	 */
	private CIxvodexReply storeResponse(CIxvodexReply reply) {
		boolean isTempclo = reply.getMessage().startsWith("$$TEMPCLO"); //$NON-NLS-1$

		// Process error
		if (!reply.isOk() || isTempclo) {
			CReplyMessages messages = reply.getMessages();

			int count = messages.getNbMessages();
			String message = null;
			int code = IStatus.ERROR;
			MultiStatus s = null;

			// For "$$TEMPCLO" message 0 is the marker itself; message 1 is the text, and with only
			// the marker the status is OK.
			if (isTempclo) {
				message = (count > 1 && messages.getMess(1) != null ? messages.getMess(1).trim() : ""); //$NON-NLS-1$
				code = (count > 1 ? code : IStatus.OK);
				s = new MultiStatus("com.zenvonor.x3.xdt.common.core", code, message, null); //$NON-NLS-1$
			} else {
				// Main message
				s = new MultiStatus("com.zenvonor.x3.xdt.common.core", code, messages.getMess(0).trim(), reply.getThrowable()); //$NON-NLS-1$
			}

			// Store all messages from $$MESSAGE_EXT
			for (int i = (isTempclo ? 1 : 0); i < count; i++) {
				message = messages.getMess(i);
				if (message != null) {
					s.add(new StatusInfo(code, message.trim()));
				}
			}

			// Store reason
			message = reply.getWhyString();
			if (message != null) {
				s.add(new StatusInfo(code, message.trim()));
			}
			status = s;
		} else if (reply.getMessage().isEmpty()) {
			status = Status.OK_STATUS;
		} else {
			status = new StatusInfo(IStatus.OK, reply.getMessage());
		}

		return reply;
	}

	/** send call request to remote server with element spgm definition. */
	private CIxvodexReply ixvodexCall(CLDomElement spgmElmt) {
		CIxvodexReply ixvodexReply = null;

		// A call could be processed only if a connection have been opened and the
		// ixvodex client object created.
		if (ixvodexClient != null && ixvodexClient.isServerConnected()) {
			// Call timeout could be changed for long duration call.
			if (relaxTimeoutState != RELAX_NONE) {
				ixvodexClient.getIxvodexConfig().setTimeOutReply(CONNECTION_TIMEOUT_MAX);
			}

			try {
				ixvodexReply = ixvodexClient.sendActionCallRemote(spgmElmt);
			} catch (Exception e) {
				if (ixvodexReply == null) {
					// 1077 is the action code used for remote-call replies built here when no
					// server reply exists.
					ixvodexReply = newReply(1077);
				}
				ixvodexReply.setStatusNOTOK(e);
			}

			// Restore timeout
			if (relaxTimeoutState == RELAX_NEXT) {
				relaxTimeoutState = RELAX_NONE;
				ixvodexClient.getIxvodexConfig().setTimeOutReply(savedTimeout);
			}
		} else {
			ixvodexReply = newReply(1077);
			// A close exception from the client is reported in preference to the generic message,
			// so callers see why the link dropped.
			if (ixvodexClient != null && ixvodexClient.hasCloseException()) {
				ixvodexReply.setStatusNOTOK(ixvodexClient.getCloseException());
			} else {
				ixvodexReply.setStatusNOTOK(new Exception("no connection opened.")); //$NON-NLS-1$
			}
		}
		return storeResponse(ixvodexReply);
	}

	/**
	 * execute the specified remote method with the provided parameters types as a
	 * ixvodex Spgm dom element.
	 */
	private XdtRemoteCallResult executeIxvodex(String name, Object[] args, CLDomElement element) {

		// Also refreshes status through storeResponse().
		CIxvodexReply ixvodexReply = ixvodexCall(element);
		XdtRemoteCallResult result = XdtRemoteCallResult.EMPTY;

		if (ixvodexReply.isOk()) {
			CIxvodexSpgmResult spgmResult = ixvodexReply.getIxvodexSpgmResult();

			if (spgmResult != null) {
				if (spgmResult.getErrn() != 0) {
					throw new RuntimeException("Failed to call remote method '" + name + "': Error " + spgmResult.getErrDescr()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}

				ArrayList<CStructParam> outParams = spgmResult.getTblParam();
				Map<Integer, Object> values = new HashMap<>();

				// Output parameters keyed by parameter number; a repeated number keeps the last
				// value.
				for (CStructParam param : outParams) {
					values.put(param.getParamNum(), param.getObjectValue());
				}

				// return value
				if (!spgmResult.getResu().isNull()) {
					// A null return value is mapped to "" so callers always receive a string
					// result.
					result = new XdtRemoteCallResult(args, spgmResult.getResu().getValue(), values);
				} else {
					// No value
					result = new XdtRemoteCallResult(args, "", values); //$NON-NLS-1$
				}
			} else {
				// No value
				result = new XdtRemoteCallResult(args, "", null); //$NON-NLS-1$
			}
		} else {
			// Process error
			Throwable ex = ixvodexReply.getThrowable();

			// Logged before mapping, so every failed call leaves a trace even when the handler
			// also reacts.
			XdtLog.logException(XdtConnectorPlugin.getDefault(), "Failed to call remote method '" + name + "' ", ex);

			if (ex instanceof CCommException) {
				CCommException e = (CCommException) ex;
				result = new XdtRemoteCallResult(e.getWhy(), e.getCauseWhy(), e.toString(), ex);
			} else {
				result = new XdtRemoteCallResult(ex);
			}

			// primary error 4: connection error
			if (result.getPrimaryError() == CCommException.WHY_COMM) {
				// Is it a timeout?
				IXdtConnectorHandler handler = getHandler();
				// Internal error 1 is a timeout: the session is kept and only the handler is told.
				// Any other connection error closes the session first.
				if (result.getInternalError() == CCommException.CAUSE_TIMEOUT) {
					if (handler != null) {
						handler.callTimeout(this, result.getErrorMessage());
					}
				} else {
					// Other connection lost error
					disconnect();

					if (handler != null) {
						handler.connectionLost(this, result.getErrorMessage());
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns true when a usable client exists for the effective mode, opening one under its mutex
	 * if needed.
	 */
	private boolean ensureSadfsqConnected(boolean secured) {
		secured = secured && !config.getUser().isEmpty();
		CSadfsqClient client = getFsqClient(secured);
		if (client != null && client.isServerConnected()) {
			return true;
		} else {
			try {
				// Two threads may both reach here; each opens a new client in turn and the later
				// one replaces the earlier one.
				synchronized (getSadfsqMutex(secured)) {
					connectSadfsq(secured);
				}
			} catch (Exception e) {
				X3CommonCore.logException("Cannot create sadfsq connection to " + config.getDisplayString(), e); //$NON-NLS-1$
				return false;
			}

			// check if the current sadfsq client is alive...
			client = getFsqClient(secured);
			if (client != null && client.isServerConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens a SADFSQ client with or without OS credentials and stores it in the matching field;
	 * failures are only logged.
	 */
	private void connectSadfsq(boolean secured) throws Exception {
		long start = System.currentTimeMillis();
		try {
			System.out.println("Connection to sadfsq " + config.getHostConnectionString() + " in progress"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// create a new CSadfsqConfig object
			CSadfsqConfig fsqConfig = new CSadfsqConfig();
			fsqConfig.setHost(config.getServerName());
			fsqConfig.setPort(config.getPort());

			if (secured) {
				fsqConfig.setOsUser(config.getUser());
				fsqConfig.setOsPass(config.getPassword());
			} else {
				fsqConfig.setUnSecureConnexion();
				fsqConfig.setEmptyOsPass();
			}

			CSadfsqClient client = trySadfsqConnect(fsqConfig);

			System.out.println("Connection to sadfsq " + config.getHostConnectionString() + " finished" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " { duration=" + (System.currentTimeMillis() - start) + " }"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Cache object
			if (secured) {
				sadfsqClient = client;
			} else {
				sadfsqUnsecureClient = client;
			}
		} catch (Throwable e) {
			X3CommonCore.logException("Cannot create sadfsq connection to " + config.getDisplayString(), e); //$NON-NLS-1$
		}
	}

	private CSadfsqClient trySadfsqConnect(CSadfsqConfig fsqConfig) {
		// 2 retries means up to three attempts, since trySadfsqConnect adds one.
		return trySadfsqConnect(2, fsqConfig);
	}

	/**
	 * Grows the reply timeout geometrically from the configured value (at least 5000 ms) to 120000
	 * ms in retries steps, retrying only on timeouts.
	 */
	private CSadfsqClient trySadfsqConnect(int retries, CSadfsqConfig fsqConfig) {
		int initialTimeout = config.getIntOption("fsq.timeout", 0); //$NON-NLS-1$
		if (initialTimeout < SADFSQ_CONNECTION_TIMEOUT_MIN) {
			initialTimeout = SADFSQ_CONNECTION_TIMEOUT_MIN;
		}

		int timeout = initialTimeout;
		// Integer division first: from 5000 ms, 120000/5000 = 24 and two steps give a factor of
		// sqrt(24), about 4.9, so about 5000, 24494, then capped at 120000 ms.
		double factor = Math.exp(Math.log(SADFSQ_CONNECTION_TIMEOUT_MAX / initialTimeout) / retries);
		CSadfsqClient client = null;
		long start = System.currentTimeMillis();
		CCommReply reply = null;
		long lastStart = 0;
		long elapsedTime = 0;

		// One extra pass so "retries" counts retries, not attempts.
		retries++;

		do {
			fsqConfig.setStandardTimeOuts();
			fsqConfig.setTimeOutReply(timeout);
			// Sequence timeout is six times the reply timeout on each attempt.
			fsqConfig.setTimeOutSequence(timeout * 6);
			// A new client per attempt, so each try uses the config as just set.
			client = new CSadfsqClient(tracer, fsqConfig);
			// try to open the connexion with the server
			lastStart = System.currentTimeMillis();
			reply = client.connect();
			elapsedTime = System.currentTimeMillis() - lastStart;
			// Stops on success, on a failure faster than the timeout (not a timeout), or once the
			// cap was already tried.
			if (reply.isOk() || elapsedTime < timeout || timeout >= SADFSQ_CONNECTION_TIMEOUT_MAX) {
				retries = 0;
			} else if (reply.getWhy() == CCommException.WHY_CONNECT) {
				// connection error: no retry
				retries = 0;
				String msg = String.format("Failed to create Sadfsq connection to %s:%s: ", fsqConfig.getHost(), fsqConfig.getPort()); //$NON-NLS-1$
				XdtLog.logException(XdtConnectorPlugin.getDefault(), msg, reply.getThrowable());
			} else {
				retries--;
			}
			if (retries > 0) {
				timeout = (int) (timeout * factor);
				// Reaching the cap allows exactly one more attempt at 120000 ms.
				if (timeout >= SADFSQ_CONNECTION_TIMEOUT_MAX) {
					timeout = SADFSQ_CONNECTION_TIMEOUT_MAX;
					retries = 1;
				}
			}
		} while (retries > 0 && !client.isServerConnected());

		// After connecting, the reply and sequence timeouts are widened for file transfers, capped
		// at 240000 and 360000 ms.
		fsqConfig.setTimeOutReply(Math.min(240000, timeout * 6));
		fsqConfig.setTimeOutSequence(Math.min(360000, timeout * 8));

		// Why 2 (connection refused) was already logged inside the loop.
		if (!client.isServerConnected() && reply != null && reply.getWhy() != CCommException.WHY_CONNECT) {
			String why = (reply.getWhyString() == null ? "Timeout expired" : reply.getWhyString()); //$NON-NLS-1$
			String msg = String.format("Failed to create Sadfsq connection to %s:%s after %dms: %s", fsqConfig.getHost(), fsqConfig.getPort(), //$NON-NLS-1$
					timeout, why);
			XdtLog.logError(XdtConnectorPlugin.getDefault(), msg);
		}
		start = System.currentTimeMillis();
		elapsedTime = System.currentTimeMillis() - lastStart;
		// Same suggestion rule as the ixvodex connection: 25% over a grown timeout, or three
		// quarters of the initial value for a slow success.
		if (timeout > initialTimeout) {
			timeout = timeout * 5 / 4;
		} else if (elapsedTime > CONNECTION_TIMEOUT_MIN && elapsedTime < initialTimeout * 3 / 4) {
			timeout = initialTimeout * 3 / 4;
		}
		if (timeout != initialTimeout) {
			IXdtConnectorHandler handler = getHandler();
			if (handler != null) {
				handler.fsqConnectionTimeout(this, elapsedTime, initialTimeout, timeout);
			}
		}
		return client;
	}

	/** remove existing sadfsq connection */
	private void disconnectSadfsq(boolean secured) {
		CSadfsqClient client = getFsqClient(secured);
		if (client != null) {
			client.deconnect();
		}
	}

	/**
	 * Uploads to the source directory with the source extension and compiles on success.
	 */
	public boolean sadfsqUpdateSource(String x3Folder, String fileName, String content) {
		return sadfsqPutAndCompileFile(x3Folder, X3FileType.SOURCE_TYPE.getDirectory(), fileName, X3FileType.SOURCE_TYPE.getExtension(), content);
	}

	/**
	 * "" when no secured or fallback client can be opened; null when the read itself fails.
	 */
	public String sadfsqGetFileContent(String x3Folder, String fileDir, String fileName, String fileExt) {
		String content = ""; //$NON-NLS-1$
		CSadfsqClient fs = getRemoteFsClient(true);
		if (fs != null) {
			content = fsqGetFileContents(x3Folder, fileDir, fileName, fileExt);
		}
		return content;
	}

	/** Create an ixvodex context object */
	private void createContext(X3ConnectionConfig config) throws Exception {
		// Replaces any previous context, so each connect() uses the current configuration values.
		ixvodexContext = new CIxvodexContext();
		ixvodexContext.setX3ServerHostname(config.getServerName());
		ixvodexContext.setX3ServerPort(config.getPort());

		String user = config.getUser();
		// OS user/pass is mandatory, ===> provide a fake ID
		ixvodexContext.setOSUserId(user.isEmpty() ? "_noname_" : user); //$NON-NLS-1$
		ixvodexContext.setOSPassword(user.isEmpty() ? "" : config.getPassword()); //$NON-NLS-1$

		ixvodexContext.setX3Folder(config.getFolder());

		ixvodexContext.setX3UserId(config.getX3Login());
		ixvodexContext.setX3Password(config.getX3Password());
		ixvodexContext.setX3Language(config.getLanguage());
		// Today's date as a year-month-day string.
		ixvodexContext.setX3Date(CStringFacilities.getValueTimeStringAAAAMMJJ());

		String runtimeTraceOptions = config.getOption("runtime.trace.options", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (!runtimeTraceOptions.isEmpty()) {
			ixvodexContext.setX3RuntimeTraceOptions(runtimeTraceOptions);
		}

		String versionInfo = config.getVersionInfo();
		// An unknown configured version sets UNDEFINED, which then triggers a direct query via
		// "ixvodex -v".
		setEngineVersion(X3EngineVersion.get(versionInfo), false);

		// version unknown: ask the engine directly
		if (cachedEngineVersion == X3EngineVersion.UNDEFINED) {
			versionInfo = getEngineVersionInfo(ixvodexContext.getX3Folder());
			setEngineVersion(X3EngineVersion.get(versionInfo), true);
		}

		// Only looked up once per connector; a found value is saved into the configuration for
		// later connections.
		if (solutionVersion == null) {
			solutionVersion = config.getOption("solution.version"); //$NON-NLS-1$

			if (solutionVersion == null) {
				getFoldersInfo();
			}

			if (solutionVersion != null) {
				config.setOption("solution.version", solutionVersion); //$NON-NLS-1$
			}
		}

		// session weight depends on the eclipse session support
		if (supportEclipseSession()) {
			// 46 or 41 depends only on supportEclipseSession(), evaluated after solutionVersion is
			// settled above.
			ixvodexContext.setX3SessionWeight(46);
		} else {
			ixvodexContext.setX3SessionWeight(41);
		}
	}

	private boolean supportEclipseSession() {
		// Versions compare as strings: below "16v.003" never, above "17v.000" always, in between
		// the engine decides.
		if (solutionVersion == null || solutionVersion.compareTo("16v.003") < 0) { //$NON-NLS-1$
			return false;
		}
		if (solutionVersion.compareTo("17v.000") > 0) {
			return true;
		}
		return cachedEngineVersion.supportEclipseSession();
	}

	private boolean supportEclipseConnection() {
		// The DEBUG engine version is always accepted whatever its major number.
		if (!X3EngineVersion.DEBUG.equals(cachedEngineVersion) && cachedEngineVersion.getMajor() < 15) {
			return false;
		}
		return true;
	}

	/**
	 * Checks both the client flag and the underlying socket, so a socket closed by the peer counts
	 * as disconnected.
	 */
	public boolean isConnected() {
		Socket sock = null;
		if (ixvodexClient != null && ixvodexClient.isServerConnected()) {
			IConnClient client = ixvodexClient.getConnClient();
			sock = client.getSocket();
		}

		if (sock != null && sock.isConnected() && !sock.isClosed()) {
			return true;
		}
		return false;
	}

	/**
	 * Invoke the specified remote method with the provided parameters.
	 *
	 * @param method : the remote method to execute
	 * @param args   : call parameters
	 */
	@Override
	protected XdtRemoteCallResult invokeChecked(XdtRemoteMethod method, Object[] args) {
		// One call at a time per connector; the same lock guards connect().
		synchronized (mutex) {
			try {
				// extract parameters definitions.
				CLDomElement spgmElmt = getDomDefinition(method.getQualifiedName(), args, method.types, method.isFunction);
				return executeIxvodex(method.getQualifiedName(), args, spgmElmt);
			} catch (Exception e) {
				XdtLog.logException(XdtConnectorPlugin.getDefault(), method.name + " failed: ", e); //$NON-NLS-1$
				return new XdtRemoteCallResult(e);
			}
		}
	}

	public IStatus getStatus() {
		return status;
	}

	public String getStatusMessage() {
		return (status == null ? "" : status.getMessage()); //$NON-NLS-1$
	}

	public String[] getFileList(String folder, String extension, String directory) {
		return getFileList(folder, extension, directory, ""); //$NON-NLS-1$

	}

	/**
	 * print to the error stream the specified error, adding the server name at
	 * first.
	 */
	private void logError(String err) {
		// Prefixes the connection's display string so logs from several connections can be told
		// apart.
		X3CommonCore.logError("[" + getConnectionConfig().getDisplayString() + "] " + err);
	}

	/**
	 * retrieve the file list for the specified directory
	 *
	 * @param folder    connection folder
	 * @param extension file extension filter
	 * @param directory remote directory (may contains wildcard caracters)
	 * @param options   additional lsadx options
	 * @return the list of file, null if the command failed
	 */
	public String[] getFileList(String folder, String extension, String directory, String options) {
		String[] values = null;

		// Runs "lsadx -a" through the secured client; an empty options argument is dropped from
		// the command line.
		CCommReply reply = executeRemoteCommand(true, "lsadx", new String[] { "-a", folder, options, directory, extension }); //$NON-NLS-1$ //$NON-NLS-2$

		if (reply != null && !reply.isOk()) {
			logError("Failed to get file list of '" + folder + "/" + directory + "': " + reply.getMessage());
		}

		String files = (reply != null && reply.isOk() ? reply.getStrValue() : null);

		if (files != null) {
			// One entry per output line; a trailing newline gives no empty last entry because
			// split drops trailing empties.
			values = files.split("\n");
		}

		return values;
	}

	public boolean createSadfsq(boolean secured) {
		return this.ensureSadfsqConnected(secured);

	}

	/**
	 * True only for a size above 0: missing files, empty files and unparsable sizes all give
	 * false.
	 */
	public boolean isFileOnServer(String folder, String name, String extension, String directory) {
		int size = 0;

		CSadfsqClient fs = getRemoteFsClient(false);
		if (fs != null) {
			String buf = null;
			CCommReply commReply = null;
			commReply = fs.askGetSize(folder, directory, name, extension);
			if (commReply.isOk()) {
				buf = commReply.getStrValue();
				try {
					size = Integer.parseInt(buf);
				} catch (NumberFormatException e) {
					size = 0;
				}
			}
		}

		if (size > 0) {
			return true;
		}

		return false;
	}

	/**
	 * read all available language from the 140 AMK0 object
	 *
	 * @return the list of available languages
	 */
	private List<X3Language> getLanguages140() {
		String folder = config.getFolder();
		String languagesInfo = fsqGetFileContents("X3_PUB", folder + "/GEN/ALL/SCRN", "AMK0", "xml", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		ArrayList<X3Language> languages = new ArrayList<>(0);
		if (languagesInfo == null) {
			return languages;
		}
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			InputSource input = new InputSource();
			input.setCharacterStream(new StringReader(languagesInfo));

			Document doc = builder.parse(input);

			NodeList nodes = doc.getElementsByTagName("SCRN");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);

				NamedNodeMap attributes = element.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					Node node = attributes.item(j);
					if (node.getNodeName().startsWith("C_")) {
						X3Language lg = new X3Language(node.getNodeName().substring(2), "", false); //$NON-NLS-1$
						languages.add(lg);
					}
				}
			}
			return languages;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return languages;
	}

	/**
	 * @return the languages of the current folder.
	 */
	@Override
	public List<X3Language> getLanguages(IProgressMonitor monitor) {
		// Returns the cached list, which may be empty after an earlier failed lookup.
		if (languages != null) {
			return languages;
		}

		Map<String, X3Dataset> dsMap = getDatasetMap(monitor);
		String folder = config.getFolder();
		X3Dataset ds = (dsMap == null ? null : dsMap.get(folder));
		String path = (ds == null ? null : ds.getPath());

		String languagesInfo = null;
		if (path != null) {
			// The dataset's own volume path is tried first, then the X3_PUB folder.
			languagesInfo = fsqGetFileContents(null, path + "/X3_PUB/" + folder + "/GEN/ALL/PAR", "connectx3langs", "xml", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		if (languagesInfo == null) {
			languagesInfo = fsqGetFileContents("X3_PUB", folder + "/GEN/ALL/PAR", "connectx3langs", "xml", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		languages = new ArrayList<>(0);
		if (languagesInfo == null) {
			languages = getLanguages140();
			return languages;
		}

		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			InputSource input = new InputSource();
			input.setCharacterStream(new StringReader(languagesInfo));

			Document doc = builder.parse(input);

			NodeList nodes = doc.getElementsByTagName("langue"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);

				String code = element.getAttribute("id"); //$NON-NLS-1$
				String desc = element.getAttribute("lib"); //$NON-NLS-1$
				String def = element.getAttribute("def"); //$NON-NLS-1$
				String locale = element.getAttribute("locale"); //$NON-NLS-1$
				// Locale "en_US" becomes "en-US"; a missing attribute is "" rather than null, so
				// this runs for every element.
				if (locale != null) {
					locale = locale.replace("_", "-"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Any non-empty "def" attribute marks the language as default.
				X3Language lg = new X3Language(code, locale, desc, def != null && !def.isEmpty());
				languages.add(lg);
			}
		} catch (Exception e) {
			X3CommonCore.logException("Failed to get language list of " + config.getDisplayString(), e); //$NON-NLS-1$
		}

		return languages;
	}

	/**
	 * Convert the {@link Collection} col into a {@link List}. If col is already
	 * a list, will return the same instance; otherwise a new {@link ArrayList}
	 * will be created and all elements from <b>col</b> will be added.
	 *
	 * @param <T> collection the kind of <b>col</b> elements; the new list keep
	 *            the same type
	 * @param col collection to copy from
	 * @return a list containing all elements from collection
	 */
	private <T> List<T> toList(Collection<T> col) {
		// Returns col itself when it is already a List, so callers may share the cached map's
		// values.
		return (col instanceof List<?> ? (List<T>) col : new ArrayList<>(col));
	}

	/**
	 * get connection configuration x3 datasets (from FOLDERS file)
	 *
	 * @param monitor the progress monitor
	 */
	@Override
	public List<X3Dataset> getDatasets(IProgressMonitor monitor) {
		// Order follows the map's iteration order, which is not the FOLDERS order.
		Map<String, X3Dataset> dsMap = getDatasetMap(monitor);
		return (dsMap == null ? new ArrayList<X3Dataset>() : toList(dsMap.values()));
	}

	/**
	 * get connection configuration x3 datasets (from FOLDERS file)
	 *
	 * @param monitor the progress monitor
	 * @return map: code-dataset
	 */
	public Map<String, X3Dataset> getDatasetMap(IProgressMonitor monitor) {
		// Progress is split 30 for volumes, 60 for reading FOLDERS files and 10 at the end.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		if (datasets != null) {
			return datasets;
		}

		Map<String, X3Dataset> ds = new HashMap<>();

		try {
			// A cancelled scan returns the partial map without caching it.
			if (progress.isCanceled()) {
				return ds;
			}

			// 1 - get folder path
			List<String> volumes = getVolumes(progress.newChild(30));

			if (progress.isCanceled()) {
				return ds;
			}

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// 2 - read all folders for each volume
			SubMonitor loopProgress = progress.newChild(60).setWorkRemaining(volumes.size());

			// A folder code present in several volumes keeps the entry from the last volume read.
			for (String folderPath : volumes) {
				String foldersInfo = fsqGetFileContents(null, folderPath, "FOLDERS", "xml", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				loopProgress.worked(1);

				if (foldersInfo == null) {
					continue;
				}

				InputSource input = new InputSource();
				input.setCharacterStream(new StringReader(foldersInfo));

				Document doc = builder.parse(input);

				NodeList nodes = doc.getElementsByTagName("FOLDER"); //$NON-NLS-1$
				for (int i = 0; i < nodes.getLength(); i++) {
					Element element = (Element) nodes.item(i);

					String code = element.getAttribute("ID"); //$NON-NLS-1$
					String hist = element.getAttribute("HIST"); //$NON-NLS-1$
					String[] parents = new String[] { element.getAttribute("MOTH1"), element.getAttribute("MOTH2") }; //$NON-NLS-1$ //$NON-NLS-2$

					NodeList childs = element.getChildNodes();
					Map<String, String> values = new HashMap<>();

					for (int j = 0; j < childs.getLength(); j++) {
						if (childs.item(j).getNodeType() == Element.ELEMENT_NODE) {
							element = (Element) childs.item(j);
							values.put(element.getNodeName().toUpperCase(), element.getTextContent());
						}
					}

					// Folders with a HIST attribute are skipped; only current datasets are kept.
					if (hist == null || hist.isEmpty()) {
						ds.put(code, new X3Dataset(code, values.get("IAD"), folderPath, parents, values.get("LANGS"))); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			datasets = ds;

			progress.worked(10);
		} catch (Exception e) {
			X3CommonCore.logException("Failed to get folder list of " + config.getDisplayString(), e); //$NON-NLS-1$
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}

		// Null when the scan failed with an exception.
		return datasets;
	}

	public String getFolder() {
		return config.getFolder();
	}

	/**
	 * get folder path from the runtime configuration or the adxvolumes file
	 *
	 * @param monitor the progress monitor
	 * @return the volume list
	 */
	public List<String> getVolumes(IProgressMonitor monitor) {
		// Volumes come from cfg/configRuntime.json when it exists, otherwise from adxvolumes;
		// duplicates are dropped and an unknown ADXDIR gives an empty list that stays cached.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			if (volumes == null) {
				volumes = new ArrayList<>();
				// read adxdir value
				String adxDir = getAdxDir();
				progress.worked(80);
				String fileDescriber = null;
				String runtimeInfo = null;

				boolean useRuntimeConf = false;
				if (adxDir != null && !adxDir.isEmpty()) {
					fileDescriber = adxDir + "/cfg/configRuntime.json"; //$NON-NLS-1$
					runtimeInfo = fsqGetFileContents(fileDescriber, false);
					useRuntimeConf = runtimeInfo != null;
					if (useRuntimeConf) {
						StringBuilder buf = new StringBuilder();
						BufferedReader reader = new BufferedReader(new StringReader(runtimeInfo));
						try {
							String line;
							// Lines are joined without separators before the whole text is parsed
							// as JSON.
							while ((line = reader.readLine()) != null) {
								buf.append(line);
							}
						} catch (IOException e) {
							X3CommonCore.logException("Failed to read runtime config!", e);
						}
						try {
							JSONObject runCfg = new JSONObject(buf.toString());
							JSONObject sandbox = runCfg.optJSONObject("sandbox");
							JSONArray dirs = (sandbox == null ? null : sandbox.optJSONArray("directories"));
							for (int i = 0; dirs != null && i < dirs.length(); i++) {
								JSONObject dir = dirs.getJSONObject(i);
								String volume = dir.optString("volume");
								// Entries need both a non-empty volume and a non-empty path; only
								// the path is kept.
								if (!volume.isEmpty()) {
									String path = dir.optString("path");
									if (!path.isEmpty()) {
										if (!volumes.contains(path)) {
											volumes.add(path);
										}
									}
								}
							}

						} catch (JSONException e) {
							X3CommonCore.logException("Runtime config is not valid!", e);
						}

					} else {
						fileDescriber = adxDir + "/adxvolumes"; //$NON-NLS-1$
						runtimeInfo = fsqGetFileContents(fileDescriber, false);
						if (runtimeInfo != null) {
							BufferedReader reader = new BufferedReader(new StringReader(runtimeInfo));

							try {
								String path;
								while ((path = reader.readLine()) != null) {
									path = path.trim();
									// Skips short lines, comments, lines without a ':' after the
									// first character and volume "0:"; "1:/data/x3" gives
									// "/data/x3".
									if (path.length() > 2 && path.charAt(0) != '#' && path.indexOf(":") > 0 && !path.startsWith("0:")) {
										path = path.substring(path.indexOf(":") + 1);
										if (!volumes.contains(path)) {
											volumes.add(path);
										}
									}
								}
							} catch (IOException e) {
								X3CommonCore.logException("Failed to read adxvolume!", e);
							}
						}
					}
				}
				progress.worked(20);
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}

		}

		return volumes;
	}

	/**
	 * Returns the first solution.xml found in volume order, or "" when none exists.
	 */
	public String getSolutionContent() {
		String content;
		IProgressMonitor monitor = new NullProgressMonitor();
		for (String volume : getVolumes(monitor)) {
			// try to find the solution file
			content = fsqGetFileContents(null, volume, "solution", "xml", false);
			if (content != null) {
				return content;
			}
		}
		return "";
	}

	/**
	 * @return the debug proxy address if it's configured
	 */
	@Override
	public URI getDebugProxyAddress() {
		String adxDir = getAdxDir();
		String proxyConf = null;
		// dbgp://localhost:5006
		if (debugProxyAddress == null && adxDir != null && !adxDir.isEmpty()) {
			proxyConf = fsqGetFileContents(adxDir + "/cfg/debugProxy.json", false);
			boolean json = proxyConf != null;
			if (proxyConf == null) {
				proxyConf = fsqGetFileContents(adxDir + "/debugProxy.conf", false);
			}
			if (proxyConf != null) {
				BufferedReader reader = new BufferedReader(new StringReader(proxyConf));
				String host = "";
				int port = 0;
				try {
					String line;
					if (json) {
						// The members of the JSON object are read as the key=value lines of
						// debugProxy.conf.
						JSONObject cfg = new JSONObject(proxyConf);
						StringBuilder lines = new StringBuilder();
						for (Iterator<String> keys = cfg.keys(); keys.hasNext();) {
							String key = keys.next();
							lines.append(key).append('=').append(cfg.optString(key)).append('\n');
						}
						reader = new BufferedReader(new StringReader(lines.toString()));
					}
					while ((line = reader.readLine()) != null) {
						int p = line.indexOf("=");
						if (p > 0) {
							// Keys are lower-cased; "host"/"proxy.host" and "port"/"proxy.port"
							// are accepted, and a later line overrides an earlier one.
							String key = line.substring(0, p).toLowerCase();
							String value = line.substring(p + 1);
							if ("proxy.host".equals(key) || "host".equals(key)) {
								host = value;
							} else if ("proxy.port".equals(key) || "port".equals(key)) {
								port = Integer.parseInt(value, 10);
							}
						}
					}

					debugProxyAddress = URI.createURI("dbgp://" + host + ":" + port);
				} catch (IOException e) {
					X3CommonCore.logException("Failed to read debug proxy configuration!", e);
				} catch (Exception e) {
					X3CommonCore.logException("Debug proxy address not valid!", e);
				}
			}
		}
		return debugProxyAddress;
	}

	/**
	 * Null when the locker file is absent or unreadable, which callers may read as no current
	 * lock.
	 */
	@Override
	public String getUpdateLockerFileContent() {
		return fsqGetFileContents(config.getFolder(), UPDATE_LOCKER_DIR, UPDATE_LOCKER_NAME, UPDATE_LOCKER_EXTENSION, false);
	}

	/**
	 * The path is split as in getFileParts(), relative to the connection folder.
	 */
	public String putFile(String filePath, String content) {
		String[] parts = getFileParts(filePath);
		return fsqPutFileContents(config.getFolder(), parts[0], parts[1], parts[2], content, false);
	}

	@Override
	public String putUpdateLockerFileContent(String content) {
		// delete locker if content is null
		if (content == null) {
			// A null content removes the locker instead of writing an empty file.
			return fsqDeleteFile(new CSadFsqFile(config.getFolder(), UPDATE_LOCKER_DIR, UPDATE_LOCKER_NAME, UPDATE_LOCKER_EXTENSION), false);
		}
		return fsqPutFileContents(config.getFolder(), UPDATE_LOCKER_DIR, UPDATE_LOCKER_NAME, UPDATE_LOCKER_EXTENSION, content, false);
	}

}
