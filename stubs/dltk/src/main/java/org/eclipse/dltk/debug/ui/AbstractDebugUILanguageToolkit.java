package org.eclipse.dltk.debug.ui;

import org.eclipse.jface.preference.IPreferenceStore;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractDebugUILanguageToolkit {
	public abstract String getDebugModelId();

	public abstract IPreferenceStore getPreferenceStore();

	/** The preference pages of the variables view; none by default. */
	public String[] getVariablesViewPreferencePages() {
		return new String[0];
	}
}
