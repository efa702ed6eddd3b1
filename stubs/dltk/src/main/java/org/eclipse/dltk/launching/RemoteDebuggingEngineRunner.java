package org.eclipse.dltk.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.dltk.debug.core.ScriptDebugManager;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class RemoteDebuggingEngineRunner extends DebuggingEngineRunner {
	public RemoteDebuggingEngineRunner(IInterpreterInstall install) {
		super(install);
	}

	/** The nature of the launch, set by the remote launch delegate. */
	String natureId;

	/** The debug model that the language declares for its nature, as a local run of it has. */
	public String getDebugModelId() {
		String nature = getInstall() != null ? getInstall().getNatureId() : natureId;
		return nature == null ? null : ScriptDebugManager.getInstance().getDebugModelByNature(nature);
	}

	/** Nothing to start: the remote engine connects by itself. */
	protected org.eclipse.debug.core.model.IProcess rawRun(ILaunch launch, InterpreterConfig config) throws CoreException {
		return null;
	}
}
