/*
 * Gives the plugin's default preferences a fixed HTTP port of 5493. Once per workspace, it also
 * writes that port and the use-port flag into the instance preferences, then records an upgrade
 * tick so later runs leave the user's choices alone.
 */
package com.zenvonor.x3.xdt.http.server;

import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class X3HttpServerPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {

		final IEclipsePreferences instanceNode = new InstanceScope().getNode(X3HttpServerActivator.PLUGIN_ID);

		// Automatic upgrade of previous preferences
		final int upgradeTick = instanceNode.getInt(X3HttpServer.PREFERENCES_HTTP_SERVER_UPGRADE, 0);
		// An absent tick reads as 0, so this upgrade runs only while no tick has been stored.
		if (upgradeTick == 0) {
			// This tick switches the HTTP port to 5493 once
			instanceNode.putInt(X3HttpServer.PREFERENCES_HTTP_SERVER_PORT, 5493);
			instanceNode.putBoolean(X3HttpServer.PREFERENCES_USE_HTTP_SERVER_PORT, true);
			instanceNode.putInt(X3HttpServer.PREFERENCES_HTTP_SERVER_UPGRADE, 1);

			X3CommonCore.logInfo("HTTP preferences updated to use fixed port 5493.");

			try {
				// Writes the instance node to disk; a failure is only logged, not rethrown.
				instanceNode.flush();
			} catch (BackingStoreException e) {
				X3CommonCore.logException("Failed to update HTTP preferences!", e);
			}
		}
		// Default-scope values are not persisted, so they are set again on every call.
		final IEclipsePreferences pref = new DefaultScope().getNode(X3HttpServerActivator.PLUGIN_ID);
		pref.putBoolean(X3HttpServer.PREFERENCES_USE_HTTP_SERVER_PORT, true);
		pref.putInt(X3HttpServer.PREFERENCES_HTTP_SERVER_PORT, 5493);
	}
}
