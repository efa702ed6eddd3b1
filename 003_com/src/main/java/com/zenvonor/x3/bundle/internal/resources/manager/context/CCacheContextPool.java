package com.zenvonor.x3.bundle.internal.resources.manager.context;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.bundle.resources.manager.IX3Solution;

/**
 * Class for cache dealer. Knows the base dir of folder pool. Is able to
 * construct url and filename. It describes a file using :
 * <ul>
 * <li>Within a folder belonging to a solution</li>
 * <li>A name of target file [pFileName]</li>
 * </ul>
 */
public class CCacheContextPool extends CRsrcContextSol {

	/**
	 * Constructor.
	 * 
	 * @param aSolution
	 *            the solution
	 * @param aFileName
	 *            name of target file
	 */
	public CCacheContextPool(IX3Solution aSolution, String aFileName, boolean forceRemote) {
		super(aSolution, aFileName, forceRemote);
	}

	@Override
	public CXFileUtf8 newFile() {
		CXFileDir wDir = new CXFileDir(getBaseDir());
		if (!wDir.exists())
			wDir.mkdirs();
		// The base dir ends with a separator, so the file name is appended directly.
		return new CXFileUtf8(getBaseDir() + getFileName());
	}

	@Override
	public String newUrl() {
		return getBaseUrl() + getFileName();
	}

}
