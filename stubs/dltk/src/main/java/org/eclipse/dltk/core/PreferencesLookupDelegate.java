package org.eclipse.dltk.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class PreferencesLookupDelegate {
	private final IScopeContext[] scopes;

	public PreferencesLookupDelegate(IProject project) {
		// The default scope is never read here. DLTK also falls back to it.
		scopes = project == null ? new IScopeContext[] { InstanceScope.INSTANCE }
				: new IScopeContext[] { new ProjectScope(project), InstanceScope.INSTANCE };
	}

	public PreferencesLookupDelegate(IScriptProject project) {
		this(project == null ? null : project.getProject());
	}

	/** The value of the first scope that holds the key, project before instance. */
	public String getString(String qualifier, String key) {
		for (IScopeContext scope : scopes) {
			IEclipsePreferences node = scope.getNode(qualifier);
			String value = node.get(key, null);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	public int getInt(String qualifier, String key) {
		String value = getString(qualifier, key);
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getBoolean(String qualifier, String key) {
		return Boolean.parseBoolean(getString(qualifier, key));
	}
}
