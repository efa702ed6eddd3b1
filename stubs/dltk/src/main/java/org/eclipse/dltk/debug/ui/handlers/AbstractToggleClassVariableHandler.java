package org.eclipse.dltk.debug.ui.handlers;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.dltk.internal.debug.core.model.ScriptDebugTarget;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractToggleClassVariableHandler extends org.eclipse.core.commands.AbstractHandler implements IElementUpdater {
	/** The store that holds the switch. */
	protected abstract IPreferenceStore getPreferenceStore();

	/** The debug model whose variables view the switch is for. */
	protected abstract String getModelId();

	protected String getPreferenceKey() {
		return ScriptDebugTarget.SHOW_SCOPE_KEYS[2];
	}

	/** Switches showing the class variables in the variables view. */
	public Object execute(ExecutionEvent event) {
		IPreferenceStore store = getPreferenceStore();
		store.setValue(getPreferenceKey(), !store.getBoolean(getPreferenceKey()));
		ScriptDebugTarget.refreshVariables(getModelId());
		return null;
	}

	/** The menu item is checked while the variables are shown. */
	@SuppressWarnings("rawtypes")
	public void updateElement(UIElement element, Map parameters) {
		element.setChecked(getPreferenceStore().getBoolean(getPreferenceKey()));
	}
}
