package org.eclipse.dltk.ui.templates;

import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptTemplateAccess {
	private TemplateStore store;

	protected abstract String getContextTypeId();

	protected abstract String getCustomTemplatesKey();

	protected abstract IPreferenceStore getPreferenceStore();

	public ContextTypeRegistry getContextTypeRegistry() {
		return new ContributionContextTypeRegistry();
	}

	/** The templates: those contributed in plug-ins and the user's ones, loaded once. */
	public TemplateStore getTemplateStore() {
		if (store == null) {
			store = new ContributionTemplateStore(getContextTypeRegistry(), getPreferenceStore(), getCustomTemplatesKey());
			try {
				store.load();
			} catch (IOException e) {
				org.eclipse.dltk.ui.DLTKUIPlugin.log(e);
			}
		}
		return store;
	}
}
