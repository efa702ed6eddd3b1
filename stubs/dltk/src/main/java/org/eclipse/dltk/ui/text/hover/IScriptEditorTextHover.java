package org.eclipse.dltk.ui.text.hover;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.ui.IEditorPart;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptEditorTextHover extends ITextHover {
	void setEditor(IEditorPart editor);

	void setPreferenceStore(IPreferenceStore store);
}
