/*
 * Provides the preference page for editing X3 code templates. The preview editor and its document
 * share the "__x3_partitioning" partitioning, and text tools, preferences, templates and context
 * types all come from the X3UI singleton and X3TemplateAccess. The base page is expected to call
 * these overrides while it builds its controls.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.templates;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.SimpleX3SourceViewerConfiguration;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.X3TextTools;

import org.eclipse.dltk.ui.templates.ScriptTemplateAccess;
import org.eclipse.dltk.ui.templates.ScriptTemplatePreferencePage;
import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.ContextTypeRegistry;

public class X3CodeTemplatesPreferencePage extends ScriptTemplatePreferencePage {

	@Override
	protected ScriptSourceViewerConfiguration createSourceViewerConfiguration() {		
		// The partitioning name must match the one in setDocumentParticioner, or the preview's
		// highlighting would look for partitions that were never created.
		return new SimpleX3SourceViewerConfiguration(getTextTools().getColorManager(), 
				getPreferenceStore(), null, "__x3_partitioning", false);
	}

	@Override
	protected void setDocumentParticioner(IDocument document) {
		getTextTools().setupDocumentPartitioner(document, "__x3_partitioning");
	}

	@Override
	protected void setPreferenceStore() {
		setPreferenceStore(X3UI.getDefault().getPreferenceStore());
	}

	@Override
	protected ScriptTemplateAccess getTemplateAccess() {
		return X3TemplateAccess.getInstance();
	}
	
	/**
	 * Shared text tools from X3UI, used both for colors and for setting up the preview document.
	 */
	private X3TextTools getTextTools() {
		return X3UI.getDefault().getTextTools();
	}

	@Override
	public ContextTypeRegistry getContextTypeRegistry() {
		return X3UI.getDefault().getTemplateContextRegistry();
	}
}
