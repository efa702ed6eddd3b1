package org.eclipse.dltk.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractConfigurationBlock implements IPreferenceConfigurationBlock {
	protected final OverlayPreferenceStore fStore;
	private final PreferencePage preferencePage;

	public AbstractConfigurationBlock(OverlayPreferenceStore store) {
		this(store, null);
	}

	public AbstractConfigurationBlock(OverlayPreferenceStore store, PreferencePage page) {
		this.fStore = store;
		this.preferencePage = page;
	}

	protected OverlayPreferenceStore getPreferenceStore() {
		return fStore;
	}

	protected PreferencePage getPreferencePage() {
		return preferencePage;
	}

	public void initialize() {
	}

	public void performOk() {
	}

	public void performDefaults() {
	}

	public void dispose() {
	}
}
