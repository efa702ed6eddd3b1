package org.eclipse.dltk.ui.templates;

import org.eclipse.jface.text.templates.TemplateBuffer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class TabExpandScriptTemplateIndenter implements IScriptTemplateIndenter {
	private final int tabSize;

	public TabExpandScriptTemplateIndenter(int tabSize) {
		this.tabSize = tabSize;
	}

	/** Indents the following lines and turns their tabs into spaces. */
	public void indentTemplate(TemplateBuffer buffer, String indentation) {
		StringBuilder spaces = new StringBuilder();
		for (int i = 0; i < tabSize; i++) {
			spaces.append(' ');
		}
		String text = buffer.getString().replace("\t", spaces).replace("\n", "\n" + indentation.replace("\t", spaces));
		buffer.setContent(text, buffer.getVariables());
	}
}
