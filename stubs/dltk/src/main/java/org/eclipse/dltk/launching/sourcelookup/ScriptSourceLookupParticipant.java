package org.eclipse.dltk.launching.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.debug.core.model.IScriptStackFrame;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptSourceLookupParticipant extends org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant {
	/** The path of the frame's file. */
	public String getSourceName(Object object) throws CoreException {
		if (object instanceof IScriptStackFrame && ((IScriptStackFrame) object).getSourceURI() != null) {
			return ((IScriptStackFrame) object).getSourceURI().getPath();
		}
		return null;
	}
}
