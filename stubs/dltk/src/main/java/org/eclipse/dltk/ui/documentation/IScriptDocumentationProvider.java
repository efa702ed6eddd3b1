package org.eclipse.dltk.ui.documentation;

import java.io.Reader;

import org.eclipse.dltk.core.IMember;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptDocumentationProvider {
	/** The documentation of the member as HTML, or null. */
	Reader getInfo(IMember element, boolean lookIntoParents, boolean lookIntoExternal);

	/** The documentation of a keyword or text, or null. */
	Reader getInfo(String content);
}
