package com.zenvonor.x3.xdt.internal.common.ui.preferences;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preference store of a plug-in's preferences, for the preference pages: values are written to the
 * first scope and read from it, then from the default scope.
 */
public class EclipsePreferencesAdapter extends ScopedPreferenceStore {

	public EclipsePreferencesAdapter(IScopeContext context, IScopeContext defaultContext, String qualifier) {
		// Writes go to the given scope under this qualifier.
		super(context, qualifier);
		// Only that scope is searched for values. ScopedPreferenceStore reads defaults from the
		// default scope on its own.
		setSearchContexts(new IScopeContext[] { context });
	}
}
