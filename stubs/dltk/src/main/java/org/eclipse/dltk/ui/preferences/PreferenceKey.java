package org.eclipse.dltk.ui.preferences;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IScopeContext;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class PreferenceKey {
	private final String qualifier;
	private final String key;

	public PreferenceKey(String qualifier, String key) {
		this.qualifier = qualifier;
		this.key = key;
	}

	public String getQualifier() {
		return qualifier;
	}

	public String getName() {
		return key;
	}

	public String getStoredValue(IScopeContext context) {
		return context.getNode(qualifier).get(key, null);
	}

	public void setStoredValue(IScopeContext context, String value) {
		if (value == null) {
			context.getNode(qualifier).remove(key);
		} else {
			context.getNode(qualifier).put(key, value);
		}
	}

	public boolean isProjectScope(IScopeContext context) {
		return context instanceof ProjectScope;
	}

	public String toString() {
		return qualifier + "/" + key;
	}
}
