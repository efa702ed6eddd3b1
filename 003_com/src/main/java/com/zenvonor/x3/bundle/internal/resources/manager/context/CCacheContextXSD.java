package com.zenvonor.x3.bundle.internal.resources.manager.context;

import com.zenvonor.x3.bundle.resources.manager.IX3Folder;

/**
 * Class for cache dealer for Xsd Files. Knows the base dir from base url.
 * Able to construct url and filename. It describes a file using :
 * <ul>
 * <li>Within a folder belonging to a solution</li>
 * <li>A name of target file [pFileName]</li>
 * <li>An extension .xsd </li>
 * </ul>
 */
public class CCacheContextXSD extends CCacheContextDescr {

	/**
	 * These are non-final statics, so a reassignment changes them for every context built
	 * afterwards.
	 */
	protected static String XSD_DIR = "GEN/ALL/WEBS/";
	protected static String XSD_EXTENSION = ".xsd";

	/**
	 * @param aFolder
	 *            where search file
	 * @param aFileName
	 *            name of target file
	 */
	public CCacheContextXSD(IX3Folder aFolder, String aFileName, boolean forceRemote) {
		// Resolves to <base dir>GEN/ALL/WEBS/<name>.xsd, with the same layout in the URL.
		super(aFolder, aFileName, XSD_DIR, XSD_EXTENSION, forceRemote);
	}

}
