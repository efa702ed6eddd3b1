/*
 * Gives shared access to the X3 template store, its preference store and its context type
 * registry. On each getTemplateStore call it first checks a preference flag. Custom templates kept
 * under the older XDT UI preferences are copied once into the current store under the universal
 * context id. The flag is set only after the store has been saved.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.templates;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.dltk.ui.templates.ScriptTemplateAccess;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class X3TemplateAccess extends ScriptTemplateAccess {
	private static final String CUSTOM_TEMPLATES_KEY = "com.zenvonor.x3.xdt.dltk.Templates"; //$NON-NLS-1$
	private static final String XDT_TEMPLATES_KEY = "com.zenvonor.x3.xdt.ui.custom_templates"; //$NON-NLS-1$
	private static final String XDT_SYMBOLIC_NAME = "com.zenvonor.x3.xdt.ui"; //$NON-NLS-1$
	private static final String TEMPLATES_MIGRATION_KEY = "com.zenvonor.x3.xdt.dltk.ui.templates_migrated"; //$NON-NLS-1$

	/**
	 * Created on the first getInstance call and reused afterwards, so every processor and the
	 * preference page share one store.
	 */
	private static X3TemplateAccess instance;

	public static X3TemplateAccess getInstance() {
		if (instance == null) {
			instance = new X3TemplateAccess();
		}
		return instance;
	}

	@Override
	public ContextTypeRegistry getContextTypeRegistry() {
		return X3UI.getDefault().getTemplateContextRegistry();
	}

	@Override
	protected String getContextTypeId() {
		// Equals X3UniversalTemplateContextType.CONTEXT_TYPE_ID; migrated templates are assigned
		// to this context type.
		return "x3UniversalTemplateContextType";
	}

	@Override
	protected String getCustomTemplatesKey() {
		return CUSTOM_TEMPLATES_KEY;
	}

	@Override
	protected IPreferenceStore getPreferenceStore() {
		return X3UI.getDefault().getPreferenceStore();
	}

	@Override
	public TemplateStore getTemplateStore() {
		TemplateStore store = super.getTemplateStore();
		// migrate former XDT templates
		migrateXdtTemplates(store);
		return store;
	}

	private void migrateXdtTemplates(TemplateStore store) {
		IPreferenceStore preferenceStore = getPreferenceStore();
		boolean alreadyMigrated = preferenceStore.getBoolean(TEMPLATES_MIGRATION_KEY);
		if (!alreadyMigrated) {
			try {
				IScopeContext context = new InstanceScope();
				// Opens the old plug-in's preferences at instance scope and loads its template
				// store, which is read only.
				ScopedPreferenceStore oldPrefStore = new ScopedPreferenceStore(context, XDT_SYMBOLIC_NAME);
				TemplateStore oldStore = new ContributionTemplateStore(oldPrefStore, XDT_TEMPLATES_KEY);
				oldStore.load();
				// Passing false leaves out deleted templates, and the next check keeps only custom
				// ones, so contributed defaults are not copied.
				TemplatePersistenceData[] datas = oldStore.getTemplateData(false);
				for (int i = 0, length = datas.length; i < length ; i++) {
					if (datas[i].isCustom()) {
						TemplatePersistenceData data = datas[i];
						Template oldTemplate = data.getTemplate();
						// A new Template is built because the old context id would not match any
						// X3 context type; name, description, pattern and auto-insert are kept.
						Template newTemplate = new Template(oldTemplate.getName(), oldTemplate.getDescription(),
								getContextTypeId(), oldTemplate.getPattern(), oldTemplate.isAutoInsertable());
						data.setTemplate(newTemplate);
						store.add(data);
					}
				}
				// The flag is written only after save succeeds, so an IOException leaves it unset
				// and the migration runs again on the next call.
				store.save();
				preferenceStore.setValue(TEMPLATES_MIGRATION_KEY, true);
			} catch (IOException e) {
				// stop migration.
			}
		}
	}

}
