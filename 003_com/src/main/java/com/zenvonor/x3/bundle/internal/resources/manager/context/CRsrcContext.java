package com.zenvonor.x3.bundle.internal.resources.manager.context;

import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.zenvonor.x3.bundle.resources.manager.cache.ICacheContextLocal;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;
import com.zenvonor.x3.bundle.resources.manager.cache.context.ICacheContextWeb;

/**
 * Base class for cache dealer. Knows the base dir from base url. Is able to
 * construct url and filename. It describes a file using :
 * <ul>
 * <li>Within a folder belonging to a solution</li>
 * <li>A name of target file [pFileName]</li>
 * <li>An extension
 * </ul>
 */
public abstract class CRsrcContext implements ICacheContextLocal, ICacheContextWeb, IRsrcContext {
	/** Whether the remote cache must be used */
	private final boolean forceRemote;

	/** File name */
	private String pFileName;

	/**
	 * Left null if loading the install parameters fails; subclasses then throw a
	 * NullPointerException while building paths.
	 */
	protected CInstallParams params;

	/**
	 * Leaves the file name null; it must be set through setFileName before newFile or newUrl are
	 * used.
	 */
	public CRsrcContext(boolean forceRemote) {
		this.forceRemote = forceRemote;
		
		try {
			this.params = CInstallParams.getInstallParams(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Constructor.
	 * 
	 * @param aFileName
	 *            name of target file
	 */
	public CRsrcContext(String aFileName, boolean forceRemote) {
		pFileName = aFileName;
		this.forceRemote = forceRemote;
		
		try {
			this.params = CInstallParams.getInstallParams(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getBaseDir.
	 * 
	 * @return
	 */
	@Override
	public abstract String getBaseDir();

	/**
	 * getBaseUrl.
	 * 
	 * @return
	 */
	@Override
	public abstract String getBaseUrl();

	/**
	 * getFileName.
	 * 
	 * @return
	 */
	public String getFileName() {
		return pFileName;
	}

	@Override
	public boolean isForceRemote() {
		return forceRemote;
	}

	/**
	 * newFile.
	 * 
	 * @return
	 */
	@Override
	public abstract CXFileUtf8 newFile();

	/**
	 * newUrl.
	 * 
	 * @return
	 */
	@Override
	public abstract String newUrl();

	/**
	 * setFileName.
	 * 
	 * @param FileName
	 */
	public void setFileName(String FileName) {
		pFileName = FileName;
	}
}
