/*
 * Defines the universal X3 template context type, which builds X3TemplateContext instances and
 * inherits every X3 variable resolver from X3TemplateContextType.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.templates;

import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.ui.templates.ScriptTemplateContext;
import org.eclipse.jface.text.IDocument;

public class X3UniversalTemplateContextType extends X3TemplateContextType {

	/**
	 * X3TemplateAccess and X3TemplateCompletionProcessor use this same string literal as their
	 * context id.
	 */
	public final static String CONTEXT_TYPE_ID = "x3UniversalTemplateContextType"; //$NON-NLS-1$

	public X3UniversalTemplateContextType() {
	}

	@Override
	public ScriptTemplateContext createContext(IDocument document, int offset,
			int length, ISourceModule sm) {
		return new X3TemplateContext(this, document, offset, length, sm);
	}

}
