package com.zenvonor.x3.bundle.internal.resources.manager.context;

import com.zenvonor.x3.bundle.resources.manager.IX3Folder;

/**
 * Class for cache dealer. Is able to construct url and filename. It describes a
 * file using :
 * <ul>
 * <li>Within a folder belonging to a solution</li>
 * <li>A name of target file [pFileName]</li>
 * <li>An extension
 * </ul>
 */
public class CCacheContextDom extends CCacheContextDescr {

	/**
	 * @param aFolder
	 * @param aFileName
	 * @param aExt
	 */
	public CCacheContextDom(IX3Folder aFolder, String aFileName, String aExt, boolean forceRemote) {
		// An empty descriptive path puts the file directly under the folder's base dir and URL.
		super(aFolder, aFileName, "", aExt, forceRemote);
	}
}
