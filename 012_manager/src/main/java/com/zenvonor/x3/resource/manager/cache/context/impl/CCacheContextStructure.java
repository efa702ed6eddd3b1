package com.zenvonor.x3.resource.manager.cache.context.impl;

import com.zenvonor.x3.shared.bundles.pool.IX3Folder;

/**
 * infomation relative à l'emplacement des définition XSD
 * 
 * 
 */
public class CCacheContextStructure extends CCacheContextXSD {

	/**
	 * Instancie l'objet
	 *
	 * @param aFolder
	 *            Un dossier (folder)
	 * @param aFileName
	 *            nom du fichier
	 * @param forceRemote
	 */
	public CCacheContextStructure(IX3Folder aFolder, String aFileName, boolean forceRemote) {
		// Inherits the XSD location unchanged: GEN/ALL/WEBS/<name>.xsd.
		super(aFolder, aFileName, forceRemote);
	}

}
