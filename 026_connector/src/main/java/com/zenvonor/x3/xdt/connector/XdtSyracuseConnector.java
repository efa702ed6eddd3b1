package com.zenvonor.x3.xdt.connector;

import com.ixvodex.util.json.JSONArray;
import com.ixvodex.util.json.JSONException;
import com.ixvodex.util.json.JSONObject;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtSessionInfo;
import com.zenvonor.x3.xdt.common.core.connector.ConnectionError;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.ExecutionError;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.connector.X3CredentialsContext;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteMethod;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3Result;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3ResultHelper;
import com.zenvonor.x3.xdt.common.core.diagnostics.DataCollector;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.core.http.SDataResponse;
import com.zenvonor.x3.xdt.common.core.http.X3AuthenticationHandler;
import com.zenvonor.x3.xdt.common.core.http.X3HttpClient;
import com.zenvonor.x3.xdt.common.core.metadata.X3Dataset;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.connector.syracuse.JsonMapper;
import com.zenvonor.x3.xdt.connector.syracuse.SyraCvgSession;
import com.zenvonor.x3.xdt.connector.syracuse.SyraDiagnosis;
import com.zenvonor.x3.xdt.connector.syracuse.SyraEndpoint;
import com.zenvonor.x3.xdt.connector.syracuse.SyraLocale;
import com.zenvonor.x3.xdt.connector.syracuse.SyraObject;
import com.zenvonor.x3.xdt.connector.syracuse.SyraResourceList;
import com.zenvonor.x3.xdt.connector.syracuse.SyraSession;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.turbomanage.httpclient.HttpDelete;
import com.turbomanage.httpclient.HttpGet;
import com.turbomanage.httpclient.HttpPost;
import com.turbomanage.httpclient.HttpPut;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
* XDT Syracuse connector.
*/
public class XdtSyracuseConnector extends XdtAbstractConnector {

	/** Classic collaborationId (default) */
    private static final String COLLABORATION_PATH = "/sdata/syracuse/collaboration/syracuse";

    /** Default reading timeout (ms) */
	public static final int DEFAULT_READ_TIMEOUT = 30000;
	
	/** Default long polling timeout (ms) */
	public static final int LONG_POLLING_TIMEOUT = 120000;
	
	/** Extract csid from Location header */
	private static final Pattern sessionsPattern = Pattern.compile(".*\\$(sessions|studio)\\('([\\w\\-]+)'\\)");

	/** Client tick threshold (ms) */
    private static final int TICK_THRESHOLD = 120000;

    /** HTTP Client */
    private X3HttpClient http;

    /** Last registered uuid */
    private String uuid;

    /** Syracuse session csid */
    private String csid;

    /** Syracuse protocol version */
    private int protocolVersion = 2;

    /** Complete endpoint path */
    private String endpointFullPath;

    /** Full studio base URL */
    private String studioBaseUrl;

    /** Full session base URL (/trans...) */
    private String sessionBaseUrl;

    /** Last connected tick (ms) */
    private long lastConnectedTick = 0;

    /** Last connected state */
    private boolean lastConnectedState;

    /** Current request track Id */
    private AtomicInteger trackId = new AtomicInteger(0);

    /** Last track id terminated */
    private AtomicInteger lastTrackId = new AtomicInteger(0);

    /** JSON mapper */
    private JsonMapper mapper = JsonMapper.getDefault();

    /** Last error status */
    private IStatus status;

    /** Last error message */
    private String lastMessage;

    /** Current endpoint & dataset */
    private X3Dataset dataset;

    /** No result Result */
    private static final String NO_RESULT = "";

    /** Win 0 */
    private static final String WIN_ZERO = "{ \"win\": \"A\", \"xid\": \"@@0\" }";

	/**
	 * Constructor.
	 *
	 * @param config the connection parameters
	 */
	public XdtSyracuseConnector(X3ConnectionConfig config) {
		super(config);
	}

	/**
	 * Get the engine version.
	 * 
	 * @return the engine version
	 */
	public String getEngineVersion() {
		try {
			JSONObject o = sendOperation("getEngineVersion", null);
			return o.optString("$result", NO_RESULT).trim();
		} catch (Exception e) {
			X3CommonCore.logException("Failed to get engine version: ", e);
		}
		// Also null when sendOperation threw; the failure is only logged.
		return null;
	}

	/**
	 * Connect to the Syracuse server.
	 * 
	 * @param monitor the progress monitor.
	 * @return true if success
	 * @throws Exception if any exception occurs
	 */
	public boolean connect(IProgressMonitor monitor) throws Exception {
		// Try to connect one more time in case of failure
		int retries = 1;
		IStatus status = null;
		while (!(status = tryConnect(monitor)).isOK() && retries-- > 0);

		// An error occurs : throw an exception
		if (!status.isOK())
			throw new Exception(status.getMessage());

		// Connected
		return status.isOK();
	}

	/**
	 * Try to connect to the Syracuse server.<br>
	 * This method is called twice in case of failure.
	 * 
	 * @param monitor the progress monitor.
	 * @return the status code
	 */
	private IStatus tryConnect(IProgressMonitor monitor) {
		try {

			// Called before any setup so a bad endpoint configuration fails here, inside the try,
			// and becomes an ERROR status.
			config.getEndpoint();
			ensureHttpSession(monitor);
			
			// Loads the dataset before the session is created; getFolder caches it in the dataset
			// field.
			getFolder();
			ensureClassicSession(monitor);
			
		} catch (Exception e) {
			return new StatusInfo(IStatus.ERROR, e.getMessage());
		}

		return StatusInfo.OK_STATUS;
	}

	/**
	 * Create the HTTP client
	 * 
	 * @param monitor progress monitor
	 * @throws Exception if any error occurs
	 */
	private void createHttpClient(IProgressMonitor monitor) throws Exception {
		try {

			// Compute host URL
			Endpoint ep = config.getEndpoint();
			String host = ep.getHostUrl();

			// Create HTTP client
			http = new X3HttpClient(host);
			X3Language language = new X3Language(config.getLanguage());
			http.setAcceptLanguage(language.getLocale());
			http.setConnectionTimeout(10000);
			http.setReadTimeout(DEFAULT_READ_TIMEOUT);

			// Authentication managment
			http.setAuthenticationHandler(new X3AuthenticationHandler() {

				@Override
				public Credentials getCredentials() {
					return config.getX3Credential();
				}

				@Override
				public Credentials requestCredentials() {

					// Request to change credentials
					Credentials[] cred = { getCredentials() };
					Endpoint ep = config.getEndpoint();
					return XdtSyracuseConnector.this.requestCredentials(new X3CredentialsContext(ep, cred[0], null));
				}
			});

		} finally {
			if (monitor != null)
				monitor.done();
		}
	}

	/**
	 * Authenticate the current user to the endpoint.<br>
	 * This method will request missing credentials.
	 * 
	 * @param ep the endpoint
	 * @param cred is the credentials to use
	 * @return the status code
	 */
	private IStatus authenticate(Endpoint ep, Credentials[] cred) {

		// Authenticate
		boolean authFailed = !http.authenticate(cred[0]);
		if (authFailed) {
			Credentials newCred = requestCredentials(new X3CredentialsContext(ep, cred[0], null));
			if (newCred == null)
				return new StatusInfo(IStatus.ERROR, "Authentication failed: No credentials");

			// Try again with new credentials
			cred[0] = newCred;
			authFailed = !http.authenticate(cred[0]);
		}

		// Can't authenticate
		if (authFailed)
			return new StatusInfo(IStatus.ERROR, "Authentication failed");

		// OK
		return StatusInfo.OK_STATUS;
	}

	/**
	 * Retrieve the client info object.
	 * 
	 * @return the request body
	 */
	@SuppressWarnings("resource")
	public static JsonGenerator getJsonClientInfo() {
		StringWriter sw = new StringWriter();
		JsonFactory f = new JsonFactory();
		JsonGenerator g = null;
		try {
			g = f.createGenerator(sw);

			// Fill register parameters
			g.writeStartObject();
			g.writeStringField("$uuid", X3CommonCore.getDefault().getClientId());
			g.writeStringField("$wsid", X3CommonCore.WORKSPACE_SESSION_ID);
			g.writeStringField("$username", System.getProperty("user.name"));
			g.writeStringField("$clientName", "studio.eclipse");
			g.writeStringField("$clientVersion", X3CommonCore.getDefault().getBundleVersionString());
			g.writeStringField("$platform", System.getProperty("eclipse.product"));
			g.writeStringField("$platformVersion", System.getProperty("eclipse.buildId"));
			g.writeStringField("$javaVersion", System.getProperty("java.version"));
			g.writeStringField("$javaVM", System.getProperty("java.vm.name"));

		} catch (IOException e) {
			throw new ExecutionError("Failed to build connection information", e);
		}

		return g;
	}

	/**
	 * Register studio on the host
	 * 
	 * @param monitor the progress monitor
	 * @return true if the startup is successful
	 * @throws Exception if any error occurs
	 */
	private boolean registerStudio(IProgressMonitor monitor) throws Exception {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {

			// Build UUID
			uuid = X3CommonCore.getDefault().getClientId();

			// Extract  info
			Endpoint ep = config.getEndpoint();
			String host = ep.getHostUrl();
			Credentials x3Cred = config.getX3Credential();

			// Set credentials and authenticate
			Credentials[] cred = new Credentials[] { x3Cred };

			JsonGenerator g = getJsonClientInfo();
			g.close();

			// Build the request
			String data = ((StringWriter) g.getOutputTarget()).toString();

			// Authentify
			IStatus authStatus = authenticate(ep, cred);

			// Register studio
			HttpPost post = new HttpPost("/studio/$register", null, "application/json; vnd.sage=syracuse; charset=utf-8",
					data.getBytes(StandardCharsets.UTF_8));
			HttpResponse resp = http.jsonExecute(post);
			if (resp == null)
				throw new ConnectionError("Server unavailable at '" + host);
			progress.worked(70);

			// If still unauthorized try to reconnect one more time
			int attempt = 2;
			SubMonitor loopProgress = progress.newChild(30).setWorkRemaining(attempt);
			// At most two more authenticate-and-post rounds, run while authentication failed or
			// the post got 401 with credentials still set.
			while (attempt-- > 0 && (!authStatus.isOK() || (resp.getStatus() == 401 && cred[0] != null))) {
				progress.setBlocked(new StatusInfo(IStatus.INFO, "Waiting for user input"));

				authStatus = authenticate(ep, cred);
				resp = http.jsonExecute(post);
				if (resp == null)
					throw new ConnectionError("Server unavailable at '" + host);
				loopProgress.worked(1);
			}
			progress.clearBlocked();

			// Extract content type
			String body = resp.getBodyAsString();
			JSONObject json = null;
			List<String> content_type = resp.getHeaders().get("content-type");
			if (content_type != null && body != null && !body.isEmpty()
					&& content_type.get(0).indexOf("application/json") != -1) {

				// Extract json
				json = safeGetJson(body);
			}

			// Check response
			if (resp.getStatus() != HttpURLConnection.HTTP_OK) {

				String error = null;
				if (json != null) {
					JSONArray diags = json.optJSONArray("$diagnoses");
					if (diags != null) {
						JSONObject d = diags.optJSONObject(0);
						error = d != null ? ("[" + d.optString("$severity") + "] "
								+ d.optString("$message")) : "<unknown>";
					}
				}

				if (error == null)
					error = body;

				throw new Exception("Failed to register studio on '" + host + "' server: " + resp.getStatus() + " " + error);
			}

			// Handle long polling timeout
			int longPollingMillis = json == null ? LONG_POLLING_TIMEOUT : json.optInt("$longPollingMillis", LONG_POLLING_TIMEOUT);
			// The read timeout is 20% above the server's long-polling period, so a full poll ends
			// before the socket times out. Example: 120000 ms becomes 144000 ms.
			http.setReadTimeout((int) (longPollingMillis * 1.2));

			// Handle protocol version
			if (json != null)
				protocolVersion = json.optInt("$version", 0);

		} finally {
			if (monitor != null)
				monitor.done();
		}

		// No error occured
		return true;
	}

	/**
	 * Create a classic Syracuse session (eclipse session)
	 * 
	 * @param monitor the progress monitor
	 * 
	 * @throws Exception if unable to create the server session
	 */
	private void ensureClassicSession(IProgressMonitor monitor) throws Exception {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		// If already set, don't do anything
		if (csid != null)
			return;

		try {

			// Check endpoint value
			if (endpointFullPath == null) {
				SyraEndpoint sep = getEndpoint(config.getEndpoint().getDataset(), progress.newChild(30));
				if (sep == null)
					throw new Exception("Failed to create Eclipse session : Bad endpoint '" + config.getEndpoint().getDataset() + "'");

				// Checking done
				endpointFullPath = sep.getFullPath();
			}
			progress.setWorkRemaining(70);

			// Create the session
			prepareJsonRequest();

			// Ensure referer is present
			http.addHeader("referer", http.getBaseUrl());

			// Create session request
			HttpPost post = new HttpPost(getSessionUrl(true), null, "application/json; vnd.sage=syracuse; charset=utf-8",
					"{\"settings\":{}}".getBytes(StandardCharsets.UTF_8));
			HttpResponse resp = http.jsonExecute(post);
			// retries starts at 0, so the condition "retries-- > 0" is false at once and the loop
			// body never runs.
			for (int retries = 0; retries-- > 0 && ((resp == null || resp.getStatus() != 200)); ) {

				if (resp != null && resp.getStatus() == 401) {

					// Force client reconnection
					throw new Exception("Need reconnection");
				}
				Thread.sleep(300);

				// Retry request
				resp = http.jsonExecute(post);
			}

			if (resp == null)
				throw new ConnectionError("Failed to create Eclipse session : Server unavailable");

			// Get the jsession
			Map<String, List<String>> headers = resp.getHeaders();
			List<String> locations = headers.get("location");
			if (locations != null) {

				// Parse session id
				String loc = locations.get(0);
				Matcher match = sessionsPattern.matcher(loc);
				if (match.matches())
					csid = match.group(2);
			}

			// Any status other than 200 is an error, even when a csid was parsed from Location
			// above.
			if (resp.getStatus() != 200) {

				String body = resp.getBodyAsString();
				String error = null;
				if (isJsonContent(resp, body))
					error = buildErrorMessage(body);

				// Finalize error
				if (error == null)
					error = body;

				// Don't keep a half-created session after a failure
				disconnect(true, monitor);

				// Display error
				throw new Exception("Failed to create Eclipse session : " + error);
			}

		} finally {
			if (monitor != null)
				monitor.done();
		}
	}

	/**
	 * Retrieve the studio base URL
	 * 
	 * @return the studio base path
	 */
	private String getStudioBaseUrl() {

		// Do we have to build it?
		if (studioBaseUrl == null)
			studioBaseUrl = "/studio/" + (protocolVersion < 2 ? config.getEndpoint().getDataset() : endpointFullPath);
		return studioBaseUrl;
	}

	/**
	 * Retrieve the session base url
	 * 
	 * @return the session base path
	 */
	private String getSessionUrl() {
		return getSessionUrl(false);
	}

	/**
	 * Retrieve the session base url
	 * 
	 * @param connect if we are in the connection process
	 * @return the session base path
	 */
	private String getSessionUrl(boolean connect) {
		if (sessionBaseUrl == null)
			sessionBaseUrl = "/trans/" + endpointFullPath + (protocolVersion < 2 ? "/$sessions" : "/$studio");
		// During connection "?f=" is appended to create the session; afterwards the csid selects
		// the session. Before a csid exists this yields "('null')".
		return sessionBaseUrl + (!connect ? "('" + csid + "')" : "?f=");
	}

	/**
	 * Disconnect from the Syracuse server.
	 * 
	 * @param keepContext keep the context for debug purpose
	 * @param monitor the progress monitor
	 * @return true if the objects are cleared successfully
	 */
	@Override
	public boolean disconnect(boolean keepContext, IProgressMonitor monitor) {

		// Close current session
    	if (DataCollector.getInstance().isEnabled())
    		DataCollector.getInstance().append("sessions", "disconnect " + csid);

    	// If a session exists
		if (csid != null) {

			// Send a delete
			HttpRequest request = new HttpDelete(getSessionUrl(), null);
			// Cleared before the DELETE, so the session counts as gone whatever the server
			// answers, and a second disconnect sends nothing.
			csid = null;

			String error = null;
			HttpResponse resp = http.jsonExecute(request);

			if (DataCollector.getInstance().isEnabled())
				DataCollector.getInstance().append("sessions", "disconnect " + csid + " status="
						+ (resp == null ? "-1" : resp.getStatus()));

			// Everything was done
			if (resp != null && resp.getStatus() == HttpURLConnection.HTTP_OK)
				return true;

			// The request failed
			if (resp != null) {
				String body = resp.getBodyAsString();
				if (isJsonContent(resp, body))
					error = buildErrorMessage(body);
				if (error == null)
					error = body;
			}

			if (DataCollector.getInstance().isEnabled())
				DataCollector.getInstance().append("sessions", "disconnect " + csid + " error=" + error);
		}

		return false;
	}

	/**
	 * Retrieve the remote address.
	 * 
	 * @return the remote address
	 */
	public InetAddress getHostAddress() {
		return null;
	}

	/**
	 * Retrieve the local address.
	 * 
	 * @return the local address
	 */
	public InetAddress getLocalHostAddress() {
		return XdtEnvironment.getLocalAddress();
	}

	/**
	 * Update a syracuse source file.
	 * 
	 * @param folder the folder to update
	 * @param filename the filename
	 * @param content the new content
	 * @return true if update is done properly
	 */
	public boolean sadfsqUpdateSource(String folder, String filename, String content) {

		try {

			// Send data
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("folder", folder);
			data.put("filename", filename);
			data.put("content", content);

			JSONObject result = sendOperation("update", data);
			return result.optBoolean("$result", false);

		} catch(Exception e) {
			X3CommonCore.logException("Failed to update " + folder + "/" + filename + ": ", e);
		}

		// Error during process
		return false;
	}

	/**
	 * Retrieve file list of a shared folder
	 * 
	 * @param folder the folder key
	 * @param extension file extension
	 * @param directory needed directory
	 * @return the file list
	 */
	public String[] getFileList(String folder, String extension, String directory) {

		String[] res = null;
		try {

			// Send data
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("folder", folder);
			data.put("extension", extension);
			data.put("directory", directory);

			JSONObject result = sendOperation("getFileList", data);
			JSONArray array = result.optJSONArray("$result");
			if (array != null) {

				// Create a string array
				res = new String[array.length()];

				// Fill the array with file names
				for (int i = 0; i < array.length(); i++)
					res[i] = array.optString(i);

				return res;
			}

		} catch(Exception e) {
			X3CommonCore.logException("Failed to get file list of " + folder + "/" + directory + "." + extension + ": ", e);
		}

		// Error during process
		return res;
	}

    /**
     * Retrieve the session list for a syracuse server for a specific user and a specific folder.
     * 
     * @param folder is the target folder
     * @param filter is the session filter
     * 
     * @return session list for this user on the specified folder
     */
	@Override
	public XdtSessionInfo[] getSessionsList(String folder, String filter) {

		// Retrieve dataset and normalize hub url path
		getFolder();

		// Not an Etna dataset
		if (this.dataset == null || !dataset.isEtna())
			return super.getSessionsList(folder, filter);

		// QUERY ONLY Etna folder
		SDataResponse resp = http.sdataQuery(
				COLLABORATION_PATH,
				"sessionInfos",
				"userName eq '" + config.getX3Login() + "' and dataset eq '" + dataset.getName() + "'");
		if (resp == null)
			return new XdtSessionInfo[] { };

		// Handle non 200 content
		String body = resp.getBodyAsString();

		// Extract and convert content
		SyraResourceList<SyraSession> list = mapper.getSessions(body);
		if (resp.getStatus() != HttpURLConnection.HTTP_OK) {

			// Extract and format error message
			buildErrorMessage(list);
			return new XdtSessionInfo[0];
		}

		return buildSessionInfo(list.getResources());
	}

	/**
     * Retrieve the session list for either curent folder or all folders depending of the Eclipse / folder properties.
     * 
     * @param filter is the session filter
     * @return session list either for the current or for all folders
     */
	@Override
	public XdtSessionInfo[] getSessionsList(String filter) {

		// Retrieve dataset and normalize hub url path
		getFolder();

		// Not an Etna dataset
		if (this.dataset == null || !dataset.isEtna())
			return super.getSessionsList(filter);

		// Query all ETNA SESSIONS
		return this.getSessionsList("", filter);
	}

	/**
	 * Attach to a process. Etna sessions are attached through the studio service.
	 */
	@Override
	public X3Result attachProcess(String host, int port, String SID) throws UnsupportedEncodingException {

		// Not an Etna dataset
		if (this.dataset == null || !dataset.isEtna()) {
			return super.attachProcess(host, port, SID);
		}

		// Attach to the Etna session
		JSONObject json = new JSONObject();
		HttpPost post = null;
		try {
			json.putOpt("$sid", SID);

			post = new HttpPost(
					"/studio/$attach('" + SID + "')",
					null,
					"application/json; vnd.sage=syracuse; charset=utf-8",
					json.toString().getBytes(StandardCharsets.UTF_8));

		} catch (JSONException e) {
			// If the JSON fails to build, post stays null and is passed to jsonExecute.
			e.printStackTrace();
		}

		HttpResponse resp = http.jsonExecute(post);
		if (resp == null)
			throw new ExecutionError("Null response");

		// Handle non 200 content
		String body = resp.getBodyAsString();
		if (resp.getStatus() != HttpURLConnection.HTTP_OK) {

			// Extract and format error message
			String error = null;
			if (isJsonContent(resp, body))
				error = buildErrorMessage(body);

			// Finalize error
			if (error == null)
				error = body;

			throw new ExecutionError(error);
		}

		return X3ResultHelper.getTypedResult(X3Result.class, "1");
	}

	/**
	 * Create the session informations
	 * 
	 * @param list is the sessions list
	 * @return the @XdtSessionInfo[] filled
	 */
	private XdtSessionInfo[] buildSessionInfo(List<SyraSession> list) {

		// No sessions
		if (list == null || list.size() == 0)
			return new XdtSessionInfo[0];

		// Fill sessions
		XdtSessionInfo[] sessions = new XdtSessionInfo[list.size()];
		int i = 0;

		// Fill session infos
		for (SyraSession s : list) {

			XdtSessionInfo session = sessions[i++] = new XdtSessionInfo();
			session.setFolder(s.getDataset());
			session.setId(s.getSid());
			session.setUser(s.getUserName());
			session.setMachine(s.getServerName());
			session.setProcess("etna");
			session.setHost(s.getPeerAddress());
			session.setFunction(s.getLastUrl());
		}

		// Session infos
		return sessions;
	}

	/**
	 * Check the connection for timeout problem
	 *
	 * @return true if the connection is alive
	 */
	public boolean isConnected() {
		// Http & Session is still set?
		if (http == null || csid == null)
			return false;

		// Avoid to much requests
		long current = System.currentTimeMillis();
		if (current - lastConnectedTick > TICK_THRESHOLD) {
			lastConnectedTick = current;

			// Get the status and assume it's connected
			IStatus status = getStatus();
			// A missing status counts as connected. The status is read at most once per
			// TICK_THRESHOLD (120 s); in between the cached state is returned.
			lastConnectedState = (status == null || status.isOK());
		}

		return lastConnectedState;
	}

	/**
	 * Get the status of the connection. Result may be null if no error occurred.
	 * 
	 * @return status or null if everything is ok
	 */
	public IStatus getStatus() {
		return status;
	}

	/**
	 * The current status message
	 * 
	 * @return the current status message
	 */
	public String getStatusMessage() {
		return lastMessage;
	}

	/**
     * Retrieve the content of a specific file on the server.
     * 
     * @param folderCode is the folder code
     * @param dir is the relative directory
     * @param filename is the file name
     * @param extension is the extension type
     * 
     * @return the file content
     */
	public String sadfsqGetFileContent(String folderCode, String dir, String filename, String extension) {
		try {

			// Send data
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("folder", folderCode);
			data.put("directory", dir);
			data.put("filename", filename);
			data.put("extension", extension);

			JSONObject result = sendOperation("readFile", data);
			return result.optString("$result");

		} catch(Exception e) {
			X3CommonCore.logException("Failed to read file " + folderCode + "@" + dir + "/" + filename + "." + extension + ": ", e);
		}

		// Error during process
		return null;
	}

    /**
     * Check if a file exists on the current server.
     * 
     * @param folderCode is the folder code
     * @param filename is the file name
     * @param extension is the extension type
     * @param dir is the relative directory
     * 
     * @return true when file exists; false else
     */
	public boolean isFileOnServer(String folderCode, String filename, String extension, String dir) {
		try {

			// Send data
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("path", dir + "/" + filename + "." + extension);
			data.put("folder", folderCode);

			JSONObject result = sendOperation("fileExist", data);
			return result.optBoolean("$result", false);

		} catch(Exception e) {
			X3CommonCore.logException("Failed to check file exitence of " + folderCode + "@" + dir + "/" + filename + "." + extension + ": ", e);
		}

		// Error during process
		return false;
	}

	/**
     * Retrieve the file size or last modified date.
     * 
     * @param filePath is the file path
     * @return the file stamp
     */
	public String getFileStamp(String filePath) {
		try {

			// Send data
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("path", filePath);

			JSONObject result = sendOperation("getFileStamp", data);
			return result.optString("$result", null);

		} catch(Exception e) {
			X3CommonCore.logException("Failed to get filestamp of " + filePath + ": ", e);
		}

		// Error during process
		return null;
	}

	/**
     * Retrieve the file size.
     * 
     * @param filePath is the file path
     * @return the file size
     */
	public int getFileSize(String filePath) {
		try {

			// Send data
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("path", filePath);

			JSONObject result = sendOperation("getFileSize", data);
			return result.optInt("$result", 0);

		} catch(Exception e) {
			X3CommonCore.logException("Failed to get file size of " + filePath + ": ", e);
		}

		// Error during process
		return 0;
	}

	/**
     * Delete a server file.
     * 
     * @param filePath is the file path
     */
	public void deleteFile(String filePath) {
		try {

			// Send data
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("path", filePath);

			JSONObject result = sendOperation("deleteFile", data);
			result.optString("$result", NO_RESULT).trim();

		} catch(Exception e) {
			X3CommonCore.logException("Failed to delete file: ", e);
		}
	}

	/**
     * Delete a server file.
     * 
     * @param folder is the shared folder
     * @param filePath is the file path
     */
	public void deleteFile(String folder, String filePath) {
		try {

			// Send data
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("path", filePath);
			data.put("folder", folder);

			JSONObject result = sendOperation("deleteFile", data);
			result.optString("$result", NO_RESULT).trim();

		} catch(Exception e) {
			X3CommonCore.logException("Failed to delete file: ", e);
		}
	}

	/**
	 * Write a file content to a server location.
	 * 
	 * @param filePath is the file path
	 * @param content is the file content
	 * @return always null
	 */
	public String putFile(String filePath, String content) {
		try {

			// Send data
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("path", filePath);
			data.put("content", content);

			JSONObject result = sendOperation("writeFile", data);
			result.optString("$result", NO_RESULT).trim();

		} catch(Exception e) {
			X3CommonCore.logException("Failed to write file: ", e);
		}
		return null;
	}

	/**
	 * Invokes a remote process.
	 * 
	 * @param method the method to invoke
	 * @param args the arguments
	 * @return the result
	 */
	@Override
	protected XdtRemoteCallResult invokeChecked(XdtRemoteMethod method, Object[] args) {

		Endpoint ep = config.getEndpoint();
		String value = null;
		Map<Integer, Object> outValues = null;

		// Create a monitor
		IProgressMonitor monitor = new NullProgressMonitor();

		try {

			// Checks session status
			ensureHttpSession(monitor);
			ensureClassicSession(monitor);

			// Sequential call synchronization
			if (!trackId.compareAndSet(lastTrackId.get(), lastTrackId.get()))
				throw new Exception("Synchronization issue on request: " + trackId + "/" + lastTrackId);

			// Build the action
            String action = buildAction(method, args);

            // Invoke the function
            HttpResponse resp = invokeFunc(getActionType(method), action);

			// Handle non 200 content
			String body = resp.getBodyAsString();
            // Returns null when sap.rpc is present but has no "json" object; getSapError below
            // then throws.
            JSONObject json = getSapJsonObject(body);

			if (resp.getStatus() == HttpURLConnection.HTTP_OK) {

				// Control if there is any syracuse error
				IStatus s = getSapError(json);
				setLastError(s);
				if (!s.isOK())
					throw new Exception(s.getMessage());

				// Get the result
				value = getFuncResultString(json);
				outValues = getOutValues(json);

			} else {

				// Extract and format error message
				if (resp.getStatus() == HttpURLConnection.HTTP_INTERNAL_ERROR)
					throw new ConnectionError("500 Status: " + body);

				// Handle application/json content
				if (isJsonContent(resp, body)) {
					String error = buildErrorMessage(body);
					if (error != null)
						throw new RuntimeException(error);
				}

				// Any other status without a diagnosis fails with its body
				throw new RuntimeException(resp.getStatus() + " Status: " + body);
			}

		} catch (UnsupportedEncodingException e) {
			X3CommonCore.logException(e);

		} catch (Exception e) {
			X3CommonCore.logException("Failed to invoke method '" + method.name + " on " + ep, e);

			// Runtime errors, including ConnectionError and ExecutionError, are rethrown as they
			// are; checked ones are wrapped in ExecutionError.
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;

			throw new ExecutionError(e);

		}

		// Create result object
		return new XdtRemoteCallResult(args, value, outValues);
	}

	/**
	 * Retrieve the sap json object.
	 * 
	 * @param body the response body
	 * @return the rpc json object
	 */
	private JSONObject getSapJsonObject(String body) {

		// Extract json
		JSONObject res = safeGetJson(body);

		// Parse sap Object
		JSONObject sap = res.optJSONObject("sap");
		if (sap == null)
			return new JSONObject();

		// Parse rpc command
		JSONObject rpc = sap.optJSONObject("rpc");
		if (rpc == null)
			return new JSONObject();

		return rpc.optJSONObject("json");
	}

	/**
	 * Retrieve the result of a function.
	 * 
	 * @param json the sap object
	 * @return the result
	 */
	private String getFuncResultString(JSONObject json) {

		// Parse the result object
		JSONObject ret = json.optJSONObject("return");
		// A missing "return" object gives an empty string, not null.
		return ret == null ? "" : ret.optString("resu", "");
	}

	/**
	 * Retrieve modified parameters.
	 * 
	 * @param json the sap object
	 * @return the result
	 */
	private Map<Integer, Object> getOutValues(JSONObject json) {

		// Retrieve array parameters
		JSONArray params = json.optJSONArray("params");
		if (params == null)
			return null;

		Map<Integer, Object> values = new HashMap<Integer, Object>();
		for (int i = 0; i < params.length(); i++) {
			JSONObject param = params.optJSONObject(i);
			if (param != null)
				values.put(param.optInt("num"), param.optString("resu"));
		}
		return values;
	}

	/**
	 * Retrieve error message if any.
	 * 
	 * @param json the sap object
	 * @return the error status, OK if none
	 */
	private IStatus getSapError(JSONObject json) {
		// Control if there is any syracuse error
		JSONObject res = json.optJSONObject("result");
		if (res == null)
			return StatusInfo.OK_STATUS;

		// Control if an error is thrown
		int errn = res.optInt("errn", 0);
		// errn 0 or missing means no error.
		if (errn == 0)
			return StatusInfo.OK_STATUS;

		String errp = res.optString("errp", "");
		String errm = res.optString("errm", "");
		res.optInt("errt", 0);
		int errl = res.optInt("errl", 0);

		// Throw the error message
		return new StatusInfo(IStatus.ERROR, ("Error " + errn + " [" + errm + "] at " + errp + "(" + errl + ":0)"));
	}

	/**
	 * Retrieve error message if any.
	 * 
	 * @param body the response body
	 * @return the error status, OK if none
	 */
	private IStatus getSapError(String body) {

		// Extract json
		JSONObject json = getSapJsonObject(body);
		return getSapError(json);
	}

	/**
	 * Retrieve the valid languages.
	 *
	 * @param monitor the progress monitor
	 * @return an array of languages
	 * @throws Exception if any error occurs
	 */
	@Override
	public List<X3Language> getLanguages(IProgressMonitor monitor) throws Exception {

		// Ensure http is well setup
		ensureHttpSession(monitor);
		prepareJsonRequest();

		// Execute a standard query
    	SDataResponse resp = http.sdataQuery(COLLABORATION_PATH, "localePreferences", "enabled eq true");
    	if (resp == null)
    		throw new ConnectionError("Server unavailable");
    	String body = resp.getBodyAsString();

    	// Prepare response
    	List<X3Language> languages = new ArrayList<X3Language>();

		// Return languages
		if (resp.isJson()) {

			// Parse
			SyraResourceList<SyraLocale> list = mapper.getLocales(body);

			// Format a readable error message
			buildErrorMessage(list);

			// Change language format
			List<SyraLocale> locales = list.getResources();
			for (SyraLocale locale : locales) {
				if (locale.getCode() != null)
					languages.add(new X3Language(locale.getCode(), locale.getCode(), locale.getDescription()));
			}

			return languages;
		}

		if (resp.getStatus() != HttpURLConnection.HTTP_OK) {
		}

		return languages;
	}

	/**
     * Get the valid folders list.
     * 
     * @param monitor is the progress monitor
     * @return valid folders list
     * 
     * @throws Exception if any error occurs
     */
	@Override
	public List<X3Dataset> getDatasets(IProgressMonitor monitor) throws Exception {

		// Retrieve the the server endpoints
		List<SyraEndpoint> endpoints = getEndpoints(monitor);

		// Change endpoing format
		List<X3Dataset> folders = new ArrayList<X3Dataset>();

		// Filter X3 folders
		for (SyraEndpoint ep : endpoints) {
			// Keeps endpoints with a dataset whose protocol or application is "x3".
			if (ep.getDataset() != null && ("x3".equals(ep.getProtocol()) || "x3".equals(ep.getApplication())))
				folders.add(new X3Dataset(ep.getDataset(), ep.getX3ServerFolder(), ep.getUseEtna()));
		}

		return folders;
	}

	/**
     * Retrieve the shared folder linked to a specific endpoint.
     * 
     * @return endpoint shared folder
     */
	public String getFolder() {

		// Was computed
		if (dataset != null) {
			return dataset.getFolder();
		}

		// Ensure http session
		try {
			ensureHttpSession(new NullProgressMonitor());
		} catch (Exception e) {
			throw new ExecutionError("Failed to create HTTP session", e);
		}
		prepareJsonRequest();

		// Execute a standard query
    	SDataResponse resp = http.sdataQuery(COLLABORATION_PATH, "endPoints.$details", "dataset eq '" + config.getDataset() + "'");
    	if (resp == null)
    		throw new ConnectionError("Server unavailable");
    	String body = resp.getBodyAsString();
		if (resp.isJson()) {

			// Parse
			SyraResourceList<SyraEndpoint> list = mapper.getEndpoints(body);

			// Format a readable error message
			buildErrorMessage(list);

			List<SyraEndpoint> endpoints = list.getResources();
			// Only the first endpoint matching the dataset is used. An empty list leaves dataset
			// null, so the query runs again on the next call.
			SyraEndpoint ep = (endpoints.size() > 0 ? endpoints.get(0) : null);

			// Build folder info
			dataset = ep != null ? new X3Dataset(ep.getDataset(),ep.getX3ServerFolder(),ep.getUseEtna()) : null;

		} else if (resp.getStatus() != HttpURLConnection.HTTP_OK) {

		}

        // Returned the well formated folder
        return dataset != null ? dataset.getFolder() : null;
	}

    /**
     * Retrieve every developping generation runing on a Syracuse Server.
     * 
     * @param sid is the specified server sid. Can be null to get all sessions opened on this server
     * @return the retrieved sessions on a list
     */
    @SuppressWarnings("unused")
	private List<SyraCvgSession> getCvgSessions(String sid) {

    	// Prepare query parameters
    	String where = null;
    	if (sid != null)
    		where = "sid eq '" + sid + "'";

    	// Execute a standard query
    	SDataResponse resp = http.sdataQuery(
    			COLLABORATION_PATH,
    			"cvgSessions",
    			where);

    	if (resp == null)
    		return new ArrayList<SyraCvgSession>();

    	// Handle non 200 content
    	String body = resp.getBodyAsString();

    	// Extract and convert content
    	SyraResourceList<SyraCvgSession> list = mapper.getCvgSessions(body);
    	if (resp.getStatus() != HttpURLConnection.HTTP_OK) {

    		// Extract and format error message
    		buildErrorMessage(list);
    		return new ArrayList<SyraCvgSession>();
    	} 

    	return list.getResources();
	}

    /**
     * Retrieve the valid folders list.
     * 
     * @param monitor the progress monitor
     * 
     * @return valid folders list
     * @throws Exception if any error occurs
     */
	private List<SyraEndpoint> getEndpoints(IProgressMonitor monitor) throws Exception {

		// Ensure http session is well setup
		ensureHttpSession(monitor);
		prepareJsonRequest();

		// Prepare syracuse Syracuse query
		SDataResponse resp = http.sdataQuery(COLLABORATION_PATH, "endPoints", "protocol eq 'x3'");
		if (resp == null)
			throw new ConnectionError("Server unavailable");

		if (resp.isJson()) {
			// Parse
			SyraResourceList<SyraEndpoint> list = mapper.getEndpoints(resp.getBodyAsString());

			// Format a readable error message
			buildErrorMessage(list);
			return list.getResources();
		} else if (resp.getStatus() != HttpURLConnection.HTTP_OK) {
			resp.getBodyAsString();
		}

		return new ArrayList<SyraEndpoint>();
	}

	/**
	 * Retrieve the endpoint for the specified dataset
	 * 
	 * @param dataset is the dataset
	 * @param monitor the progress monitor
	 * 
	 * @return endpoint information, null if not found or in case of error
	 * @throws Exception if any error occurs
	 */
	private SyraEndpoint getEndpoint(String dataset, IProgressMonitor monitor) throws Exception {

		// Ensure http session is well setup
		ensureHttpSession(monitor);
		prepareJsonRequest();

		// Get the endpoint
		SDataResponse resp = http.sdataQuery(
				COLLABORATION_PATH,
				"endPoints",
				"dataset eq '" + dataset + "'");
		if (resp == null)
			throw new ConnectionError("Server unavailable");

		// Parse answer
		String body = resp.getBodyAsString();
		if (resp.isJson()) {

			// Parse
			SyraResourceList<SyraEndpoint> list = mapper.getEndpoints(body);

			// Format a readable error message
			buildErrorMessage(list);

			List<SyraEndpoint> endpoints = list.getResources();
			return endpoints.size() == 0 ? null : endpoints.get(0);

		} else if (resp.getStatus() != HttpURLConnection.HTTP_OK) {
		}

		return null;
	}

	/**
	 * Retrieve the debug proxy address from the endpoint host.
	 *
	 * @return the proxy address
	 */
	@Override
	public URI getDebugProxyAddress() {
		try {
			return URI.createURI(config.getEndpoint().getHostUrl());

		} catch (Exception e) {
			X3CommonCore.logException("Bad DBGP proxy address", e);
		}

		return null;
	}

	/**
	 * Check if the session is created.
	 * 
	 * @param monitor the progress monitor
	 */
	private void ensureHttpSession(IProgressMonitor monitor) throws Exception {
		SubMonitor progress = SubMonitor.convert(monitor, 5);
		String host = null, reasons = "Possible reasons could be:";
		try {

			// Compute host URL
			Endpoint ep = config.getEndpoint();
			host = ep.getHostUrl();

			// Create the HTTP session
			if (http == null || !(http.getBaseUrl().equalsIgnoreCase(host))) {

				// Check if server is available
				if (!XdtEnvironment.isHostReachable(ep.getHostUrl())) {
					reasons += "\n" + XdtEnvironment.hostUnavailableReasons();
					String error = "Cannot join host " + host + "\n" + reasons;
					setLastError(new StatusInfo(IStatus.ERROR, error));

					throw new RuntimeException(error);
				}

				createHttpClient(progress.newChild(1));
				registerStudio(progress.newChild(4));
			}

		} catch (RuntimeException rex) {
			throw rex;
		} catch (Exception ex) {
			reasons += "\n  - Network issue";
			reasons += "\n  - Your login cannot access this server or endpoint";
			reasons += "\n  - Your login does not have development rights";

			setLastError(new StatusInfo(IStatus.ERROR, "Cannot establish a connection with " + host + "\n" + reasons, ex));
			throw ex;
		} finally {
			if (monitor != null)
				monitor.done();
		}
	}

	/**
	 * Send Operation method.
	 * 
	 * @param op operation name
	 * @param map the data
	 * @throws Exception
	 * 
	 * @return the result json object
	 */
	private JSONObject sendOperation(String op, Map<String, Object> map) throws Exception {
		return sendOperation(op, map, new NullProgressMonitor());
	}

	/**
	 * Send Operation method.
	 * 
	 * @param op operation name
	 * @param map the data
	 * @param monitor the progress monitor
	 * @throws Exception
	 * 
	 * @return the result json object
	 */
	private JSONObject sendOperation(String op, Map<String, Object> map, IProgressMonitor monitor) throws Exception {

		// Ensure session is OK
		ensureHttpSession(monitor);

		// Build json request
		JSONObject json = new JSONObject();
		json.putOpt("$operation", op);

		// Fill data
		if (map != null) {
			JSONObject data = new JSONObject();
			for (Map.Entry<String, Object> entry : map.entrySet())
				data.putOpt(entry.getKey(), entry.getValue());
			json.putOpt("$data", data);
		}

		// Create request
		HttpPost post = new HttpPost(
				getStudioBaseUrl() + "/$operation?wsid=" + X3CommonCore.WORKSPACE_SESSION_ID,
				null,
				"application/json; vnd.sage=syracuse; charset=utf-8",
				json.toString().getBytes(StandardCharsets.UTF_8));

		// Launch the request
		HttpResponse resp = http.jsonExecute(post);
		if (resp == null)
			throw new ExecutionError("Null response");

		// Parse response
		String body = resp.getBodyAsString();
		if (resp.getStatus() != HttpURLConnection.HTTP_OK) {

			String error = null;
			if (isJsonContent(resp, body))
				error = buildErrorMessage(body);

			// Set manually error
			if (error == null)
				error = body;

			throw new Exception(error);
		}

		return isJsonContent(resp, body) ? safeGetJson(body) : new JSONObject();
	}

	/**
	 * Prepare json requests.
	 */
	private void prepareJsonRequest() {
		// Clears every header, including the referer added for session creation.
		http.clearHeaders();
		http.addHeader("Accept", "application/json; vnd.sage=syracuse; charset=utf-8");
	}

    /**
     * Invoke a function by long polling.
     * 
     * @param act is the server specified request action
     * @param action is the action
     * @return the request result
     * 
     * @throws InterruptedException if the thread is interrupted
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    private HttpResponse invokeFunc(int act, String action) throws UnsupportedEncodingException, InterruptedException {

    	// Increment tracking Id
    	int tid = trackId.incrementAndGet();

    	// Invoke the function
    	HttpRequest request = new HttpPut(
    			getSessionUrl() + "/requestSvc?act=" + act + "&trackngId=" + tid,
    			null,
    			"application/json; vnd.sage=syracuse; charset=utf-8",
    			action.getBytes(StandardCharsets.UTF_8));

        // Send the request
    	HttpResponse resp = http.jsonExecute(request);
    	if (resp == null)
    		throw new ConnectionError("Null response");

        String body = null;
    	// 202 means the server is still working; poll the tracker until another status comes back.
    	// There is no upper bound on the number of polls.
    	while (resp.getStatus() == HttpURLConnection.HTTP_ACCEPTED) {

    		// Handle application/json content
    		body = resp.getBodyAsString();

    		// Extract json
    		JSONObject res = safeGetJson(body);

    		// Retrieve the tracker
    		int pollingMillis = res.optInt("pollingMillis", 2000);
    		Thread.sleep(pollingMillis);
    		// A missing tracker response is reported as a connection error.
    		resp = getTracker(tid);
    		if (resp == null)
    			throw new ConnectionError("Null response");
    	}

    	// Tracking done
    	lastTrackId.set(tid);
    	return resp;
    }

	/**
	 * Get the server tracker for a specific request.
	 * 
	 * @param tid the tracker id
	 */
	private HttpResponse getTracker(int tid) throws UnsupportedEncodingException {

		// Create the request
		HttpGet request = new HttpGet(
				getSessionUrl() + "/requestSvc?$trackers=" + tid, null);

		// Retrieve the result
		return http.jsonExecute(request);
	}

	/**
	 * Check if the current response is a json content.
	 * 
	 * @param resp the response
	 * @param body the body content
	 * @return true if this is a json content
	 */
	private boolean isJsonContent(HttpResponse resp, String body) {
		List<String> content_type = resp.getHeaders().get("content-type");
		if (content_type != null && body != null && !body.isEmpty() && content_type.get(0).indexOf("application/json") != -1)
			return true;
		return false;
	}

	/**
	 * Build an human readable error message.
	 * 
	 * @param body is the response content
	 * @return the error message
	 */
	private String buildErrorMessage(String body) {

		// Extract error
		SyraDiagnosis diagnosis = mapper.safeReadValue(body, SyraDiagnosis.class);
		// A diagnosis with a non-empty message wins; after that an SAP rpc error; after that the
		// diagnoses list of a generic object.
		if (diagnosis != null && diagnosis.getMessage() != null && !diagnosis.getMessage().isEmpty()) {
			lastMessage = diagnosis.toString() + "\n";
			status = makeErrorStatus(diagnosis);
			return lastMessage;
		}

		// Try to read sap error
		IStatus s = getSapError(body);
		if (!s.isOK()) {
			setLastError(s);
			return lastMessage;
		}

		SyraObject obj = mapper.safeReadValue(body, SyraObject.class);
		return buildErrorMessage(obj);
	}

	/**
	 * Set the last error.
	 *
	 * @param s the last status in error
	 */
	private void setLastError(IStatus s) {
		if (s.isOK()) {
			lastMessage = "";
			this.status = StatusInfo.OK_STATUS;
		} else {
			this.lastMessage = s.getMessage() + "\n";
			this.status = s;
		}
	}

	/**
	 * Create an error status from a syracuse diagnosis.
	 * 
	 * @param d the syracuse diagnosis
	 * @return the created status
	 */
	private IStatus makeErrorStatus(SyraDiagnosis d) {
		int severity = IStatus.ERROR;
		if ("error".equalsIgnoreCase(d.getSeverity()))
			severity = IStatus.ERROR;
		else if ("warning".equalsIgnoreCase(d.getSeverity()))
			severity = IStatus.WARNING;
		else if ("info".equalsIgnoreCase(d.getSeverity()))
			severity = IStatus.INFO;
		return new StatusInfo(severity, d.getMessage());
	}

	/**
	 * Build an human readable error message.
	 * 
	 * @param obj is the syracuse object
	 * @return the error message
	 */
	private String buildErrorMessage(SyraObject obj) {

		// Filter diagnoses
		List<SyraDiagnosis> diagnoses = (obj != null ? obj.getDiagnoses() : null);
		if (diagnoses != null && diagnoses.size() > 0) {
			lastMessage = "";

			// The MultiStatus severity comes from its children as they are added, not only from
			// the WARNING given here.
			MultiStatus s = new MultiStatus("com.zenvonor.x3.xdt.connector", IStatus.WARNING, "Request error", null);
			for (SyraDiagnosis d : diagnoses) {
				lastMessage += d.toString() + "\n";
				s.add(makeErrorStatus(d));
			}
			this.status = s;

			// Extract error message
			return lastMessage;
		}

		return null;
	}

	/**
	 * Safely retrieve a json object.
	 * 
	 * @param text the JSON applicant
	 * @return json is not null
	 */
	private JSONObject safeGetJson(String text) {
		try {
			// A null or malformed body gives an empty object, never null, so callers can use opt*
			// right away.
			return text == null ? new JSONObject() : new JSONObject(text);

		} catch (Exception e) {
			// Silent
		}

		// Bad json object
		return new JSONObject();
	}

	/**
	 * Retrieve the syracuse action type.
	 * 
	 * @param method the remote calling method
	 * @return the action number
	 */
	private int getActionType(XdtRemoteMethod method) {
		// 1078 is used for functions and 1077 for other methods; the same code goes in the URL and
		// in the "act" field of the body.
		return method.isFunction ? 1078 : 1077;
	}

	/**
	 * Build the json request.
	 * 
	 * @param method the remote method
	 * @param args the calling arguments
	 * @return the string
	 * @throws IOException if any IO error occurs
	 */
	private String buildAction(XdtRemoteMethod method, Object[] args) throws IOException {

		// Extract string value
		StringWriter sw = new StringWriter();
		JsonFactory f = new JsonFactory();
        JsonGenerator g = f.createGenerator(sw);

        // Fill json
        g.writeStartObject();
        // Set the protocol version
        g.writeNumberField("$version", 2);
        g.writeNumberField("act", getActionType(method));
        g.writeObjectFieldStart("fld");
        g.writeObjectFieldStart("ist");
        g.writeStringField("win", "A");
        g.writeStringField("xid", "@@0");
        g.writeEndObject();
        g.writeStringField("v", NO_RESULT);
        g.writeEndObject();
        g.writeObjectFieldStart("param");
        g.writeObjectFieldStart("target");
        g.writeStringField("win", "A");
        g.writeStringField("xid", "@@0");
        g.writeEndObject();
        g.writeFieldName("std");
        g.writeStartArray();
        g.writeStartObject();
        g.writeObjectFieldStart("json");
        g.writeStringField("spgm", method.getQualifiedName());
        // Add parameters
        g.writeFieldName("params");
        g.writeStartArray();

	    // Prepare parameters
	    Class<?> types[] = method.types;
	    // Declared types are used only when their count matches the arguments; otherwise every
	    // argument goes as a string.
	    boolean useTypes = (types != null && args.length == types.length);

        for (int i =0; i < args.length; i++) {
        	// Test argument
        	if (useTypes) {
	        	if (types[i] == String.class)
	        		addStringParameter(g, args[i]);
	        	else if (types[i] == Integer.class)
	        		addIntParameter(g, args[i]);
	        	else if (types[i] == Boolean.class)
	        		addBoolParameter(g, args[i]);
	        	else
	        		addStringParameter(g, args[i]);
	        } else
	        	addStringParameter(g, args[i]);
		}

        g.writeEndArray();
        g.writeEndObject();
        g.writeEndObject();
        g.writeEndArray();
        g.close();

		return sw.toString();
	}

	/**
	 * Add a boolean parameter.
	 * 
	 * @param g the json generator
	 * @param arg the argument value
	 * @throws IOException
	 */
	private void addBoolParameter(JsonGenerator g, Object arg) throws IOException {

		String type = "LIB";
		String value = null;
		if (arg == null)
			value = "0";
		else if (arg instanceof Boolean)
			value = (Boolean) arg ? "1" : "0";
		else
			value = arg.toString();

		this.addParameter(g, type, 0, value);
	}

	/**
	 * Add a string parameter.
	 * 
	 * @param g the json generator
	 * @param arg the argument value
	 * @throws IOException
	 */
	private void addStringParameter(JsonGenerator g, Object arg) throws IOException {

		int size = 0;
		String type = "STRU";
		String value = (arg == null ? NO_RESULT : arg.toString());
		if (arg instanceof Boolean) {
			// Redundant check: instanceof is already false for null.
			if (arg != null)
				value = (Boolean) arg ? "1" : "0";
		} else if (arg instanceof String) {
			int len = ((String)arg).length();
			// Strings up to 240 characters go as STRU with size 0; longer ones switch to CLOB with
			// a computed size.
			if (len > 240) {
				// Block count for CLOB sizing: (len + 2) / 512 + 1, then the loop counts its bit
				// length. Example: len 1000 gives 1002/512 + 1 = 2, which is 2 bits, so size 2;
				// len 241 gives 1, so size 1.
				long v = (len + 2) / 512 + 1;

				while (v != 0) {
					v = v >> 1;
					size++;
				}
				type = "CLOB";
			}
		}

		addParameter(g, type, size, value);
	}

	/**
	 * Add a integer parameter.
	 * 
	 * @param g the json generator
	 * @param arg the argument value
	 * @throws IOException
	 */
	private void addIntParameter(JsonGenerator g, Object arg) throws IOException {

		String type = "INT";
		String value =null;

		if (arg == null)
			value = "0";
		else if (arg instanceof Boolean)
			value = (Boolean) arg ? "1" : "0";
		else
			value = arg.toString();

		this.addParameter(g, type, 0, value);
	}

	/**
	 * Add a parameter to the list.
	 * 
	 * @param g the json generator
	 * @param paramType is the syracuse param type
	 * @param size is the parameter size
	 * @param paramValue is the param value
	 * 
	 * @throws IOException if any IO error occurs
	 */
	private void addParameter(JsonGenerator g, String paramType, int size, String paramValue) throws IOException {

		g.writeStartObject();
        g.writeNumberField("dim", 1);
        // nb is 0 and "resu" is left out only for a null value. The add*Parameter methods always
        // pass a value that is not null.
        g.writeNumberField("nb", (paramValue == null ? 0 : 1));
        g.writeStringField("typ", paramType);

        // Handle array param
        if (paramValue != null) {

            g.writeFieldName("resu");
            g.writeStartArray();
            if ("INT".equals(paramType))
            	g.writeNumber(paramValue);
            else
            	g.writeString(paramValue);
            g.writeEndArray();
        }

        g.writeEndObject();
    }
}
