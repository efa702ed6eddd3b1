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
public class EditorConfigurationBlock extends AbstractConfigurationBlock {
	public static final String MATCHING_BRACKETS = "matchingBrackets";
	public static final String SMART_HOME_END = "smart_home_end";

	private Button matchingBrackets;
	private Button smartHomeEnd;

	public EditorConfigurationBlock(PreferencePage page, OverlayPreferenceStore store) {
		super(store, page);
		store.addKeys(new OverlayPreferenceStore.OverlayKey[] {
				new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, MATCHING_BRACKETS),
				new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, SMART_HOME_END) });
	}

	public Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		matchingBrackets = new Button(composite, SWT.CHECK);
		matchingBrackets.setText("Highlight matching brackets");
		smartHomeEnd = new Button(composite, SWT.CHECK);
		smartHomeEnd.setText("Smart caret positioning at line start and end");
		return composite;
	}

	public void initialize() {
		matchingBrackets.setSelection(fStore.getBoolean(MATCHING_BRACKETS));
		smartHomeEnd.setSelection(fStore.getBoolean(SMART_HOME_END));
	}

	public void performOk() {
		fStore.setValue(MATCHING_BRACKETS, matchingBrackets.getSelection());
		fStore.setValue(SMART_HOME_END, smartHomeEnd.getSelection());
	}

	public void performDefaults() {
		initialize();
	}
}
