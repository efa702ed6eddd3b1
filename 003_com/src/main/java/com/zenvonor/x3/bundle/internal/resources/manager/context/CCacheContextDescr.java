package com.zenvonor.x3.bundle.internal.resources.manager.context;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.bundle.resources.manager.IX3Folder;

import java.io.File;

/**
 * Class for cache dealer. Knows the base dir from base url. Is able to
 * construct url and filename. It describes a file using :
 * <ul>
 * <li>Within a folder belonging to a solution</li>
 * <li>An internal descriptive path [pDescr]</li>
 * <li>A name of target file [pFileName]</li>
 * <li>An extension
 * </ul>
 */
public class CCacheContextDescr extends CRsrcContextFolder {

	/** Descriptive path */
	private final String pDescr;
	/** Extension of target file (with '.' exple: .xsd) */
	private final String pExt;

	/**
	 * Constructor.
	 * 
	 * @param aFolder
	 *            where search file
	 * @param aFileName
	 *            name of target file (whithout extension)
	 * @param aDescr
	 *            descriptive path
	 * @param aExt
	 *            extension ".xxx"
	 */
	public CCacheContextDescr(IX3Folder aFolder, String aFileName, String aDescr, String aExt, boolean forceRemote) {
		super(aFolder, aFileName, forceRemote);
		pDescr = aDescr;
		pExt = aExt;
	}

	/**
	 * getDescrPath.
	 * 
	 * @return the descriptive path.
	 */
	public String getDescrPath() {
		return pDescr;
	}

	public String getExtension() {
		return pExt;
	}

	@Override
	public CXFileUtf8 newFile() {
				CXFileDir wDir = new CXFileDir(getBaseDir() + getDescrPath());
				// Creates each segment of the descriptive path under the base dir so the target
				// file can be written. For example, "GEN/ALL/WEBS/" creates the GEN, ALL and WEBS
				// directories in turn.
				String[] spl = getDescrPath().split("/");
				String completePath = getBaseDir();
				for(String item : spl){
					if(item != null && item.length() != 0){
						// completePath is extended by each segment, with a separator added when missing.
						// Base dirs from CRsrcContextFolder already end with one.
						if(!completePath.endsWith("" + File.separatorChar))
							completePath += File.separator;
						completePath += item + File.separator;
						wDir = new CXFileDir(completePath);
						if (!wDir.exists())
							wDir.mkdirs();
					}
				}
				spl = this.getFileName().split("/");
				int i=0;
				for(String item : spl){
					// The last segment of the file name is the file itself, so no directory is
					// made for it.
					if(item != null && item.length() != 0 && i != spl.length-1){
						if(!completePath.endsWith("" + File.separatorChar))
							completePath += File.separator;
						completePath += item + File.separator;
						wDir = new CXFileDir(completePath);
						if (!wDir.exists())
							wDir.mkdirs();
					}
					i++;
				}
				// The returned path is built from the raw parts, independent of the directories
				// created above.
				return new CXFileUtf8(getBaseDir() + getDescrPath() + getFileName() + getExtension());

	}

	@Override
	public String newUrl() {
		// The random query string makes every URL different, which avoids cached HTTP responses
		// but also means two calls never return the same key.
		return getBaseUrl() + getDescrPath() + getFileName() + getExtension() + "?" + Math.random();
	}
}
