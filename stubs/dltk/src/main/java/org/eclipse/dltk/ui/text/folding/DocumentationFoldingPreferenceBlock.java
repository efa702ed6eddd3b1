package org.eclipse.dltk.ui.text.folding;

import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;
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
public abstract class DocumentationFoldingPreferenceBlock implements IFoldingPreferenceBlock {
	public static final String INIT_FOLD_DOCS = "editor_folding_init_comments";

	protected final OverlayPreferenceStore fStore;
	protected final PreferencePage fPreferencePage;
	private Button initFoldDocs;

	protected DocumentationFoldingPreferenceBlock(OverlayPreferenceStore store, PreferencePage page) {
		this.fStore = store;
		this.fPreferencePage = page;
		store.addKeys(new OverlayPreferenceStore.OverlayKey[] {
				new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, INIT_FOLD_DOCS) });
	}

	protected abstract String getInitiallyFoldDocsText();

	protected abstract boolean supportsDocFolding();

	public Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		if (supportsDocFolding()) {
			initFoldDocs = new Button(composite, SWT.CHECK);
			initFoldDocs.setText(getInitiallyFoldDocsText());
		}
		return composite;
	}

	public void initialize() {
		if (initFoldDocs != null) {
			initFoldDocs.setSelection(fStore.getBoolean(INIT_FOLD_DOCS));
		}
	}

	public void performOk() {
		if (initFoldDocs != null) {
			fStore.setValue(INIT_FOLD_DOCS, initFoldDocs.getSelection());
		}
	}

	public void performDefaults() {
		if (initFoldDocs != null) {
			initFoldDocs.setSelection(fStore.getDefaultBoolean(INIT_FOLD_DOCS));
		}
	}

	public void dispose() {
	}
}
