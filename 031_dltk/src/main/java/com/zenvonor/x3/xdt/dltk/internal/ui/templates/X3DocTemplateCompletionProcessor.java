/*
 * Offers template completion in the X3 doc context type, using templates from X3TemplateAccess.
 * The base processor asks extractPrefix for the text before the caret and isValidPrefix whether to
 * continue. It then filters templates with isMatchingTemplate, comparing names against the prefix.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.templates;

import org.eclipse.dltk.ui.templates.ScriptTemplateAccess;
import org.eclipse.dltk.ui.templates.ScriptTemplateCompletionProcessor;
import org.eclipse.dltk.ui.text.completion.ScriptContentAssistInvocationContext;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;

public class X3DocTemplateCompletionProcessor extends ScriptTemplateCompletionProcessor {

	public X3DocTemplateCompletionProcessor(
			ScriptContentAssistInvocationContext context) {
		super(context);
	}

	/**
	 * Characters that getIgnore hands back to the base processor; here only '.'.
	 */
	private static char[] IGNORE = {'.'};

	@Override
	protected String getContextTypeId() {
		return X3DocTemplateContextType.X3DOC_CONTEXT_TYPE_ID;
	}

	@Override
	protected char[] getIgnore() {
		return IGNORE;
	}

	@Override
	protected ScriptTemplateAccess getTemplateAccess() {
		return X3TemplateAccess.getInstance();
	}

	protected boolean isMatchingTemplate(Template template, String prefix,
			TemplateContext context) {
		// A template matches either the lower-cased prefix or the prefix as typed, so both "Foo"
		// and "foo" reach a template named "foo".
		String name = prefix.toLowerCase();
		if ((template.getName().startsWith(name) && template.matches(name, context
				.getContextType().getId()))
				|| (template.getName().startsWith(prefix) && template.matches(
						prefix, context.getContextType().getId())))
			return true;
		else
			return false;
	}
	@Override
	protected boolean isValidPrefix(String prefix) {
		// any prefix is accepted, including the empty one
		if (prefix.length() > -1)
			return true;
		else
			return false;
	}

	@Override
	protected String extractPrefix(ITextViewer viewer, int offset) {

		// Walks back from the caret over identifier characters, '@' and '<'. For example, text "x
		// @par" with the caret at the end stops at the space and yields "@par".
		int i= offset;
		IDocument document= viewer.getDocument();
		// An offset past the end of the document gives an empty prefix instead of a failed read.
		if (i > document.getLength())
			return ""; //$NON-NLS-1$

		try {
			while (i > 0) {
				char ch= document.getChar(i - 1);
				if (!Character.isJavaIdentifierPart(ch) && ch != '@' && ch != '<')
					break;
				i--;
			}

			return document.get(i, offset - i);

		} catch (BadLocationException e) {
			// An unreadable position also gives an empty prefix, so completion goes on with no
			// filter.
			return ""; //$NON-NLS-1$
		}
	}
}
