package org.eclipse.dltk.ui.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.dltk.ui.text.ScriptTextTools;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptMergeViewer extends org.eclipse.compare.contentmergeviewer.TextMergeViewer {
	public ScriptMergeViewer(org.eclipse.swt.widgets.Composite parent, CompareConfiguration configuration) {
		super(parent, configuration);
	}

	protected abstract ScriptTextTools getTextTools();

	protected abstract IPreferenceStore getPreferenceStore();

	/** The panes are coloured with the language's viewer configuration. */
	protected void configureTextViewer(TextViewer textViewer) {
		if (textViewer instanceof SourceViewer && getTextTools() != null) {
			((SourceViewer) textViewer).configure(getTextTools().createSourceViewerConfiguraton(getPreferenceStore(), null));
		}
	}

	protected IDocumentPartitioner getDocumentPartitioner() {
		return getTextTools() == null ? null : getTextTools().createDocumentPartitioner();
	}

	protected String getDocumentPartitioning() {
		return getTextTools() == null ? null : getTextTools().getPartitioning();
	}
}
