/*
 * Tracks one project's connection to an X3 server by holding the current IX3Session, which is
 * either a real session or one of the shared markers PENDING_CONNECT and DISCONNECTED. Every
 * replacement goes through internalSetX3Session, which disconnects the outgoing session first.
 * open leads to openSession, which marks the handler pending, builds and opens a session via
 * tryCreateSession, records its status, and then calls X3SessionManager.postConnectedWork to fire
 * events. The handler also receives connector callbacks for lost connections and timeouts. It acts
 * as a scheduling rule that conflicts with jobs holding any resource of its project.
 */
package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class X3SessionHandler implements IXdtConnectorHandler, ISchedulingRule {
	
	/**
	 * Shared handler with no project; open on it passes its assertion only when called with a null
	 * project.
	 */
	public static final X3SessionHandler NULL = new X3SessionHandler(null);
		
	/**
	 * Starts as DISCONNECTED and is assigned only in internalSetX3Session; sessionLock guards that
	 * assignment and the pending check in openSession.
	 */
	private IX3Session session = X3Session.DISCONNECTED;
	private final Object sessionLock = new Object();

	private IStatus status = Status.OK_STATUS;
	
	private String statusMessage;
	private int state = 0;
	private boolean silent;
	
	private final IProject project;
	
	public X3SessionHandler(IProject project) {
		this.project = project;
	}

	public int getState() {
		return this.state;
	}
	protected void setState(int state) {
		this.state = state;
	}

	public IStatus getStatus() {
		return this.status;
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
	public IProject getProject() {
		return this.project;
	}
	
	public boolean isSilent() {
		return silent;
	}
	public void setSilent(boolean silent) {
		this.silent = silent;
	}
	
	public IX3Session getX3Session() {
		IX3Session x3Session = this.session;
		// PENDING_CONNECT is returned as-is so callers can see a connect in progress; any other
		// session that is not live, including a dropped real session, is reported as DISCONNECTED.
		if (x3Session != X3Session.PENDING_CONNECT && !isValid(x3Session)) {
			return X3Session.DISCONNECTED;
		}
		return x3Session;
	}
	protected void setX3Session(IX3Session session) {
		internalSetX3Session(session);
	}
	private void internalSetX3Session(IX3Session session) {
		Assert.isNotNull(session);
		// Returning on the same instance keeps a redundant set, e.g. disconnect() while already
		// DISCONNECTED, from disconnecting the current session.
		if (session == this.session) {
			return;
		}
		// The outgoing session is disconnected before the field changes, so a replaced live
		// session does not stay open; this also runs when the outgoing value is a marker.
		this.session.disconnect();
		synchronized (this.sessionLock) {
			this.session = session;
		}
	}
	
	public void open(IProject project, boolean autoCreate, IProgressMonitor monitor) {
		Assert.isTrue(project == this.project);
		// A connect starts only when it is requested and there is neither a pending attempt nor a
		// live session.
		if (autoCreate && !isPendingConnect() && !isValid()) {
			openSession(project, monitor);
		}
	}	
	private void openSession(IProject project, IProgressMonitor monitor) {
		synchronized (this.sessionLock) {
			if (isPendingConnect()) {
				return;
			}
		}	
		// A stale real session (set but no longer connected) goes through disconnect() so
		// CLOSING_CONNECTION is fired before the pending marker replaces it.
		if (hasStatusConnected()) {			
			disconnect();
		}		
		internalSetX3Session(X3Session.PENDING_CONNECT);
		
		// If the state fell back to DISCONNECTED right after being marked pending, e.g. via
		// X3SessionManager.invalidatePendingSession, the attempt is abandoned.
		if (isDisconnected()) {
			return;
		}
		IX3Session x3Session;
		try {
			X3ConnectionConfig config = X3ProjectConfigHelper.getConnectionConfig(project);
			x3Session = tryCreateSession(config, project, monitor);
			internalSetX3Session(x3Session);
			
			// Runs even when tryCreateSession returned DISCONNECTED; the manager then reports
			// failure instead of success.
			X3SessionManager.getDefault().postConnectedWork(project, this, monitor);
		} catch (Exception e) {
			X3CommonCore.logException(e);
			// A failure while reading the config or during post-connect work leaves the handler
			// DISCONNECTED rather than stuck in PENDING_CONNECT.
			internalSetX3Session(X3Session.DISCONNECTED);
		}
	}
	
	private IX3Session tryCreateSession(X3ConnectionConfig config, IProject project, IProgressMonitor monitor) {
		try {
			IX3Session x3Session = X3Session.create(config, monitor);				
			
			IStatus st = open(x3Session, config, monitor);
			if (!st.isOK()) {
				// A failed open keeps the returned status and its message for
				// getStatus/getStatusMessage, and closes the session if it connected partly.
				this.status = st;
				this.statusMessage = this.status.getMessage(); 
				X3CommonCore.logError("Failed to create X3 session for '" + config.toConnectionString() + "': " + this.statusMessage);
				if (x3Session.isConnected()) {
					x3Session.disconnect();
				}
			} else {
				this.status = x3Session.getStatus();
				this.statusMessage = x3Session.getStatusMessage();
			}
						
			// A session that did not end up connected is replaced by the DISCONNECTED marker, so a
			// dead session object is not stored.
			if (!x3Session.isConnected()) {
				return X3Session.DISCONNECTED;
			}
			
			// Keep the project endpoint in sync with the folder reported by the server
			String folder = x3Session.getEnvInfo().getSystem().getFolder(0);
			// Only a difference beyond letter case updates the endpoint and saves the project
			// settings.
			if (!folder.equalsIgnoreCase(config.getEndpoint().getFolder())) {
				config.getEndpoint().setFolder(folder);
				X3ProjectConfigHelper.setEndpoint(project, config.getEndpoint());
				X3ProjectConfigHelper.saveSettings(project);
			}
			
			return x3Session;
		} catch (Exception e) {
			X3CommonCore.logException("Failed to create X3 session for '" + config.toConnectionString() + "': ", e);
			// Exceptions become an ERROR status with code -1, and the message is prefixed with
			// "Exception: ".
			this.status = new X3ClientStatus(IStatus.ERROR, -1, 
					"Failed to create X3 session for '" + config.toConnectionString(), e);
			this.statusMessage = "Exception: " + e.getMessage(); 
		}
		
		return X3Session.DISCONNECTED;
	}
	
	private IStatus open(IX3Session x3Session, X3ConnectionConfig config, IProgressMonitor monitor) {
		// Registering this handler before open lets the session report connection loss and
		// timeouts back through the callbacks below.
		x3Session.setConnectorHandler(this);
		return x3Session.open(monitor);	
	}
	
	public boolean hasStatusConnected() {
		return hasStatusConnected(session);
	}
	private boolean hasStatusConnected(IX3Session x3session) {
		// True for any real session object, connected or not; isValid also asks the session
		// whether it is live.
		return x3session != X3Session.PENDING_CONNECT && x3session != X3Session.DISCONNECTED;
	}

	public boolean isPendingConnect() {
		IX3Session x3Session = session;
		return x3Session == X3Session.PENDING_CONNECT;
	}

	public boolean isValid() {
		return isValid(session);
	}
	private boolean isValid(IX3Session x3Session) {
		return hasStatusConnected(x3Session) && x3Session.isConnected();
	}

	public void disconnect() {	
		X3SessionManager.getDefault().fireEvent(new X3SessionChangeEvent(this, IX3SessionChangeEvent.CLOSING_CONNECTION, this.session));
		setX3Session(X3Session.DISCONNECTED);
	}

	public boolean isDisconnected() {
		if (this.session == X3Session.DISCONNECTED) {
			return true;
		}
		return false;
	}

	@Override
	public void connectionLost(IX3RemoteCallInvoker connector, String message) {
		X3CommonCore.logError(message); 
		X3SessionManager.getDefault().fireEvent(new X3SessionChangeEvent(this, IX3SessionChangeEvent.CONNECTION_LOST, this.session));
		// Listeners are told first, while the lost session is still current; the reset to
		// DISCONNECTED then calls disconnect on that session.
		this.internalSetX3Session(X3Session.DISCONNECTED);
	}
	
	@Override
	public void callTimeout(IX3RemoteCallInvoker connector, String message) {		
		X3CommonCore.logWarning(message); 
		// A call timeout is only logged and announced; the session is kept.
		X3SessionManager.getDefault().fireEvent(new X3SessionChangeEvent(this, IX3SessionChangeEvent.CALL_TIMEOUT, this.session));
	}
	
	@Override
	public void connectionTimeout(IX3RemoteCallInvoker connector, long elapsedTime, int timeout, int suggestedTimeout) {
		// The server's suggested timeout is stored as the project's connection timeout.
		XdtResourceHelper.setConnectionTimeout(this.project, suggestedTimeout);
	}

	@Override
	public void fsqConnectionTimeout(IX3RemoteCallInvoker connector, long elapsedTime, int initialTimeout, int timeoutHint) {
	}
	
	public boolean contains(ISchedulingRule rule) {
		// A resource rule is contained when the handler registered for its project is this one, so
		// a job holding this handler conflicts with jobs on any resource of that project.
		if (this == rule) {
			return true;
		} else if (rule instanceof IResource) {
			IProject p = ((IResource) rule).getProject();
			if (this == X3CommonCore.getSession(p)) {
				return true;
			}			
		}
		return false;
	}

	public boolean isConflicting(ISchedulingRule rule) {
		return contains(rule);
	}

}
