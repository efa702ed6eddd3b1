package org.eclipse.dltk.launching;

import org.eclipse.dltk.core.environment.IFileHandle;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IInterpreterInstall {
	String getId();

	String getName();

	IFileHandle getInstallLocation();

	EnvironmentVariable[] getEnvironmentVariables();

	LibraryLocation[] getLibraryLocations();

	String getNatureId();
}
