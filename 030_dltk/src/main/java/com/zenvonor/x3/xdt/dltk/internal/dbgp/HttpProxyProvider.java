/*
 * Runs a DBGP debugger session through a server proxy over HTTP. connect builds an authenticated
 * client and posts client info and the session id to the proxy's connect endpoint. processCommand
 * sends a command and waits for its reply. submit sends a command and queues the response, and
 * readMessage later pops that response or fetches the next message from the session. A 202 reply
 * is polled by tracking id until a final answer comes, and the first NUL-terminated segment of a
 * 200 body becomes the message. internalClose disconnects, logs out and drops the client, which
 * also stops any polling in progress.
 */
package com.zenvonor.x3.xdt.dltk.internal.dbgp;

import com.fasterxml.jackson.core.JsonGenerator;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.X3CredentialsContext;
import com.zenvonor.x3.xdt.common.core.diagnostics.DataCollector;
import com.zenvonor.x3.xdt.common.core.http.X3AuthenticationHandler;
import com.zenvonor.x3.xdt.common.core.http.X3HttpClient;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.connector.XdtConnectorManager;
import com.zenvonor.x3.xdt.connector.XdtSyracuseConnector;
import com.zenvonor.x3.xdt.connector.syracuse.DbgpTracker;
import com.zenvonor.x3.xdt.connector.syracuse.JsonMapper;
import com.zenvonor.x3.xdt.connector.syracuse.SyraDiagnosis;
import com.zenvonor.x3.xdt.connector.syracuse.SyraObject;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.turbomanage.httpclient.HttpPost;
import com.turbomanage.httpclient.HttpResponse;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

public class HttpProxyProvider extends AbstractProxyProvider {
	
	private static final String JSON_MIME_TYPE = "application/json";
	
	// HTTP client management
	private X3HttpClient client;
	/**
	 * Holds responses from submit until readMessage takes them, oldest first; every access
	 * synchronizes on the list itself.
	 */
	private LinkedList<HttpResponse> queue = new LinkedList<HttpResponse>();
	private JsonMapper mapper;
	/**
	 * Set only by connect, from the server's diagnosis; internalClose checks it to decide whether
	 * to send disconnect and logout.
	 */
	private boolean connected = false;
	
	public HttpProxyProvider(URI uri) {
		super(uri);
		this.mapper = JsonMapper.getDefault();
	}
	
	@Override
	public void connect(Credentials cred) throws Exception {
		// Create HTTP client
		this.client = new X3HttpClient(uri.toString());
		client.addHeader("Accept", "text/plain");
		Endpoint ep = Endpoint.create(uri.toString());
		Credentials curcred = Credentials.fromStore(ep.getSecureNodePath(), null);
		// Credentials stored under the endpoint's secure node path win over the argument whenever
		// the two differ.
		if (!curcred.equals(cred)) {
			cred = curcred;
		}
		client.authenticate(cred);
		client.setConnectionTimeout(15000); // 15 seconds
		client.setReadTimeout(240000); // timeout is 4 minutes
		// cred is reassigned above, so it is not effectively final; this copy lets the anonymous
		// handler capture it.
		Credentials cred0 = cred;
		client.setAuthenticationHandler(new X3AuthenticationHandler() {
			@Override
			public Credentials getCredentials() {
				return cred0;
			}
			@Override
			public Credentials requestCredentials() {
				Credentials[] cred = new Credentials[] {getCredentials()};
				return XdtConnectorManager.getDefault().requestCredentials(new X3CredentialsContext(ep, cred[0], null));
			}
		});
		// Connect proxy
		JsonGenerator g = XdtSyracuseConnector.getJsonClientInfo();
		g.writeStringField("$sid", this.sid);
		g.close();
		String data = g.getOutputTarget().toString();
		HttpPost post = new HttpPost("/studio/$proxy/connect?sid="+this.sid, null, JSON_MIME_TYPE+"; vnd.sage=syracuse; charset=utf-8", data.getBytes(StandardCharsets.UTF_8));
		HttpResponse resp = this.client.jsonExecute(post);
		// A status of 0 is treated like a 5xx error: the server counts as unreachable. The
		// served http-client-java (0.89) keeps no lower-level exception on its response.
		if (resp == null || resp.getStatus() == 0 || resp.getStatus() >= 500) {
			Exception ex = null;
			if (ex != null) {
				throw new Exception("Server unavailable at " + this.uri, ex);
			}
			throw new Exception("Server unavailable at " + this.uri);
		}
		String body = resp.getBodyAsString();
		// The proxy counts as connected unless its first diagnosis has severity "error", compared
		// case-insensitively; an unparsable body leaves the flag unchanged, which after
		// construction is false.
		SyraObject o = this.mapper.safeReadValue(body, SyraObject.class);
		if (o != null) {
			SyraDiagnosis d = (o.getDiagnoses() == null || o.getDiagnoses().size() <= 0) ? null : o.getDiagnoses().get(0);
			this.connected = d == null || !"error".equalsIgnoreCase(d.getSeverity()); 
		}
	}
	
	@Override
	public void internalClose() {
		if(DataCollector.getInstance().isEnabled())
			DataCollector.getInstance().append("sessions","close proxy "+this.sid);
		
		// Disconnect and logout are sent only after a successful connect; their responses are
		// parsed only for logging.
		if (this.connected && this.client != null) {
			HttpPost post = new HttpPost("/studio/$proxy/disconnect?sid="+this.sid, null);
			HttpResponse resp = this.client.execute(post);
			if (resp != null) {
				String body = resp.getBodyAsString();
				SyraObject object = this.mapper.safeReadValue(body, SyraObject.class);
				if(DataCollector.getInstance().isEnabled())
					DataCollector.getInstance().append("sessions","close proxy disconnect "+this.sid+" : "+body);
			}

			if(DataCollector.getInstance().isEnabled())
				DataCollector.getInstance().append("sessions","close proxy logout "+this.sid);
			
			post = new HttpPost("/logout", null);
			resp = this.client.execute(post);
			if (resp != null) {
				String body = resp.getBodyAsString();
				SyraObject o = this.mapper.safeReadValue(body, SyraObject.class);
				List<SyraDiagnosis> diagnoses = o != null ? o.getDiagnoses() : null;
				SyraDiagnosis diag = diagnoses != null && diagnoses.size() > 0 ? diagnoses.get(0) : null;
				X3CommonCore.logInfo("Logout from " + this.client.getBaseUrl() + " - " + (diag != null ? diag.getMessage() : "no information"));
				if(DataCollector.getInstance().isEnabled())
					DataCollector.getInstance().append("sessions","close proxy Logout from " + this.client.getBaseUrl() + " - " + (diag != null ? diag.getMessage() : "no information"));
			}
		}
		// The reset happens even when no requests were sent, so isClosed is true afterwards and
		// any pending track call returns null instead of polling.
		this.connected = false;
		this.client = null;
	}

	@Override
	public boolean isConnected() {
		// Reports only whether a client exists, not the connected flag.
		if (this.client != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isClosed() {
		if (this.client == null) {
			return true;
		}
		return false;
	}
	
	@Override
	public DbgpIncomingMessage processCommand(String cmd) throws Exception {
		HttpResponse resp = submitCommand(cmd.getBytes(StandardCharsets.UTF_8));
		return getMessage(resp);
	}
	
	private DbgpIncomingMessage getMessage(HttpResponse resp) throws Exception {
		if (resp == null) {
			throw new Exception("Server unavailable at " + this.uri);
		}
		// 202 means the command was accepted but its answer is not ready; the body carries a
		// tracking id and a polling interval.
		if (resp.getStatus() == 202) {
			DbgpTracker tracker = this.mapper.safeReadValue(resp.getBodyAsString(), DbgpTracker.class);
			resp = trackLoop(tracker);
		}
		// Null here only comes from tracking that stopped because the provider was closed.
		if (resp == null) {
			if(DataCollector.getInstance().isEnabled())
				DataCollector.getInstance().append("dbgp", "Polling: null");
			return null;
		}
		if (resp.getStatus() == 200) {
			return createMessage(resp);
		} else {
			// Error text is "[severity] message" from the first diagnosis of a JSON body,
			// "<unknown>" for JSON without diagnoses, and otherwise the raw body.
			String body = resp.getBodyAsString();
			String error = null;
			List<String> content_type = resp.getHeaders().get("content-type");
			if (content_type != null && body != null && !body.isEmpty() && content_type.get(0).indexOf("application/json") != -1) {
				SyraObject o = this.mapper.safeReadValue(body, SyraObject.class);
				if (o != null) {
					SyraDiagnosis d = o.getDiagnoses() != null && o.getDiagnoses().size() > 0 ? o.getDiagnoses().get(0) : null;
					error = d != null ? "["+d.getSeverity()+"] "+d.getMessage() : "<unknown>";
				}
			}
			if (error == null) {
				error = body;
			}
			throw new Exception("Failed to process dbgp command on " + this.uri + " - Diagnosis: " + error);
		}
	}
	
	private HttpResponse trackLoop(DbgpTracker tracker) throws Exception {
		// The first poll waits a fixed 100 ms, and later polls wait the tracker's interval; the
		// loop ends on a non-202 status or a null response.
		HttpResponse resp = track(tracker.getTrackingId(), 100); // wait
		while (resp != null && resp.getStatus() == 202) {
			// wait for message availability
			resp = track(tracker.getTrackingId(), tracker.getPollingMillis()); // wait before retry
		}
		return resp;
	}

	private HttpResponse track(String id, int millis) throws Exception {
		if (DataCollector.getInstance().isEnabled()) {
			DataCollector.getInstance().append("dbgp", "Tracking " + id);
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new Exception("Tracking has been interrupted", e);
		}
		// Exit if client is already disconnected
		if (!isClosed()) {
			return this.client.get("/studio/$proxy/session?sid="+this.sid+"&trackingId=" + id);
		}
		return null;
	}

	private HttpResponse submitCommand(byte[] buf) throws Exception {
		if(DataCollector.getInstance().isEnabled())
			DataCollector.getInstance().append("dbgp", "Proxy submit: " + new String(buf));
		// The raw command bytes go out as text/plain; the status is left for getMessage to
		// interpret.
		HttpPost post = new HttpPost("/studio/$proxy/session?sid="+this.sid, null, "text/plain", buf);
		HttpResponse resp = this.client.execute(post);
		if (resp == null) {
			throw new Exception("Server unavailable at " + this.uri);
		}
		return resp;
	}
	
	@Override
	protected void submit(byte[] bytes) throws Exception {
		HttpResponse resp = submitCommand(bytes);
		synchronized (this.queue) {
			// Appended at the tail and popped from the head by readMessage, so replies are
			// consumed in submit order.
			this.queue.add(resp);
		}
	}

	@Override
	public DbgpIncomingMessage readMessage() throws Exception {
		HttpResponse resp = null;
		synchronized (this.queue) {
			if (this.queue.size() > 0) {
				resp = this.queue.pop();
			}
		}
		// With nothing queued, the client fetches the session's next message; if the client is
		// gone, resp stays null and getMessage throws.
		if (this.client != null && resp == null) {
			resp = this.client.get("/studio/$proxy/session?sid="+this.sid);
		}
		return getMessage(resp);
	}
	
	private DbgpIncomingMessage createMessage(HttpResponse resp) throws Exception {
		if (resp == null) {
			throw new Exception("Server unavailable at " + this.uri);
		}
		byte[] buf = resp.getBody();
		if(DataCollector.getInstance().isEnabled())
			DataCollector.getInstance().append("dbgp","Polling: "+new String(buf, 0, Math.min(100,  buf.length), "UTF-8"));
		// The message covers bytes from 0 up to the first NUL, and any bytes after it are ignored.
		// For example, a body "12\0..." gives end 2 and passes end + 1 = 3.
		int start = 0;
		int end = readSegment(buf, start);
		return new DbgpIncomingMessage(buf, start, end + 1);
	}
	
	/**
	 * Returns the index of the first zero byte at or after start, or buf.length when there is
	 * none.
	 */
	private int readSegment(byte[] buf, int start) {
		int i = start;
		for(; i < buf.length; i++) {
			if (buf[i] == 0) {
				break;
			}
		}
		return i;
	}
}
