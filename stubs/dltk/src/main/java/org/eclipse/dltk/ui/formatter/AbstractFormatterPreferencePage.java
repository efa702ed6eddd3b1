package org.eclipse.dltk.ui.formatter;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlockPropertyAndPreferencePage;
import org.eclipse.dltk.ui.preferences.AbstractOptionsBlock;
import org.eclipse.dltk.ui.preferences.PreferenceKey;
import org.eclipse.dltk.ui.text.IColorManager;
import org.eclipse.dltk.ui.text.ScriptSourceViewerConfiguration;
import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.eclipse.ui.texteditor.ITextEditor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractFormatterPreferencePage extends AbstractConfigurationBlockPropertyAndPreferencePage {
	protected abstract ScriptSourceViewerConfiguration createSimpleSourceViewerConfiguration(IColorManager colorManager,
			IPreferenceStore preferenceStore, ITextEditor editor, boolean configureFormatter);

	protected abstract IDialogSettings getDialogSettings();

	protected abstract PreferenceKey getFormatterPreferenceKey();

	protected String getHelpId() {
		return null;
	}

	protected String getProjectHelpId() {
		return null;
	}

	protected void setDescription() {
		setDescription("Formatter");
	}

	protected PreferenceKey[] getPreferenceKeys() {
		return new PreferenceKey[] { getFormatterPreferenceKey() };
	}

	/** A choice among the formatters of the nature, stored under the formatter key. */
	protected AbstractOptionsBlock createOptionsBlock(IStatusChangeListener listener, IProject project,
			IWorkbenchPreferenceContainer container) {
		// Only a combo of the nature's formatters is shown, and picking one just sets the
		// formatter key. DLTK's page also manages formatter profiles with a preview, but this stub
		// never calls createSimpleSourceViewerConfiguration or getDialogSettings for one.
		return new AbstractOptionsBlock(listener, project, getPreferenceKeys(), container) {
			protected Control createOptionsBlock(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout(2, false));
				new Label(composite, SWT.NONE).setText("Formatter:");
				final Combo combo = new Combo(composite, SWT.READ_ONLY);
				final List<IScriptFormatterFactory> factories = ScriptFormatterManager.getFactories(getNatureId());
				String selected = getValue(getFormatterPreferenceKey());
				for (int i = 0; i < factories.size(); i++) {
					combo.add(factories.get(i).getName());
					if (factories.get(i).getId().equals(selected)) {
						combo.select(i);
					}
				}
				combo.addListener(SWT.Selection, e -> {
					int index = combo.getSelectionIndex();
					if (index >= 0) {
						setValue(getFormatterPreferenceKey(), factories.get(index).getId());
					}
				});
				return composite;
			}
		};
	}
}
