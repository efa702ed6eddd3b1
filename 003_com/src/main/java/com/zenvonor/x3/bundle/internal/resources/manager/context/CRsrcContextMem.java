/*
 * Addresses an entry by key alone: newUrl returns the key, no file is given, and remote is never
 * forced.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.context;

import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;

/**
 * Class to manage the item in memory cache.
 */
public class CRsrcContextMem implements IRsrcContext {
	String pKey = null;

	public CRsrcContextMem(String akey) {
		pKey = akey;
	}

	@Override
	public boolean isForceRemote() {
		return false;
	}

	@Override
	public CXFileUtf8 newFile() {
		// With no file, CRsrcCache.getDump skips the staleness check.
		return null;
	}

	@Override
	public String newUrl() {
		return pKey;
	}

}
