package org.eclipse.dltk.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptEditorHoverConfigurationBlock extends AbstractConfigurationBlock {
	/** Whether hovers are shown, per nature. */
	private final String enabledKey;
	private Button enabled;

	public ScriptEditorHoverConfigurationBlock(PreferencePage page, OverlayPreferenceStore store, String natureId) {
		super(store, page);
		this.enabledKey = natureId + ".hovers_enabled";
		store.addKeys(new OverlayPreferenceStore.OverlayKey[] {
				new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, enabledKey) });
	}

	public Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		enabled = new Button(composite, SWT.CHECK);
		enabled.setText("Show text hovers");
		return composite;
	}

	public void initialize() {
		enabled.setSelection(!fStore.contains(enabledKey) || fStore.getBoolean(enabledKey));
	}

	public void performOk() {
		fStore.setValue(enabledKey, enabled.getSelection());
	}

	public void performDefaults() {
		initialize();
	}
}
