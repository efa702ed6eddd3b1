package org.eclipse.dltk.ui.templates;

import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateVariableResolver;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptTemplateVariables {
	/** The file name of the module the template goes into. */
	public static class File extends TemplateVariableResolver {
		public File() {
			super("file", "Name of the source file");
		}

		protected String resolve(TemplateContext context) {
			if (context instanceof ScriptTemplateContext && ((ScriptTemplateContext) context).getSourceModule() != null) {
				return ((ScriptTemplateContext) context).getSourceModule().getElementName();
			}
			return null;
		}

		protected boolean isUnambiguous(TemplateContext context) {
			return resolve(context) != null;
		}
	}
}
