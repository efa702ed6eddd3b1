/*
 * Called by the preference runtime to fill defaults: it makes sure the instance scope holds a
 * workspace UUID, creating and flushing one if absent, and sets the default connection timeout and
 * lock refresh rate. X3CommonCore.getWorkspaceId reads the same key, so whichever runs first fixes
 * the id.
 */
package com.zenvonor.x3.xdt.internal.common.core;

import java.util.UUID;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Class used to initialize default preference values.
 */
public class X3CommonCorePreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// the scope to access (persistent; survives eclipse reboot)
		IEclipsePreferences instanceNode = InstanceScope.INSTANCE.getNode(X3CommonCore.PLUGIN_ID);
		String workspaceId = instanceNode.get("preferences.workspace.uuid", null);
		if (workspaceId == null) {
			instanceNode.put("preferences.workspace.uuid", UUID.randomUUID().toString());
			// A failed flush is logged; the id then stays in memory for this session but may
			// differ on the next run.
			try {
				instanceNode.flush();
			} catch (BackingStoreException e) {
				X3CommonCore.logException("Failed to save workspace Uuid!", e);
			}
		}

		IEclipsePreferences defaultNode = DefaultScope.INSTANCE.getNode(X3CommonCore.PLUGIN_ID);
		defaultNode.put("preferences.connection.timeout", "45000");
		defaultNode.put("preferences.connection.lock_refresh_rate", "10000");
	}
}
