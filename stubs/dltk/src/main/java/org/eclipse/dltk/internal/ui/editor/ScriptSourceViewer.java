package org.eclipse.dltk.internal.ui.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptSourceViewer extends org.eclipse.jface.text.source.projection.ProjectionViewer {
	private final IPreferenceStore store;

	public ScriptSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
			boolean showAnnotationsOverview, int styles, IPreferenceStore store) {
		super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
		this.store = store;
	}

	public IPreferenceStore getPreferenceStore() {
		return store;
	}

	public org.eclipse.swt.graphics.Point rememberSelection() {
		return super.rememberSelection();
	}

	public void restoreSelection() {
		super.restoreSelection();
	}
}
