package org.eclipse.dltk.launching;

import org.eclipse.core.runtime.IPath;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class LibraryLocation {
	private final IPath path;

	public LibraryLocation(IPath path) {
		this.path = path;
	}

	public IPath getLibraryPath() {
		return path;
	}
}
