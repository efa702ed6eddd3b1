/*
 * Defines the X3 doc template context type, which builds X3TemplateContext instances and inherits
 * every X3 variable resolver from X3TemplateContextType.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.templates;

import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.ui.templates.ScriptTemplateContext;
import org.eclipse.jface.text.IDocument;

public class X3DocTemplateContextType extends X3TemplateContextType {

	/**
	 * The same id is returned by X3DocTemplateCompletionProcessor.getContextTypeId.
	 */
	public static final String X3DOC_CONTEXT_TYPE_ID = "x3docTemplateContextType"; //$NON-NLS-1$

	public X3DocTemplateContextType() {
	}

	@Override
	public ScriptTemplateContext createContext(IDocument document, int offset,
			int length, ISourceModule sourceModule) {
		return new X3TemplateContext(this, document, offset, length, sourceModule);
	}

}
