package org.eclipse.dltk.ui.formatter;

import org.eclipse.text.edits.TextEdit;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptFormatter {
	/** The edit that formats the range of the source, at the indentation level. */
	TextEdit format(String source, int offset, int length, int indentationLevel) throws Exception;
}
