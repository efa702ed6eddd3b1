package org.eclipse.dltk.debug.ui.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.preference.IPreferenceStore;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractToggleClassVariableHandler extends org.eclipse.core.commands.AbstractHandler {
	/** The store that holds the switch. */
	protected abstract IPreferenceStore getPreferenceStore();

	/** The debug model whose variables view the switch is for. */
	protected abstract String getModelId();

	protected String getPreferenceKey() {
		return getModelId() + ".showClassVariables";
	}

	/** Switches showing the class variables in the variables view. */
	public Object execute(ExecutionEvent event) {
		IPreferenceStore store = getPreferenceStore();
		store.setValue(getPreferenceKey(), !store.getBoolean(getPreferenceKey()));
		return null;
	}
}
