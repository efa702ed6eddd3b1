/*
 * Four folding check boxes, each bound to a boolean preference key. The constructor registers the
 * keys with the overlay store. createControl makes one box per key in insertion order and records
 * it, and initialize, performOk and performDefaults loop over those recorded boxes. Before
 * createControl, or after dispose empties the map, those three methods do nothing.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.folding;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore.OverlayKey;
import org.eclipse.dltk.ui.text.folding.IFoldingPreferenceBlock;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The X3 folding choices: which regions start folded (comments, headers, routines) and whether
 * comments fold.
 */
public class X3FoldingPreferenceBlock implements IFoldingPreferenceBlock {
	private final OverlayPreferenceStore fStore;
	private final PreferencePage fPage;
	/**
	 * Maps each key to its label; the insertion order here is the order of the boxes on screen.
	 */
	private final Map<String, String> fChoices = new LinkedHashMap<String, String>();
	private final Map<String, Button> fButtons = new LinkedHashMap<String, Button>();

	public X3FoldingPreferenceBlock(OverlayPreferenceStore store, PreferencePage page) {
		fStore = store;
		fPage = page;
		fChoices.put("editor_folding_comments", X3FoldingMessages.DefaultFoldingPreferenceBlock_comments);
		fChoices.put("editor_folding_init_header_comments", X3FoldingMessages.DefaultFoldingPreferenceBlock_headers);
		fChoices.put("editor_folding_init_comments", X3FoldingMessages.X3FoldingPreferenceBlock_initFoldDoc);
		fChoices.put("editor_folding_init_methods", X3FoldingMessages.DefaultFoldingPreferenceBlock_methods);
		// Makes one boolean overlay key per choice, four in all.
		OverlayKey[] keys = new OverlayKey[fChoices.size()];
		int i = 0;
		for (String key : fChoices.keySet()) {
			keys[i++] = new OverlayKey(OverlayPreferenceStore.BOOLEAN, key);
		}
		fStore.addKeys(keys);
	}

	public Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		for (Map.Entry<String, String> choice : fChoices.entrySet()) {
			Button button = new Button(composite, SWT.CHECK);
			// When a message is missing, the key itself becomes the label.
			button.setText(choice.getValue() == null ? choice.getKey() : choice.getValue());
			fButtons.put(choice.getKey(), button);
		}
		return composite;
	}

	public void initialize() {
		for (Map.Entry<String, Button> button : fButtons.entrySet()) {
			button.getValue().setSelection(fStore.getBoolean(button.getKey()));
		}
	}

	public void performOk() {
		for (Map.Entry<String, Button> button : fButtons.entrySet()) {
			// Saves each box's state into the overlay store under its key.
			fStore.setValue(button.getKey(), button.getValue().getSelection());
		}
	}

	public void performDefaults() {
		for (Map.Entry<String, Button> button : fButtons.entrySet()) {
			// Only the boxes change here; the stored value changes on the next performOk.
			button.getValue().setSelection(fStore.getDefaultBoolean(button.getKey()));
		}
	}

	public void dispose() {
		// Forgets the buttons so that the three loops stop touching them; the widgets themselves
		// go with their parent composite.
		fButtons.clear();
	}

}
