package org.eclipse.dltk.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class RemoteDebuggingEngineRunner extends DebuggingEngineRunner {
	public RemoteDebuggingEngineRunner(IInterpreterInstall install) {
		super(install);
	}

	public String getDebugModelId() {
		return "org.eclipse.dltk.debug.remote";
	}

	/** Nothing to start: the remote engine connects by itself. */
	protected org.eclipse.debug.core.model.IProcess rawRun(ILaunch launch, InterpreterConfig config) throws CoreException {
		return null;
	}
}
