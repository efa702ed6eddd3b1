/*
 * Base for contexts of generated files, which adds the sub-path GEN/ALL/ after the base directory
 * or URL.
 */
package com.zenvonor.x3.resource.manager.cache.context.impl;

import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.rsrc.context.CRsrcContextFolder;

/**
 * infomation relative à l'emplacement des fichiers stocké.
 * 
 * 
 */
public abstract class CCacheContextGen extends CRsrcContextFolder {

	/**
	 * This field is not final, so assigning it shifts every subclass's paths.
	 */
	protected static String GEN_DIR = "GEN/ALL/";

	public CCacheContextGen(IX3Folder aFolder, String aFileName, boolean forceRemote) {
		super(aFolder, aFileName, forceRemote);
	}

	public String getGenPath() {
		return GEN_DIR;
	}

}
