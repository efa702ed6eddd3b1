/*
 * Resource context for an in-memory entry: newFile opens the stored file path, newUrl returns the
 * key rather than an address, and remote access is never forced.
 */
package com.zenvonor.x3.shared.bundles.rsrc.context;

import com.ixvodex.util.CXFileUtf8;

public class CRsrcContextMem implements IRsrcContext{

	String pKey = null ;
	
	/**
	 * Chemin de la source
	 */
	String filePath = null;

	public CRsrcContextMem(String akey, String FilePath) {
		pKey = akey;
		filePath = FilePath;
	}

	@Override
	public CXFileUtf8 newFile() {
		return new CXFileUtf8(filePath);
	}

	@Override
	public boolean isForceRemote() {
		return false;
	}
	
	@Override
	public String newUrl(){
		return pKey;
	}
}
