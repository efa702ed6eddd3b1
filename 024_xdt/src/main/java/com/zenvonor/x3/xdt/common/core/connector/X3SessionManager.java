/*
 * Keeps one X3 session handler per project for the whole process and relays session change events
 * to listeners, whether registered directly or through the sessionHandler extension point. It also
 * names the server-side programs, adding a version suffix to core names. startOpenConnectionJob
 * schedules an OpenConnectionJob and tracks it per project. Once a handler finishes connecting, it
 * calls postConnectedWork, which fires POST_CONNECTED or CONNECTION_FAILED. stop refuses further
 * jobs, cancels tracked ones and disconnects every handler.
 */
package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.X3Version;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class X3SessionManager {
	
	private static final String GEN_PROGRAM_NAME_PREFIX = "WMAXD";
	private static final String PROGRAM_NAME_PREFIX = "AXDT";
	
	/** 
	 * Name of the main program AXDTMAIN 
	 */		
	public static final String MAIN_PROGRAM_NAME = PROGRAM_NAME_PREFIX+"MAIN";
	/** 
	 * Name of the core program, program name is completed by the core program version
	 */		
	public static final String CORE_PROGRAM_NAME = PROGRAM_NAME_PREFIX+"COR_";
	
	/** 
	 * Name of the debug engine 
	 */		
	public static final String DEBUGGER_GEN_PROGRAM_NAME = GEN_PROGRAM_NAME_PREFIX+"DBG";
	/** 
	 * Name of the debug engine 
	 */		
	public static final String DEBUGGER_PROGRAM_NAME = PROGRAM_NAME_PREFIX+"DBG";
	/** 
	 * Name of the program that generate the model
	 */		
	public static final String MODEL_GEN_PROGRAM_NAME = GEN_PROGRAM_NAME_PREFIX+"MDL_";
	/** 
	 * Name of the program that create/read/save the data model
	 */		
	public static final String MODEL_PROGRAM_NAME = PROGRAM_NAME_PREFIX+"MDL_";
	/** 
	 * Name of the program that answer rendezvous messages
	 */		
	public static final String RDV_PROGRAM_NAME = "AECLIRDV";
	/** 
	 * Name of the program that ends the server program
	 */		
	public static final String END_PROGRAM_NAME = PROGRAM_NAME_PREFIX+"END";
	/** 
	 * Name of the error program to display text in case of fatal error
	 */		
	public static final String ERROR_PROGRAM_NAME = PROGRAM_NAME_PREFIX+"ERR";
	
	private static X3SessionManager instance = new X3SessionManager();
	
	/**
	 * Computed on first use from the embedded core program version and then kept, so a later
	 * change of that version is not picked up.
	 */
	private static String versionedCoreProgramName;
	
	/**
	 * Guarded by synchronizing on the map itself; createSessionHandler replaces any earlier
	 * handler for the same project.
	 */
	private final HashMap<IProject,X3SessionHandler> sessionByProject = new HashMap<IProject,X3SessionHandler>();
	/**
	 * Holds the last open-connection job scheduled per project so stop can cancel it.
	 */
	private final Map<IProject, Job> jobByProject = Collections.synchronizedMap(new HashMap<IProject, Job>());
	private final HashSet<IProject> banishedSessions = new HashSet<IProject>();
	
	private final ListenerList listeners = new ListenerList();
	private IXdtConnectorManager connectorManager;
	private boolean isConsoleFactoryRegistered = false;
	/**
	 * Set by stop; volatile so startOpenConnectionJob calls on other threads see it.
	 */
	private volatile boolean stopping = false;
		
	/**
	 * Returns the default instance.
	 */
	public static X3SessionManager getDefault() {
		return instance;
	}
	
	/**
	 * @return connectorManager
	 */
	public IXdtConnectorManager getConnectorManager() {
		return connectorManager;
	}
	
	/**
	 * Sets the connectorManager
	 */
	public void setConnectorManager(IXdtConnectorManager connectorManager) {
		this.connectorManager = connectorManager;
	}
	
	/**
	 * Adds a X3 session change listener
	 */
	public void addSessionChangeListener(IX3SessionChangeListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes a X3 session change listener
	 */
	public void removeSessionChangeListener(IX3SessionChangeListener listener) {
		listeners.remove(listener);
	}


	public static String getEmbeddedSourcePath(String sourceName) {
		return "x3/" + sourceName + "." + X3FileType.SOURCE_TYPE.getExtension();
	}

	public static String getVersionedCoreProgramName() {
		if (versionedCoreProgramName == null) {
			versionedCoreProgramName = getQualifiedSourceName(CORE_PROGRAM_NAME);
		}
		return versionedCoreProgramName;
	}

	public static String getQualifiedSourceName(String sourceName) {
		X3Version embeddedVersion = X3Version.parseVersion(X3CommonCore.getDefault().getCoreProgramVersion());
		StringBuilder builder = new StringBuilder(sourceName);
				
		// special names of core programs, with versions
		if (sourceName.endsWith("_")) { 
			
			// Names ending in "_" get a suffix from the embedded version, packed as major<<24 +
			// minor<<16 + micro. The major is always appended. Versions up to 2.0.1 also add minor
			// and micro, and other versions below 2.1 add "01", so 2.0.1 and 2.0.5 both give
			// "201". Versions from 2.1 to below 3.1 add nothing more, e.g. 2.5.0 gives "2".
			// Versions 3.1 and later add "XX", e.g. 3.2.0 gives "3XX".
			int v0 = embeddedVersion.getMajor();
			int v1 = embeddedVersion.getMinor();
			int v2 = embeddedVersion.getMicro();			
			int v = (v0 << 24) 
					+ (v1 << 16)
					+ v2;
			
			builder.append(v0); 
			
			if (v < (0x3 << 24) + (0x1 << 16)) {
				if (v < (0x2 << 24) + (0x1 << 16)) {
					if (v <= (0x2 << 24)+1) { // 20X
						builder.append(v1); 
						builder.append(v2);
					} else {
						builder.append("01");
					}					
				}
			} else {
				builder.append("XX");
			}
		}
		
		return builder.toString();
	}
	
	public String getEngineVersion(IResource resource) {
		X3SessionHandler session = X3CommonCore.getSession(resource);
		// A handler without a live session yields the DISCONNECTED marker, so the engine version
		// then comes from that marker.
		IX3Session sessionInfo = session.getX3Session();
		return sessionInfo.getEngineVersion();
	}
	
	public X3SessionHandler[] getX3Sessions() {
		synchronized(sessionByProject) {
			// Returns a snapshot array, so callers can iterate without holding the map lock.
			return sessionByProject.values().toArray(
					new X3SessionHandler[sessionByProject.size()]);
		}
	}

	
	private void setX3Session(IProject project, IX3Session x3Session) {
		X3SessionHandler session = X3CommonCore.getSession(project); 
		session.setX3Session(x3Session);
	}
	
	public static X3ConnectionStatus getConnectionStatus(X3ConnectionConfig config) {
		return X3Session.getConnectionStatus(config);
	}

	public void stop() {
		// The flag is raised first so no new open-connection job is scheduled while running jobs
		// are cancelled and handlers disconnected.
		this.stopping = true;
		
		stopRunningJobs();
		disconnectAll();
	}

	public void fireEvent(final IX3SessionChangeEvent event) {
		// Extension-point listeners are loaded lazily on the first event.
		registerConsoleListeners(event);
		for (Object item : listeners.getListeners()) {
			final IX3SessionChangeListener listener = (IX3SessionChangeListener) item;
			// SafeRunner isolates each listener, so an exception in one does not stop delivery to
			// the rest.
			SafeRunner.run(new ISafeRunnable() {
				public void handleException(Throwable e) {
					// Occurrences of exceptions are logged by SafeRunner
				}				
	            public void run() throws Exception {
	            	listener.sessionChanged(event);
	            }
	        });			
		}
	}
	
	private void registerConsoleListeners(IX3SessionChangeEvent event) {
		if (isConsoleFactoryRegistered) {
			return;
		}

		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.zenvonor.x3.xdt.common.core", "sessionHandler");
		IConfigurationElement [] configs = extensionPoint.getConfigurationElements();
		// An element whose class cannot be created is skipped. The flag is set after the loop, so
		// loading happens once even if some elements fail.
		for (int i = 0; i < configs.length; i++) {
			try {
				IX3SessionChangeListener listener = (IX3SessionChangeListener) configs[i].createExecutableExtension("class"); //$NON-NLS-1$
				addSessionChangeListener(listener);
			} catch (CoreException e) {}			
		}
		isConsoleFactoryRegistered = true;
	}

	private IX3Session internalSearchX3Session(IProject project) {
		return X3CommonCore.getSession(project).getX3Session();
	}
	
	private void disconnectAll() {
		synchronized(sessionByProject) {
			for (X3SessionHandler session : sessionByProject.values()) {
				// Each disconnect fires CLOSING_CONNECTION while listeners are still registered;
				// they are cleared only afterwards.
				session.disconnect();
			}
		}
		
		listeners.clear();
	}
		
	public void invalidateSession(IProject project) {
		X3SessionHandler session = X3CommonCore.getSession(project);
		// disconnect fires CLOSING_CONNECTION and resets the handler to DISCONNECTED, whatever
		// state it was in.
		session.disconnect();
	}
	
	public void invalidatePendingSession(IProject project) {
		IX3Session session = internalSearchX3Session(project);
		// Only a pending attempt is reset; a real session is left alone.
		if (session == X3Session.PENDING_CONNECT) {
			setX3Session(project, X3Session.DISCONNECTED);
		}
	}
	
	public X3SessionHandler createSessionHandler(IProject project) {
		X3SessionHandler session = new X3SessionHandler(project);
		synchronized(sessionByProject) {
			sessionByProject.put(project, session);
		}
		return session;
	}
	
	public boolean isBanished(IProject project) {
		// Membership is guarded by the set's own monitor; successfulConnection removes the project
		// again.
		synchronized(banishedSessions) {
			return banishedSessions.contains(project);
		}
	}
	
	public void banish(IProject project) {
		synchronized(banishedSessions) {
			banishedSessions.add(project);
		}
	}
	
	public void unbanish(IProject project) {
		synchronized(banishedSessions) {
			banishedSessions.remove(project);
		}
	}
	
	static class OpenConnectionJob extends X3SessionJob {

		private static final String JOB_NAME = "Open connection";
		
		private final IProject project;
		private final IFile file;

		private OpenConnectionJob(IProject project) {
			super(project, JOB_NAME);

			this.project = project;
			this.file = null;
		}

		private OpenConnectionJob(IFile file) {
			super(file, JOB_NAME);
			
			this.file = file;
			this.project = file.getProject();
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask("Opening connection", 1);
			try {
				// A job cancelled before its work starts clears the read-only mark set by
				// startOpenConnectionJob and fires CONNECTION_ABORT with the project as source.
				if (monitor.isCanceled()) {
					XdtResourceHelper.setReadOnly(file, false, true);
					
					fireEvent(
							IX3SessionChangeEvent.CONNECTION_ABORT, project, null);					
					return Status.CANCEL_STATUS;
				}
				X3ProjectContext projectCtx = X3CommonCore.getContext(project);
				X3SessionHandler session = projectCtx.getSessionHandler(true, monitor);
				
				// The file becomes writable again only when the connection is valid and the file
				// is still accessible; otherwise the read-only mark stays.
				if (session.isValid() && file != null && file.isAccessible()) {
					XdtResourceHelper.setReadOnly(file, false, true);
				}
				
				monitor.worked(1);
			} catch (Exception ex) {			
				// Failures are returned as an ERROR status carrying the exception message rather
				// than thrown.
				return new StatusInfo(IStatus.ERROR, ex.getMessage());
				
			} finally {
				monitor.done();
			}
			
			return Status.OK_STATUS;
		}
		
		private void fireEvent(int type, Object source, Object target) {
			X3SessionManager.getDefault().fireEvent(new X3SessionChangeEvent(source, type, target));
		}
	}
	
	public boolean startOpenConnectionJob(IFile file) {
		if (this.stopping) {
			return false;
		}
		IProject project = file.getProject();
		X3SessionHandler session = X3CommonCore.getSession(project);
		// Checked once without a lock and again while holding the handler's monitor; the method
		// returns true only when it scheduled a job itself.
		if (!session.isPendingConnect() && !session.isValid()) {
			synchronized (session) {
				if (session.isPendingConnect() || session.isValid()) {
					return false;
				}
				// Set read-only if auto connect at open job has not been canceled
				XdtResourceHelper.setReadOnly(file, true, true);

				// The file stays read-only until the job clears it; the new job replaces any
				// earlier entry for the project in jobByProject.
				OpenConnectionJob job = new OpenConnectionJob(file);
				jobByProject.put(project, job);
				job.schedule();			
				return true;
			}
		}		
		return false;
	}
	
	private void stopRunningJobs() {
		Collection<Job> jobs = jobByProject.values();
		// Iterating the values view of a synchronized map requires holding the map's lock.
		synchronized(jobByProject) {
			for (Job j : jobs) {
				j.cancel();
			}
		}
		jobByProject.clear();
	}
	
	public void postConnectedWork(IProject project, final X3SessionHandler session, IProgressMonitor monitor) {
		// Called by the handler after it has stored its session, so validity here tells success
		// from failure.
		if (session.isValid()) {
			successfulConnection(project, session);
		
		} else {
			notifyConnectionFailed(project, session);
		}
		
		Job job = jobByProject.get(project);
		// The tracked job is dropped only once its state is NONE; a job still scheduled or running
		// stays in the map for stop to cancel.
		if (job != null) {
			if (job.getState() == Job.NONE) {
				jobByProject.remove(project);
			}
		}
	}
	
	private void successfulConnection(IProject project, final X3SessionHandler session) {							

		unbanish(project);
		
		IX3Session x3Session = session.getX3Session();
		// The supervisor version reported by the server is stored as a session option and in the
		// project settings before POST_CONNECTED fires, so listeners can read it.
		String solVer = x3Session.getEnvInfo().getVersion().supervisor;
		if (solVer != null) {
			x3Session.setOption("solution.version", solVer);
			XdtResourceHelper.setSolutionVersion(project, solVer);
		}
		
		notifyPostConnected(project, session);
	}
	
	private void notifyPostConnected(IProject project, final X3SessionHandler session) {
		fireEvent(new X3SessionChangeEvent(project, IX3SessionChangeEvent.POST_CONNECTED, session));
	}
	
	private void notifyConnectionFailed(IProject project, final X3SessionHandler session) {
		fireEvent(new X3SessionChangeEvent(project, IX3SessionChangeEvent.CONNECTION_FAILED, session));
	}
}
