/*
 * Watches stack frame selections in the debug view and sends the selected frame's level to the X3
 * DBGP command manager as the context depth. The send runs on a background job. currentDepth holds
 * the latest selected level, and pendingDepth holds the level being sent, or -1 when no updater is
 * active. Selections made while a send is in progress are merged: the running job sends again only
 * when the final depth differs. The constructor sets up the X3 commands on the session, and the
 * base class removes this listener when the session ends.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.dltk.internal.debug.commands.X3DbgpCommandManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.internal.debug.core.model.ScriptStackFrame;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;

public class X3DebugContextListener extends X3AbstractDebugContextListener {

    /**
     * Starts at -1, so the first valid frame level (0 or more) always counts as a change.
     */
    private volatile int currentDepth = -1;

    /**
     * Is -1 while no updater job holds a depth. The job sets it before sending and resets it after
     * the last send.
     */
    private volatile int pendingDepth = -1;

    public X3DebugContextListener(IDbgpSession dbgpSession) {
        super(dbgpSession);
        // Attach X3 Debug DBGP commands
        X3DbgpCommandManager dbgpCommandMgr = X3DbgpCommandManager.getDefault();
        dbgpCommandMgr.initializeCommands(dbgpSession);
    }

    public void debugContextChanged(DebugContextEvent event) {
        // Check to see if the frame can be set
        ISelection selection = event.getContext();
        if (selection instanceof ITreeSelection) {
            Object o = ((ITreeSelection) selection).getFirstElement();
            if (o instanceof ScriptStackFrame) {
                ScriptStackFrame frame = (ScriptStackFrame) o;
                int depth = frame.getLevel();
                if(Platform.inDebugMode()) {
                	System.out.println("X3DebugContextListener.debugContextChanged: depth=" + depth + ", where=" +
                            frame.getWhere() + ", working thread=" + Thread.currentThread().getName());
                }
                // Levels below 0 are ignored, and so is selecting a frame at the depth already
                // recorded, so no send is made for them.
                if(depth > -1 && depth != currentDepth) {
                	setContextDepth(depth);
                }
            }
        }
    }

    private void setContextDepth(int depth) {
    	this.currentDepth = depth;
    	// When a job already holds a depth, only currentDepth is updated here, and that job picks
    	// up the new value after its send.
    	if(this.pendingDepth < 0) {
	    	Job job = new Job("DBGP Context Depth Updater") {
	        	protected IStatus run(IProgressMonitor monitor) {
	        		// Takes a snapshot of the depth and marks it pending in one step. Later
	        		// selections change currentDepth but not the value being sent.
	        		int theDepth = X3DebugContextListener.this.pendingDepth = X3DebugContextListener.this.currentDepth;
	        		System.out.println("X3DebugContextListener.debugContextChanged: sending depth=" + 
	        				X3DebugContextListener.this.currentDepth);
		            X3DbgpCommandManager dbgpCommandMgr = X3DbgpCommandManager.getDefault();
		            dbgpCommandMgr.setContextDepth(theDepth);
		            System.out.println("X3DebugContextListener.debugContextChanged: sent depth=" +
		            		theDepth + ", current=" + X3DebugContextListener.this.currentDepth +
		            		", pending=" + X3DebugContextListener.this.pendingDepth);
		            // reschedule when the depth changed while sending
		            if(X3DebugContextListener.this.pendingDepth > -1 &&
		            		X3DebugContextListener.this.pendingDepth != X3DebugContextListener.this.currentDepth) {
		            	// Example: depth 2 is being sent when the user selects depth 4.
		            	// pendingDepth stays 2 and currentDepth becomes 4, so the job runs again
		            	// and sends 4. Then both values match and pendingDepth returns to -1.
		            	this.schedule();
		            } else {
		            	X3DebugContextListener.this.pendingDepth = -1;
		            }
	        		return StatusInfo.OK_STATUS;
	        	}
	        };
	        // A system job that is not marked as a user job, so it runs in the background and does
	        // not prompt for progress.
	        job.setSystem(true);
	        job.setUser(false);
	        job.schedule();
    	}
    }
    
}
