package org.eclipse.dltk.ui.templates;

import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptTemplatePreferencePage extends org.eclipse.ui.texteditor.templates.TemplatePreferencePage {
	public ScriptTemplatePreferencePage() {
		setPreferenceStore();
		setTemplateStore(getTemplateAccess().getTemplateStore());
		setContextTypeRegistry(getContextTypeRegistry());
	}

	protected abstract ScriptSourceViewerConfiguration createSourceViewerConfiguration();

	protected abstract void setDocumentParticioner(IDocument document);

	protected abstract void setPreferenceStore();

	protected abstract ScriptTemplateAccess getTemplateAccess();

	public ContextTypeRegistry getContextTypeRegistry() {
		return getTemplateAccess().getContextTypeRegistry();
	}

	/** The template preview, coloured like the editor. */
	protected SourceViewer createViewer(Composite parent) {
		SourceViewer viewer = new SourceViewer(parent, null, null, false, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.configure(createSourceViewerConfiguration());
		IDocument document = new Document();
		setDocumentParticioner(document);
		viewer.setDocument(document);
		viewer.setEditable(false);
		return viewer;
	}

	protected boolean isShowFormatterSetting() {
		return false;
	}

	public boolean performOk() {
		return super.performOk();
	}
}
