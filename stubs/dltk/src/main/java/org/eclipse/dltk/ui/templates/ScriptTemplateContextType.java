package org.eclipse.dltk.ui.templates;

import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.jface.text.IDocument;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptTemplateContextType extends org.eclipse.jface.text.templates.TemplateContextType {
	public ScriptTemplateContextType() {
	}

	public ScriptTemplateContextType(String id) {
		super(id);
	}

	public ScriptTemplateContextType(String id, String name) {
		super(id, name);
	}

	public abstract ScriptTemplateContext createContext(IDocument document, int offset, int length, ISourceModule sourceModule);
}
