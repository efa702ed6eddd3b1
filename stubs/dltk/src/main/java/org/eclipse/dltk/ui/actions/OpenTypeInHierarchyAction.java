package org.eclipse.dltk.ui.actions;

import org.eclipse.dltk.ui.IDLTKUILanguageToolkit;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class OpenTypeInHierarchyAction extends OpenTypeAction {
	protected IDLTKUILanguageToolkit getLanguageToolkit() {
		return null;
	}

	/** Modules have no hierarchy here: the module chosen opens in its editor. */
	protected IDLTKUILanguageToolkit getUILanguageToolkit() {
		return getLanguageToolkit();
	}
}
