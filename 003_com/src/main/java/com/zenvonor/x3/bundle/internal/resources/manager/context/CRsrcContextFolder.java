package com.zenvonor.x3.bundle.internal.resources.manager.context;

import com.zenvonor.x3.bundle.internal.resources.manager.x3world.CFolder;
import com.zenvonor.x3.bundle.internal.resources.manager.x3world.CSolution;
import com.zenvonor.x3.bundle.resources.manager.IX3Folder;

import java.io.File;

/**
 * Base class for cache dealer. Knows the base dir from base url. Is able to
 * construct url and filename. Base context for context build with folder.
 * <ul>
 * <li>Within a folder belonging to a solution</li>
 * <li>A name of target file [pFileName]</li>
 * <li>An extension
 * </ul>
 */
public abstract class CRsrcContextFolder extends CRsrcContext {
	/** Folder where to search */
	private IX3Folder pFolder;

	/**
	 * Constructor.
	 * 
	 * @param aFolder
	 *            where to search
	 */
	public CRsrcContextFolder(IX3Folder aFolder, boolean forceRemote) {
		super(forceRemote);
		pFolder = aFolder;
	}

	/**
	 * Constructor.
	 * 
	 * @param aFolder
	 *            where to search
	 * @param aFileName
	 *            name of target file
	 */
	public CRsrcContextFolder(IX3Folder aFolder, String aFileName, boolean forceRemote) {
		super(aFileName, forceRemote);
		pFolder = aFolder;
	}

	/**
	 * getBaseDir. Given by the folder where search.
	 * 
	 * @return
	 */
	@Override
	public String getBaseDir() {
		// Casts to CFolder, so any other IX3Folder implementation throws a ClassCastException.
		String wFolder = ((CFolder) getFolder()).getFolderName();
		String wSolution = ((CFolder) getFolder()).getSolution().getName();
		try {
			// For example, installdatapath/SOURCE/SOL/FOLD/, always ending with a separator.
			return params.getProperty("all.host.installdatapath") + File.separatorChar + "SOURCE" + File.separatorChar + wSolution + File.separatorChar + wFolder + File.separatorChar;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when building the path throws, such as when params is null; callers then
		// get null.
		return null;
	}

	/**
	 * getBaseUrl. Given by the folder where search.
	 * 
	 * @return
	 */
	@Override
	public String getBaseUrl() {
		CFolder wFolder = (CFolder) pFolder;
		String request = "http://";
		if (wFolder.getSolution().getListServerX3Pub() == null || wFolder.getSolution().getListServerX3Pub().size() == 0)
			return request + "/";
		// Only the first published server is used.
		CSolution.CServerX3Pub wServer = (CSolution.CServerX3Pub) wFolder.getSolution().getListServerX3Pub().get(0);
		request += wServer.getServerAddr();
		request += ":" + wServer.getPort();
		if (!request.endsWith("/"))
			request += "/";
		// A leading "/" on the alias is stripped, so "/x3" and "x3" give the same URL.
		request += (wServer.getPX3PubAlias().startsWith("/") ? wServer.getPX3PubAlias().substring(1) : wServer.getPX3PubAlias());
		request += "/" + wFolder.getFolderName();
		return request + "/";
	}

	/**
	 * getFolder.
	 * 
	 * @return
	 */
	public IX3Folder getFolder() {
		return pFolder;
	}

	/**
	 * setFolderName.
	 * 
	 * @param aFolder
	 */
	public void setFolderName(IX3Folder aFolder) {
		pFolder = aFolder;
	}

}
