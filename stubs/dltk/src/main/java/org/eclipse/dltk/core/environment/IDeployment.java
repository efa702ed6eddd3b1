package org.eclipse.dltk.core.environment;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IPath;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDeployment {
	/** Copies the content to the path of the deployment; the path where it went. */
	IPath add(InputStream stream, String filename) throws IOException;

	IFileHandle getFile(IPath deploymentPath);

	void dispose();
}
