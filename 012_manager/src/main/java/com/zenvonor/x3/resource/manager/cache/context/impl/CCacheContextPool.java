/*
 * Locates a solution-level resource directly under the solution's base directory and base URL,
 * with no sub-path or extension added.
 */
package com.zenvonor.x3.resource.manager.cache.context.impl;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.rsrc.context.CRsrcContextSol;

/**
 * Context for pool X3SOL
 * 
 * 
 */
public class CCacheContextPool extends CRsrcContextSol {

	/**
	 * Instancie l'objet
	 *
	 * @param aSolution
	 *            Une solution
	 * @param aFileName
	 *            nom du fichier
	 * @param forceRemote
	 */
	public CCacheContextPool(IX3Solution aSolution, String aFileName, boolean forceRemote) {
		super(aSolution, aFileName, forceRemote);
	}

	@Override
	public CXFileUtf8 newFile() {
		// Creates the base directory when it is absent so the returned file can be written; the
		// name is appended with no separator, so the base must end with one.
		CXFileDir wDir = new CXFileDir(this.getBaseDir());
		if (!wDir.exists()) {
			wDir.mkdirs();
		}
		return new CXFileUtf8(this.getBaseDir() + this.getFileName());
	}

	@Override
	public String newUrl() {
		// Unlike the described-resource context, this adds no random query, so one file name
		// always gives the same URL.
		return this.getBaseUrl() + this.getFileName();
	}

}
