package org.eclipse.dltk.internal.launching;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.dltk.core.environment.IDeployment;
import org.eclipse.dltk.core.environment.IFileHandle;
import org.eclipse.dltk.launching.EnvironmentVariable;
import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.LibraryLocation;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractInterpreterInstallType {
	/** The search of the libraries of an interpreter. */
	public interface ILookupRunnable {
		void run(IProgressMonitor monitor);
	}

	private final List<IInterpreterInstall> installs = new ArrayList<IInterpreterInstall>();

	public abstract String getNatureId();

	public abstract String getName();

	protected abstract String getPluginId();

	protected abstract String[] getPossibleInterpreterNames();

	protected abstract IInterpreterInstall doCreateInterpreterInstall(String id);

	protected abstract ILog getLog();

	public abstract LibraryLocation[] getDefaultLibraryLocations(IFileHandle installLocation, EnvironmentVariable[] variables,
			IProgressMonitor monitor);

	public abstract IStatus validateInstallLocation(IFileHandle installLocation, EnvironmentVariable[] variables,
			LibraryLocation[] libraries, IProgressMonitor monitor);

	protected void filterEnvironment(Map<String, String> environment) {
	}

	/**
	 * In this stub the search does nothing, so no library locations are ever added to the list.
	 * The DLTK type's search runs the interpreter to find its libraries.
	 */
	protected ILookupRunnable createLookupRunnable(IFileHandle installLocation, List locations, EnvironmentVariable[] variables) {
		return monitor -> {
		};
	}

	protected String[] parsePaths(String result) {
		return result.trim().split("\\s+");
	}

	protected IPath createPathFile(IDeployment deployment) throws IOException {
		return null;
	}

	public String getId() {
		return getClass().getName();
	}

	/**
	 * In this stub an id that is already held is added again, and findInterpreterInstall then
	 * returns the first install with that id. The DLTK type throws IllegalArgumentException for an
	 * id it already holds.
	 */
	public synchronized IInterpreterInstall createInterpreterInstall(String id) {
		IInterpreterInstall install = doCreateInterpreterInstall(id);
		installs.add(install);
		return install;
	}

	public synchronized IInterpreterInstall findInterpreterInstall(String id) {
		for (IInterpreterInstall install : installs) {
			if (install.getId().equals(id)) {
				return install;
			}
		}
		return null;
	}

	public synchronized IInterpreterInstall[] getInterpreterInstalls() {
		return installs.toArray(new IInterpreterInstall[installs.size()]);
	}
}
