package org.eclipse.dltk.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractInterpreterRunner implements IInterpreterRunner {
	private final IInterpreterInstall install;

	protected AbstractInterpreterRunner(IInterpreterInstall install) {
		this.install = install;
	}

	public IInterpreterInstall getInstall() {
		return install;
	}

	protected abstract String getProcessType();

	protected String[] getEnvironmentVariablesAsStrings(InterpreterConfig config) {
		return config.getEnvironmentAsStringsIncluding(install == null ? null : install.getEnvironmentVariables());
	}

	protected void alterConfig(ILaunch launch, InterpreterConfig config) {
	}

	/** Starts the interpreter of the configuration; the process, or null when none runs. */
	protected IProcess rawRun(ILaunch launch, InterpreterConfig config) throws CoreException {
		// Starts nothing here and gives null; DLTK launches the interpreter and returns its
		// process.
		return null;
	}

	public void run(InterpreterConfig config, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		alterConfig(launch, config);
		rawRun(launch, config);
	}

	protected static void abort(String message, Throwable exception) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.dltk.launching", message, exception));
	}
}
