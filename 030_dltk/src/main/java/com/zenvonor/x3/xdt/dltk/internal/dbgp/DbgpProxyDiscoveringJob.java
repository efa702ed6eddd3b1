package com.zenvonor.x3.xdt.dltk.internal.dbgp;

import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.connector.XdtConnectorManager;
import com.zenvonor.x3.xdt.dltk.core.X3LanguageToolkit;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

/**
 * Job to discover debugger proxy address as soon as a new project is opened.<br>
 * 
 * Reads debugger connection datas and start the needed proxy services.<br>
 * 
 * A particular case concern the various publications endpoints (prd and loc) which share the same adn_adr.
 */
public class DbgpProxyDiscoveringJob extends Job implements IResourceChangeListener {
	private boolean canceled = false;
	/**
	 * Holds the jobs of one run only; it is cleared in the finally block of run().
	 */
	private List<Job> subJobs = new ArrayList<Job>();
	/** list of managed endpoints(host + port) 
	 * */
	final HashMap<String, X3ConnectionConfig> endpoints = new HashMap<String, X3ConnectionConfig>();
	
	/**
	 * Job checking that an opening project has a publication info. If the case, the debugging proxy is started.
	 * It is run when a project is added in the workspace.
	 */
	final class CheckingProjectJob extends Job {
		/** Cancel sub-task callback*/
		private boolean subJobCancel = false;
		
		private IProject project;
		private SubMonitor loopProgress;

		/**
		 * Only sets a flag; run() checks it after each blocking step and returns CANCEL_STATUS.
		 */
		protected void canceling() {
			this.subJobCancel = true;
		}
		
		/**
		 * Checks if the server that host the given project has a known available Dbgp proxy.
		 * @param project the project to check.
		 */
		public CheckingProjectJob(IProject project) {
			super("Checking proxy of "+ project.getName());

			this.project = project;
		}

		/**
		 * Checks if the server that host the given project has a known available Dbgp proxy.
		 * @param project the project to check.
		 * @param loopProgress internal loop progress monitor.
		 */
		public CheckingProjectJob(IProject project, SubMonitor loopProgress) {
			this(project);
			this.loopProgress = loopProgress;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask("Checking proxy of "+ project.getName(), 2);
			
			// Started on its own from resourceChanged without a shared monitor, so a private
			// one-unit monitor is made here.
			if (this.loopProgress == null) {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				this.loopProgress = progress.newChild(100).setWorkRemaining(1);
			}
			
			try {
				if (!this.project.isAccessible() || !this.project.hasNature(X3LanguageToolkit.getDefault().getNatureId())) {
					return Status.CANCEL_STATUS;
				}
				X3ConnectionConfig config = X3ProjectConfigHelper.getConnectionConfig(this.project);
				
				// x3 project specific credentials
				Credentials x3cred = X3ProjectConfigHelper.getX3Credential(this.project);
				
				Endpoint ep = config.getEndpoint();
				String host = ep.getResolvedHost();
				monitor.worked(1);
				if (this.subJobCancel) {
					return Status.CANCEL_STATUS;
				}
				if (host == null) {
					X3CommonCore.logError("Cannot register dbgp proxy of "+ep.getHost()+": Unresolved address");
				} else if (claimEndpoint(host, config)) {
					monitor.subTask("Collecting proxy info of endpoint "+config.getEndpoint().getHostUrl());
					URI proxy = XdtConnectorManager.getDebugProxyAddress(config);
					if (this.subJobCancel) {
						return Status.CANCEL_STATUS;
					}
					if (proxy != null) {
						// start the proxy service.
						DbgpProxyManager.getDefault().startProxy(proxy, x3cred);
					}
					monitor.worked(1);
					// else IxvodexAr3Ws11Connector version does not support needed 
					// publications infos or the server to be debugged don't provide debugger
				}
			} catch (CoreException e) {
				X3CommonCore.logException(e);
			} finally {
				// Many subjobs report to the same shared loop monitor, so its updates are
				// serialized.
				synchronized(this.loopProgress) {
					loopProgress.worked(1);
				}
				monitor.done();
			}
			// A failed CoreException is only logged, so the job still ends with OK unless it was
			// cancelled.
			return this.subJobCancel? Status.CANCEL_STATUS : StatusInfo.OK_STATUS;
		}
		
	}
	
	/**
	 * Job to check the projects' endpoint and start the appropriate proxy.
	 * The proxy of each endpoint(host/port) will be checked only.
	 * If already managed, the endpoint is not rechecked.
	 */
	public DbgpProxyDiscoveringJob() {
		super("Dbgp proxy discovering");
		this.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				IStatus s = event.getResult();
				if (s != null) {
					X3CommonCore.logInfo(getName()+" finished by " +s);
				} else {
					X3CommonCore.logInfo(getName()+" finished without status");
				}
			}
		});
	}
	
	protected void canceling() {
		this.canceled = true;
	}
	
	private boolean claimEndpoint(String host, X3ConnectionConfig config) {
		synchronized(endpoints) {
			if (endpoints.containsKey(host)) {
				return false;
			}
			endpoints.put(host, config);
			return true;
		}
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		// One unit per project; each subjob reports one unit on loopProgress when it finishes,
		// whatever the outcome.
		monitor.beginTask("Discovering", projects.length);
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			SubMonitor loopProgress = progress.newChild(100).setWorkRemaining(projects.length);
			// Cleared on each run so endpoints are probed again every period.
			synchronized(this.endpoints) {
				this.endpoints.clear();
			}
			for(IProject project: projects) {
				if (this.canceled) {
					for(Job j: this.subJobs) {
						j.cancel();
					}
					return Status.CANCEL_STATUS;
				}
				// Subjobs run in parallel; this loop only schedules them, and the loop below joins
				// them.
				Job subjob = createCheckingProjectJob(project, loopProgress);
				
				this.subJobs.add(subjob);
				subjob.schedule();
			}
			// join all subjobs
			for(Job j:this.subJobs) {
				// After cancellation the remaining subjobs are cancelled, not joined.
				if (this.canceled) {
					j.cancel();
				} else {
					try {
						j.join();
					} catch (InterruptedException e) { }
				}			
			}
			return this.canceled? Status.CANCEL_STATUS : StatusInfo.OK_STATUS;
		} finally {
			this.subJobs.clear();
			if (monitor != null) {
				monitor.done();
			}
			// In finally, so the next run is scheduled even after cancellation or an exception.
			this.reschedule();
		}
	}
	
	/**
	 * Check preference and eventually reschedule this job if needed.
	 */
	private void reschedule() {
		Preferences store = InstanceScope.INSTANCE.getNode("com.zenvonor.x3.xdt.dltk.debug");
		// rate is stored in seconds
		int proxyDiscoFrequency = store.getInt("x3.debug.proxy.disco.rate", 3600)*1000;
		if (proxyDiscoFrequency > 0) {
			this.schedule(proxyDiscoFrequency);
		}
	}
	
	private Job createCheckingProjectJob(IProject project) {
		return new CheckingProjectJob(project);
	}
	
	private Job createCheckingProjectJob(IProject project, SubMonitor loopProgress) {
		return new CheckingProjectJob(project, loopProgress);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		if (event == null || event.getDelta() == null) {
			return;
		}
		try {
			event.getDelta().accept(new IResourceDeltaVisitor() {
				@Override
				public boolean visit(IResourceDelta delta) throws CoreException {
					IResource resource = delta.getResource();
					if ((resource.getType() & IResource.PROJECT) != 0 
							&& resource.getProject().isOpen()) {
						if (delta.getKind() == IResourceDelta.CHANGED) {
							// Reacts only to a project that was just opened; added projects are
							// picked up by the periodic run.
							if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
								IProject project = (IProject)(resource);
								if (project.isAccessible() && project.hasNature(X3LanguageToolkit.getDefault().getNatureId())) {
									Job subjob = createCheckingProjectJob(project);
									
									subjob.schedule();
								}
							}
						}
					}					
					// Keeps visiting so projects further down the delta are reached.
					return true;
				}
			});
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
	}

}
