package org.eclipse.dltk.ui.preferences;

import org.eclipse.dltk.ui.text.folding.IFoldingPreferenceBlock;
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
public abstract class FoldingConfigurationBlock extends AbstractConfigurationBlock {
	public static final String FOLDING_ENABLED = "editor_folding_enabled";

	private IFoldingPreferenceBlock block;
	private Button enabled;

	public FoldingConfigurationBlock(OverlayPreferenceStore store, PreferencePage page) {
		super(store, page);
		store.addKeys(new OverlayPreferenceStore.OverlayKey[] {
				new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, FOLDING_ENABLED) });
	}

	protected abstract IFoldingPreferenceBlock createFoldingPreferenceBlock();

	public Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		enabled = new Button(composite, SWT.CHECK);
		enabled.setText("Enable folding");
		block = createFoldingPreferenceBlock();
		block.createControl(composite);
		return composite;
	}

	public void initialize() {
		enabled.setSelection(fStore.getBoolean(FOLDING_ENABLED));
		block.initialize();
	}

	public void performOk() {
		fStore.setValue(FOLDING_ENABLED, enabled.getSelection());
		block.performOk();
	}

	public void performDefaults() {
		block.performDefaults();
		initialize();
	}

	public void dispose() {
		if (block != null) {
			block.dispose();
		}
	}
}
