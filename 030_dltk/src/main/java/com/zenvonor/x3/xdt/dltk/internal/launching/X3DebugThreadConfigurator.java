/*
 * Sets up each X3 debug thread. It registers the DBGP tracer and line offset on the shared command
 * manager, applies engine settings from preferences, and attaches an X3DebugContextListener to the
 * session. On its first call, initializeBreakpoints creates one X3BreakpointManager for the
 * target. It registers that manager with the platform breakpoint manager and sends it the
 * breakpoints. A debug event listener waits for the target's TERMINATE event and then calls
 * onTerminate. onTerminate removes the context listener and both breakpoint registrations, and
 * clears the path mapper cache.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.dltk.debug.core.model.X3DebugHelper;
import com.zenvonor.x3.xdt.dltk.internal.debug.X3DebugPlugin;
import com.zenvonor.x3.xdt.dltk.internal.debug.commands.X3DbgpCommandManager;
import com.zenvonor.x3.xdt.dltk.internal.debug.core.model.X3BreakpointManager;
import com.zenvonor.x3.xdt.dltk.internal.debug.core.model.X3BreakpointPathMapper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.debug.core.model.IScriptBreakpointPathMapper;
import org.eclipse.dltk.debug.core.model.IScriptDebugTarget;
import org.eclipse.dltk.debug.core.model.IScriptDebugThreadConfigurator;
import org.eclipse.dltk.debug.core.model.IScriptThread;
import org.eclipse.dltk.internal.debug.core.model.IScriptBreakpointPathMapperExtension;
import org.eclipse.dltk.internal.debug.core.model.ScriptThread;
import org.eclipse.dltk.internal.debug.core.model.operations.DbgpDebugger;

public class X3DebugThreadConfigurator implements IScriptDebugThreadConfigurator {

    /**
     * Stays null until initializeBreakpoints first runs. After that it blocks a second setup on
     * this configurator.
     */
    private X3BreakpointManager x3BreakpointManager = null;

    /**
     * Created lazily by getPathMapper and shared by the breakpoint manager and onTerminate.
     */
    private IScriptBreakpointPathMapper bpPathMapper = null;

    /**
     * Set by configureThread. onTerminate removes it from the debug context manager.
     */
    private IDebugContextListener contextListener = null;

    protected static IBreakpointManager getBreakpointManager() {
        return DebugPlugin.getDefault()
                          .getBreakpointManager();
    }

    @Override
    public void configureThread(DbgpDebugger engine, ScriptThread scriptThread) {
        // register commands
        X3DbgpCommandManager dbgpCommandMgr = X3DbgpCommandManager.getDefault();
        // The command manager is one shared default instance, so it is cleared before the tracer
        // is registered for this thread's session.
        dbgpCommandMgr.removeCommands();
        dbgpCommandMgr.registerTracer(scriptThread.getDbgpSession());

        // update the debug line command offset
        dbgpCommandMgr.setDebugLineOffset(scriptThread.getDbgpSession(), XdtResourceHelper.keepHeader ? 1 : 0);

        // setting debugger engine properties
        try {
            // Reads the engine limits from the X3 debug plugin preferences.
            Preferences store = X3DebugPlugin.getDefault()
                                             .getPluginPreferences();
            // A DbgpException from either call is swallowed, so setup still attaches the context
            // listener. If setMaxChildren fails, setFeature is not attempted.
            engine.setMaxChildren(store.getInt("x3.debug.max_children"));
            engine.setFeature("x3_core_program_name", X3SessionManager.getVersionedCoreProgramName());
        } catch (DbgpException e) {
        }

        // Now link in the context listener to this session
        this.contextListener = new X3DebugContextListener(scriptThread.getDbgpSession());
        // Removed again in onTerminate. The listener's own base class also removes it when the
        // DBGP session terminates.
        DebugUITools.getDebugContextManager()
                    .addDebugContextListener(this.contextListener);
    }

    @Override
    public void initializeBreakpoints(IScriptThread thread, IProgressMonitor monitor) {
        // initialize friendly break point manager
        if (this.x3BreakpointManager == null) {
            // The target is captured as final so the anonymous event listener below can compare
            // event sources against it.
            final IScriptDebugTarget target = (IScriptDebugTarget) thread.getDebugTarget();
            // Uses the same path mapper that onTerminate later clears.
            this.x3BreakpointManager = new X3BreakpointManager(target, this.getPathMapper(target));
            IBreakpointManager manager = getBreakpointManager();
            manager.addBreakpointListener(this.x3BreakpointManager);
            manager.addBreakpointManagerListener(this.x3BreakpointManager);
            // The listener reacts only to a TERMINATE event whose source is this target. It
            // removes itself first and then stops looking at the rest of the batch, so onTerminate
            // runs once per registration.
            DebugPlugin.getDefault()
                       .addDebugEventListener(new IDebugEventSetListener() {
                           @Override
                           public void handleDebugEvents(DebugEvent[] events) {
                               for (DebugEvent event : events) {
                                   if (event.getKind() == DebugEvent.TERMINATE && event.getSource() == target) {
                                       DebugPlugin.getDefault()
                                                  .removeDebugEventListener(this);
                                       X3DebugThreadConfigurator.this.onTerminate();
                                       return;
                                   }
                               }
                           }
                       });

            // send the breakpoints
            this.x3BreakpointManager.initializeSession(thread.getDbgpSession(), target, monitor);
        }
    }

    /**
     * Undoes the registrations made in configureThread and initializeBreakpoints.
     */
    private void onTerminate() {
        DebugUITools.getDebugContextManager()
                    .removeDebugContextListener(this.contextListener);
        IBreakpointManager manager = getBreakpointManager();

        manager.removeBreakpointListener(this.x3BreakpointManager);
        manager.removeBreakpointManagerListener(this.x3BreakpointManager);

        // The cache is cleared only when the mapper supports the extension interface.
        if (this.bpPathMapper instanceof IScriptBreakpointPathMapperExtension) {
            ((IScriptBreakpointPathMapperExtension) this.bpPathMapper).clearCache();
        }
    }

    protected IScriptBreakpointPathMapper getPathMapper(final IScriptDebugTarget target) {
        // Built once from the script project of the first target passed in, and reused for any
        // later target on this configurator.
        if (this.bpPathMapper == null) {
            this.bpPathMapper = new X3BreakpointPathMapper(X3DebugHelper.getScriptProject(target));
        }
        return this.bpPathMapper;
    }

}
