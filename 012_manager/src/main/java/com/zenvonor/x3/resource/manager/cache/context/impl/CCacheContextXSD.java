package com.zenvonor.x3.resource.manager.cache.context.impl;

import com.zenvonor.x3.shared.bundles.pool.IX3Folder;

/**
 * Info pour une façon de définir une localisation et une façon de la calculer.
 * 
 * 
 */
public class CCacheContextXSD extends CCacheContextDescr {

	/**
	 * @param aFolder
	 * @param aFileName
	 * @param forceRemote
	 */
	public CCacheContextXSD(IX3Folder aFolder, String aFileName, boolean forceRemote) {
		// The static directory and extension are already set when this constructor runs, so each
		// XSD file maps to WEBS/<name>.xsd.
		super(aFolder, aFileName, XSD_DIR, XSD_EXTENSION, forceRemote);
	}

	protected static String XSD_EXTENSION = ".xsd";
	protected static String XSD_DIR = "WEBS/";

}
