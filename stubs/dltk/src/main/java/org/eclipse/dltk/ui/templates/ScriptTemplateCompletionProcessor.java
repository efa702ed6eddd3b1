package org.eclipse.dltk.ui.templates;

import org.eclipse.dltk.ui.text.completion.ScriptContentAssistInvocationContext;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptTemplateCompletionProcessor extends org.eclipse.jface.text.templates.TemplateCompletionProcessor {
	private final ScriptContentAssistInvocationContext context;

	public ScriptTemplateCompletionProcessor(ScriptContentAssistInvocationContext context) {
		this.context = context;
	}

	protected abstract String getContextTypeId();

	protected abstract char[] getIgnore();

	protected abstract ScriptTemplateAccess getTemplateAccess();

	protected ScriptContentAssistInvocationContext getContext() {
		return context;
	}

	protected Template[] getTemplates(String contextTypeId) {
		return getTemplateAccess().getTemplateStore().getTemplates(contextTypeId);
	}

	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
		return getTemplateAccess().getContextTypeRegistry().getContextType(getContextTypeId());
	}

	/**
	 * This gives no image, so proposals show without an icon. DLTK's processor shows its template
	 * icon here.
	 */
	protected Image getImage(Template template) {
		return null;
	}

	protected boolean isValidPrefix(String prefix) {
		for (char c : prefix.toCharArray()) {
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}

	/** No template right after one of the ignored characters. */
	protected boolean isValidLocation(ITextViewer viewer, IRegion region) {
		try {
			IDocument document = viewer.getDocument();
			if (region.getOffset() == 0) {
				return true;
			}
			char before = document.getChar(region.getOffset() - 1);
			for (char c : getIgnore()) {
				if (c == before) {
					return false;
				}
			}
			return true;
		} catch (BadLocationException e) {
			return false;
		}
	}

	protected boolean isMatchingTemplate(Template template, String prefix, TemplateContext context) {
		return template.getName().startsWith(prefix) && template.matches(prefix, context.getContextType().getId());
	}

	protected TemplateContext createContext(ITextViewer viewer, IRegion region) {
		TemplateContextType type = getContextType(viewer, region);
		if (type instanceof ScriptTemplateContextType) {
			return ((ScriptTemplateContextType) type).createContext(viewer.getDocument(), region.getOffset(),
					region.getLength(), context == null ? null : context.getSourceModule());
		}
		return super.createContext(viewer, region);
	}

	/** The templates that match the prefix, where a template may go. */
	public org.eclipse.jface.text.contentassist.ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		String prefix = extractPrefix(viewer, offset);
		IRegion region = new org.eclipse.jface.text.Region(offset - prefix.length(), prefix.length());
		if (!isValidPrefix(prefix) || !isValidLocation(viewer, region)) {
			return new org.eclipse.jface.text.contentassist.ICompletionProposal[0];
		}
		TemplateContext templateContext = createContext(viewer, region);
		if (templateContext == null) {
			return new org.eclipse.jface.text.contentassist.ICompletionProposal[0];
		}
		java.util.List<org.eclipse.jface.text.contentassist.ICompletionProposal> proposals = new java.util.ArrayList<>();
		for (Template template : getTemplates(templateContext.getContextType().getId())) {
			if (isMatchingTemplate(template, prefix, templateContext)) {
				proposals.add(createProposal(template, templateContext, region, getRelevance(template, prefix)));
			}
		}
		// Proposals come back in the order the template store lists them. The JFace base method
		// sorts its matches by relevance, but this override does not.
		return proposals.toArray(new org.eclipse.jface.text.contentassist.ICompletionProposal[proposals.size()]);
	}
}
