package org.eclipse.dltk.ui.templates;

import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptTemplateContext extends org.eclipse.jface.text.templates.DocumentTemplateContext {
	private final ISourceModule sourceModule;

	protected ScriptTemplateContext(TemplateContextType type, IDocument document, int completionOffset,
			int completionLength, ISourceModule sourceModule) {
		super(type, document, completionOffset, completionLength);
		this.sourceModule = sourceModule;
	}

	public ISourceModule getSourceModule() {
		return sourceModule;
	}

	/** Lines after the first get the indentation of the line where the template goes. */
	protected IScriptTemplateIndenter getIndenter() {
		return (buffer, indentation) -> buffer.setContent(buffer.getString().replace("\n", "\n" + indentation),
				buffer.getVariables());
	}

	public TemplateBuffer evaluate(Template template) throws BadLocationException, TemplateException {
		if (!canEvaluate(template)) {
			return null;
		}
		TemplateBuffer buffer = new TemplateTranslator().translate(template);
		getContextType().resolve(buffer, this);
		getIndenter().indentTemplate(buffer, lineIndentation());
		return buffer;
	}

	private String lineIndentation() throws BadLocationException {
		IDocument document = getDocument();
		IRegion line = document.getLineInformationOfOffset(getStart());
		String text = document.get(line.getOffset(), getStart() - line.getOffset());
		int i = 0;
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return text.substring(0, i);
	}
}
