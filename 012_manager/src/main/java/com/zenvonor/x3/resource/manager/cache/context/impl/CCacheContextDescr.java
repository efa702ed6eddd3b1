/*
 * Builds the local file and the request URL for a described resource by joining the base, the
 * generation path, the description path, the file name and the extension, in that order.
 */
package com.zenvonor.x3.resource.manager.cache.context.impl;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;

public class CCacheContextDescr extends CCacheContextGen {

	public CCacheContextDescr(IX3Folder aFolder, String aFileName, String aDescr, String aExt, boolean forceRemote) {
		super(aFolder, aFileName, forceRemote);
		this.pDescr = aDescr;
		this.pExt = aExt;
	}

	private final String pExt;
	private final String pDescr;

	public String getDescrPath() {
		return this.pDescr;
	}

	public String getExtension() {
		return this.pExt;
	}

	@Override
	public CXFileUtf8 newFile() {
		// Creates the parent directory first so the returned file can be written; no separators
		// are inserted, so with "GEN/ALL/", "WEBS/" and ".xsd" the name "foo" gives base +
		// "GEN/ALL/WEBS/foo.xsd".
		CXFileDir wDir = new CXFileDir(this.getBaseDir() + this.getGenPath() + this.getDescrPath());
		if (!wDir.exists()) {
			wDir.mkdirs();
		}
		return new CXFileUtf8(this.getBaseDir() + this.getGenPath() + this.getDescrPath()
				+ this.getFileName() + this.getExtension());
	}

	@Override
	public String newUrl() {
		// The random query suffix makes each call's URL differ, so two calls for the same file do
		// not return equal strings.
		return this.getBaseUrl() + this.getGenPath() + this.getDescrPath() + this.getFileName() + this.getExtension()
				+ "?" + Math.random();
	}
}
