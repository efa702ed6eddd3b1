package com.zenvonor.x3.xdt.http.server;

import com.zenvonor.x3.xdt.common.core.IX3Startup;

/**
 * Loading this class activates the plug-in bundle; start itself does nothing.
 */
public class X3StartupHandler implements IX3Startup {

	@Override
	public void start() {

		// Do nothing but force the activation of the activator
	}
}
