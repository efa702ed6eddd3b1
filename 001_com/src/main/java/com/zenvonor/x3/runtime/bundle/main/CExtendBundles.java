package com.zenvonor.x3.runtime.bundle.main;

import java.util.LinkedHashMap;

import org.osgi.framework.Bundle;

/**
 * The extend bundles by id, in the order they were installed (the order classes are searched in).
 */
class CExtendBundles extends LinkedHashMap<String, CExtendBundle> {

	private static final long serialVersionUID = 1L;

	CExtendBundles() {
		super();
	}

	/**
	 * An id already present is replaced, but LinkedHashMap keeps its first position in the search
	 * order.
	 */
	CExtendBundle put(String aBundleId, Bundle aBundle, String aLocation) {
		return put(aBundleId, new CExtendBundle(aBundleId, aBundle, aLocation));
	}
}
