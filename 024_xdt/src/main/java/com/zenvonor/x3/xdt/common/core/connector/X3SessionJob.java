/*
 * Base class for background jobs that work against a project's X3 connection. The constructor
 * looks up the project context and its session handler, and uses the handler as the job's
 * scheduling rule. Subclasses call waitForSession to request a connection and poll until it is up.
 */
package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public abstract class X3SessionJob extends Job {

	protected X3SessionHandler session;
	protected X3ProjectContext context;
	
	public X3SessionJob(IResource res, String name) {
		super(name);
		this.context = X3CommonCore.getContext(res);
		this.session = context.getSessionHandler(false);
		setRule(session);
	}
	
	public X3SessionJob(X3ProjectContext projectCtx, String name) {
		this(projectCtx.getProject(), name);
	}
	
	protected boolean waitForSession(IProgressMonitor monitor) {
		return waitForSession(7, monitor);
	}
	
	protected boolean waitForSession(int loop, IProgressMonitor monitor) {
		boolean connected = this.session.hasStatusConnected();
		
		monitor.beginTask("Opening connection", 1);
		try {
			int delay = 500;
			session.setSilent(true);
			
			// Retry with a growing delay until connected or attempts are exhausted
			while (loop-- > 0 && !connected) {
				// Each pass requests the handler with the true flag and rechecks it. The int delay
				// grows about 25% per pass with truncation: 500, 627, 786, 986 ms. An interrupt is
				// printed and does not end the loop.
				this.context.getSessionHandler(true, monitor);
				connected = session.hasStatusConnected();
				if (!connected) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}			
				delay *= 1.255;
			}
			
			monitor.worked(1);
		} finally {
			session.setSilent(false);
			monitor.done();
		}
		return connected;
	}

}
