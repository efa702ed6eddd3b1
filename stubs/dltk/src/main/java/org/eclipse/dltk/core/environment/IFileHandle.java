package org.eclipse.dltk.core.environment;

import java.net.URI;

import org.eclipse.core.runtime.IPath;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IFileHandle {
	IPath getPath();

	URI toURI();

	boolean exists();

	String getName();
}
