package org.eclipse.dltk.dbgp;

import java.net.URI;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDbgpSessionInfo {
	String getApplicationId();

	String getIdeKey();

	String getSession();

	String getThreadId();

	String getParentAppId();

	String getLanguage();

	URI getFileUri();
}
