package org.eclipse.dltk.ui.templates;

import org.eclipse.jface.text.templates.TemplateBuffer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptTemplateIndenter {
	/** Indents the lines of the template after the first by the given indentation. */
	void indentTemplate(TemplateBuffer buffer, String indentation);
}
