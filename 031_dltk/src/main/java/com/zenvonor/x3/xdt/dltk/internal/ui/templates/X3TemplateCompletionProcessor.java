/*
 * Offers X3 template completion in the universal context type, with templates from
 * X3TemplateAccess. Prefix and location checks defer to the base processor. Templates are matched
 * by name against the prefix, either lower-cased or as typed.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.templates;

import org.eclipse.dltk.ui.templates.ScriptTemplateAccess;
import org.eclipse.dltk.ui.templates.ScriptTemplateCompletionProcessor;
import org.eclipse.dltk.ui.text.completion.ScriptContentAssistInvocationContext;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;

public class X3TemplateCompletionProcessor extends ScriptTemplateCompletionProcessor {

	public X3TemplateCompletionProcessor(
			ScriptContentAssistInvocationContext context) {
		super(context);
	}

	/**
	 * Characters returned by getIgnore to the base processor: '.', ']', ':', '@' and '$'.
	 */
	private static char[] IGNORE = {'.', ']' , ':', '@', '$'};

	@Override
	protected String getContextTypeId() {
		// Equals X3UniversalTemplateContextType.CONTEXT_TYPE_ID.
		return "x3UniversalTemplateContextType";
	}

	@Override
	protected char[] getIgnore() {
		return IGNORE;
	}

	@Override
	protected ScriptTemplateAccess getTemplateAccess() {
		return X3TemplateAccess.getInstance();
	}

	@Override
	protected boolean isValidPrefix(String prefix) {
		return super.isValidPrefix(prefix);
	}

	@Override
	protected boolean isValidLocation(ITextViewer viewer, IRegion region) {
		return super.isValidLocation(viewer, region);
	}

	@Override
	protected boolean isMatchingTemplate(Template template, String prefix,
			TemplateContext context) {
		// A template matches the lower-cased prefix or the prefix as typed. For example, "If"
		// finds a template named "if" through the lower-cased form.
		String name = prefix.toLowerCase();
		if ((template.getName().startsWith(name) && template.matches(name, context
				.getContextType().getId()))
				|| (template.getName().startsWith(prefix) && template.matches(
						prefix, context.getContextType().getId())))
			return true;
		else
			return false;
	}
	
}
