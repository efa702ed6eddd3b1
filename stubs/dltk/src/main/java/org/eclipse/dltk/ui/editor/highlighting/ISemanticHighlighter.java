package org.eclipse.dltk.ui.editor.highlighting;

import java.util.List;

import org.eclipse.dltk.compiler.env.IModuleSource;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface ISemanticHighlighter {
	/** The highlighted ranges of the source: start, end and highlighting index each. */
	List<int[]> reconcile(IModuleSource code);
}
