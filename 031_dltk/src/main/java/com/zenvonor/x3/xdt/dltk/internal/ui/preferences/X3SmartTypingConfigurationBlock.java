/*
 * Builds the smart-typing panel: two groups of check boxes, each box bound to one boolean
 * preference key. The constructor registers every key with the overlay store and createControl
 * makes the boxes. After that, initialize, performOk and performDefaults loop over the
 * key-to-button map to load, save or reset the boxes, so before createControl runs they do
 * nothing.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlock;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore.OverlayKey;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * The smart typing choices of the X3 editor: closing of brackets, braces, strings and
 * documentation comments, documentation tags, and word capitalisation.
 */
public class X3SmartTypingConfigurationBlock extends AbstractConfigurationBlock {
	/**
	 * Maps each key to its label. Insertion order fixes the order of the boxes in the auto-close
	 * group.
	 */
	private final Map<String, String> fAutoClose = new LinkedHashMap<String, String>();
	private final Map<String, String> fCasing = new LinkedHashMap<String, String>();
	/**
	 * Filled by addGroup from both groups. Since both groups share this one map, a key that
	 * appeared in both would keep only the button made later.
	 */
	private final Map<String, Button> fButtons = new LinkedHashMap<String, Button>();

	public X3SmartTypingConfigurationBlock(OverlayPreferenceStore store) {
		super(store);
		fAutoClose.put("closeBrackets", X3PreferencesMessages.X3SmartTypingConfigurationBlock_closeBrackets);
		fAutoClose.put("closeBraces", X3PreferencesMessages.X3SmartTypingConfigurationBlock_closeBraces);
		fAutoClose.put("closeStrings", X3PreferencesMessages.X3SmartTypingConfigurationBlock_closeStrings);
		fAutoClose.put("closeJavaDocs", X3PreferencesMessages.X3SmartTypingConfigurationBlock_closeJavaDocs);
		fAutoClose.put("addJavaDocTags", X3PreferencesMessages.X3SmartTypingConfigurationBlock_addJavaDocTags);
		fCasing.put("x3_pascal_case_strategy", X3PreferencesMessages.X3SmartTypingConfigurationBlock_use_capitalize);
		// Makes one overlay key per choice, 5 + 1 = 6 here, and the index i runs across both maps
		// in turn.
		OverlayKey[] keys = new OverlayKey[fAutoClose.size() + fCasing.size()];
		int i = 0;
		for (String key : fAutoClose.keySet()) {
			keys[i++] = new OverlayKey(OverlayPreferenceStore.BOOLEAN, key);
		}
		for (String key : fCasing.keySet()) {
			keys[i++] = new OverlayKey(OverlayPreferenceStore.BOOLEAN, key);
		}
		// Registering the keys lets the overlay store track these booleans, which initialize,
		// performOk and performDefaults read and write.
		store.addKeys(keys);
	}

	public Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		addGroup(composite, X3PreferencesMessages.X3SmartTypingConfigurationBlock_autoclose_title, fAutoClose);
		addGroup(composite, X3PreferencesMessages.X3SmartTypingConfigurationBlock_casing, fCasing);
		return composite;
	}

	private void addGroup(Composite parent, String title, Map<String, String> choices) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(title == null ? "" : title);
		group.setLayout(new GridLayout(1, false));
		for (Map.Entry<String, String> choice : choices.entrySet()) {
			Button button = new Button(group, SWT.CHECK);
			// When a message is missing, the raw preference key becomes the label.
			button.setText(choice.getValue() == null ? choice.getKey() : choice.getValue());
			fButtons.put(choice.getKey(), button);
		}
	}

	@Override
	public void initialize() {
		for (Map.Entry<String, Button> button : fButtons.entrySet()) {
			button.getValue().setSelection(fStore.getBoolean(button.getKey()));
		}
	}

	@Override
	public void performOk() {
		for (Map.Entry<String, Button> button : fButtons.entrySet()) {
			// Writes each box's current state into the store under its key.
			fStore.setValue(button.getKey(), button.getValue().getSelection());
		}
	}

	@Override
	public void performDefaults() {
		for (Map.Entry<String, Button> button : fButtons.entrySet()) {
			// Resets only the boxes to the stored defaults; the stored values change on the next
			// performOk.
			button.getValue().setSelection(fStore.getDefaultBoolean(button.getKey()));
		}
	}
}
