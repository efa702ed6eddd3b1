package com.zenvonor.x3.runtime.bundle.main;

import org.osgi.framework.Bundle;

/**
 * An extend bundle installed by the extends service: its id (jar name), the bundle and the
 * location it was installed from.
 */
class CExtendBundle {

	private final Bundle pBundle;
	private final String pBundleId;
	private final String pLocation;

	CExtendBundle(String aBundleId, Bundle aBundle, String aLocation) {
		pBundleId = aBundleId;
		pBundle = aBundle;
		pLocation = aLocation;
	}

	Bundle getBundle() {
		return pBundle;
	}

	String getBundleId() {
		return pBundleId;
	}

	String getLocation() {
		return pLocation;
	}

	@Override
	public String toString() {
		// The state is the raw OSGi int, as returned by getState at call time.
		return String.format("%s [%s] state=[%d]", pBundleId, pLocation, pBundle.getState());
	}
}
