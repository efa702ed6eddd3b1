package org.eclipse.dltk.ui;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferenceStore;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
@SuppressWarnings("deprecation")
public class PreferencesAdapter extends PreferenceStore {
	/**
	 * Long, float and double reads are not delegated here, so they come from the inherited store,
	 * not the preferences, unlike DLTK's adapter.
	 */
	private final Preferences preferences;

	/** A preference store over plug-in preferences: reads and writes go to them. */
	public PreferencesAdapter(Preferences preferences) {
		this.preferences = preferences;
	}

	public boolean contains(String name) {
		return preferences.contains(name);
	}

	public boolean getBoolean(String name) {
		return preferences.getBoolean(name);
	}

	public int getInt(String name) {
		return preferences.getInt(name);
	}

	public String getString(String name) {
		return preferences.getString(name);
	}

	public boolean getDefaultBoolean(String name) {
		return preferences.getDefaultBoolean(name);
	}

	public int getDefaultInt(String name) {
		return preferences.getDefaultInt(name);
	}

	public String getDefaultString(String name) {
		return preferences.getDefaultString(name);
	}

	public void setValue(String name, boolean value) {
		boolean old = getBoolean(name);
		preferences.setValue(name, value);
		if (old != value) {
			firePropertyChangeEvent(name, old, value);
		}
	}

	public void setValue(String name, int value) {
		int old = getInt(name);
		preferences.setValue(name, value);
		if (old != value) {
			firePropertyChangeEvent(name, old, value);
		}
	}

	public void setValue(String name, String value) {
		String old = getString(name);
		preferences.setValue(name, value);
		if (!value.equals(old)) {
			firePropertyChangeEvent(name, old, value);
		}
	}

	public void setDefault(String name, boolean value) {
		preferences.setDefault(name, value);
	}

	public void setDefault(String name, int value) {
		preferences.setDefault(name, value);
	}

	public void setDefault(String name, String value) {
		preferences.setDefault(name, value);
	}

	public boolean isDefault(String name) {
		return preferences.isDefault(name);
	}

	public void setToDefault(String name) {
		preferences.setToDefault(name);
	}

	public boolean needsSaving() {
		return preferences.needsSaving();
	}
}
