package org.eclipse.dltk.ui.text.folding;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IFoldingStructureProvider {
	void install(ITextEditor editor, ProjectionViewer viewer, IPreferenceStore store);

	void uninstall();

	void initialize();
}
