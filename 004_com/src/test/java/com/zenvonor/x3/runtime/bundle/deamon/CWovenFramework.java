package com.zenvonor.x3.runtime.bundle.deamon;

import com.zenvonor.x3.shared.weaving.context.CServiceX3MainContext;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Test frame: a started Equinox framework whose context the woven context aspect (021) uses, as the
 * doStart of an activator hands it over; each new service is then initialised and registered there.
 */
final class CWovenFramework implements AutoCloseable {

	private final Framework pFramework;

	CWovenFramework(Path aStorage) throws Exception {
		Map<String, String> wConfig = new HashMap<String, String>();
		wConfig.put(Constants.FRAMEWORK_STORAGE, aStorage.toString());
		wConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		pFramework = new EquinoxFactory().newFramework(wConfig);
		pFramework.start();
		CServiceX3MainContext.sX3Context.setBundleContext(pFramework.getBundleContext());
	}

	BundleContext getContext() {
		return pFramework.getBundleContext();
	}

	@Override
	public void close() throws Exception {
		pFramework.stop();
		pFramework.waitForStop(10000);
	}
}
