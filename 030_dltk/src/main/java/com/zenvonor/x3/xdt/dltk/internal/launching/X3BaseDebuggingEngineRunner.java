/*
 * Base DLTK debugging engine runner for X3. It fixes the debug model id and the debug preference
 * qualifier, and builds an X3DebugTarget whose options force synchronous DBGP. Each thread is set
 * up by an X3DebugThreadConfigurator. The engine config hook, the engine preference qualifier and
 * the log file key return null. Subclasses supply the engine id and the launch steps.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import com.zenvonor.x3.xdt.dltk.internal.debug.core.model.X3DebugTarget;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.dltk.core.PreferencesLookupDelegate;
import org.eclipse.dltk.debug.core.DebugOption;
import org.eclipse.dltk.debug.core.IDbgpService;
import org.eclipse.dltk.debug.core.IDebugOptions;
import org.eclipse.dltk.debug.core.model.DefaultDebugOptions;
import org.eclipse.dltk.debug.core.model.IScriptDebugTarget;
import org.eclipse.dltk.debug.core.model.IScriptDebugThreadConfigurator;
import org.eclipse.dltk.launching.DebuggingEngineRunner;
import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.InterpreterConfig;

public abstract class X3BaseDebuggingEngineRunner extends DebuggingEngineRunner {

    public X3BaseDebuggingEngineRunner(IInterpreterInstall install) {
        super(install);
    }

    @Override
    public String getDebugModelId() {
        // createDebugTarget also reads this id, so the target and the runner report the same
        // model.
        return "com.zenvonor.x3.xdt.dltk.debug.x3Model";
    }

    @Override
    protected InterpreterConfig addEngineConfig(InterpreterConfig config,
                                                PreferencesLookupDelegate delegate,
                                                ILaunch launch) throws CoreException {
        return null;
    }

    @Override
    protected String getDebugPreferenceQualifier() {
        return "com.zenvonor.x3.xdt.dltk.debug";
    }

    @Override
    protected String getDebuggingEnginePreferenceQualifier() {
        return null;
    }

    @Override
    protected String getLogFileNamePreferenceKey() {
        return null;
    }

    @Override
    protected IScriptDebugTarget createDebugTarget(ILaunch launch,
                                                   IDbgpService dbgpService) throws CoreException {
        // The session id is read from the launch configuration, and each target gets its own
        // X3DebugOptions instance.
        return new X3DebugTarget(getDebugModelId(),
                dbgpService,
                getSessionId(launch.getLaunchConfiguration()),
                launch,
                null, new X3DebugOptions());
    }

    @Override
    protected IScriptDebugThreadConfigurator createThreadConfigurator(ILaunchConfiguration configuration) {
        // Each call returns a new configurator, so the breakpoint manager, path mapper and context
        // listener it holds belong to that call alone.
        return new X3DebugThreadConfigurator();
    }

    /**
     * Prepare DBGP Options<br>
     * Force to be blocking mode.
     *
     */
    private static class X3DebugOptions extends DefaultDebugOptions {

        /**
         * Holds a fixed label that nothing in this class reads.
         */
        private static final String CONSOLE = "<console>";

        /**
         * Override to set always to be false (blocking mode)
         */
        @Override
        public boolean get(IDebugOptions.BooleanOption option) {
            // Force Synchronus mode for X3
            if (option == DebugOption.DBGP_ASYNC) {
                // Only DBGP_ASYNC is overridden; every other boolean option keeps the default
                // answer from DefaultDebugOptions.
                return false;
            }
            return super.get(option);
        }

    }


}
