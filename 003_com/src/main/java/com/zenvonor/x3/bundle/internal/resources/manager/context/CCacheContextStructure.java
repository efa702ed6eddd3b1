package com.zenvonor.x3.bundle.internal.resources.manager.context;

import com.zenvonor.x3.bundle.resources.manager.IX3Folder;

/**
 * Class for cache dealer. Knows the base dir from base url.
 * Able to construct url and filename. It describes a file using :
 * <ul>
 * <li>Within a folder belonging to a solution</li>
 * <li>A name of target file [pFileName]</li>
 * <li>An extension .xsd </li>
 * </ul>
 */
public class CCacheContextStructure extends CCacheContextXSD {

	/**
	 * @param aFolder
	 *            where search file
	 * @param aFileName
	 *            name of target file
	 */
	public CCacheContextStructure(IX3Folder aFolder, String aFileName, boolean forceRemote) {
		// Same as its parent: an .xsd file under GEN/ALL/WEBS/ of the folder.
		super(aFolder, aFileName, forceRemote);
	}
}
