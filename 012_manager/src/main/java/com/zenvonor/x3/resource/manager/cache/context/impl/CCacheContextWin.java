package com.zenvonor.x3.resource.manager.cache.context.impl;

import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.rsrc.context.CRsrcContextFolder;

import java.io.File;

/**
 * informations relatives à l'emplacement des fichiers stockés.
 */
public class CCacheContextWin extends CRsrcContextFolder {

	/** la langue */
	private String pLanguage;

	/** Caractere de separation des parties d'un identifiant. */
	public static final char ID_SEPARATOR = '+';

	public static final String DEFAULT_X3SOLUTION = "X3_SOL";

	/**
	 * construit le contexte
	 * 
	 * @param aFolder
	 * @param fileName
	 * @param langue
	 * @param forceRemote
	 */
	public CCacheContextWin(IX3Folder aFolder, String fileName, String langue, boolean forceRemote) {
		super(aFolder, fileName, forceRemote);
		this.pLanguage = langue;
	}

	public String getLanguage() {
		return this.pLanguage;
	}

	public void setLanguage(String aLanguage) {
		this.pLanguage = aLanguage;
	}

	@Override
	public CXFileUtf8 newFile() {
		// A separator is put between the base directory and the language, but none between the
		// language and the file name. For example, base + "/" + "FRA" + "X" + ".xml".
		String wFileFolpath = this.getBaseDir() + File.separatorChar + this.getLanguage() + this.getFileName()
				+ ".xml";
		return new CXFileUtf8(wFileFolpath);
	}

	@Override
	public String newUrl() {
		// Uses the platform file separator inside a URL and adds a random query value to get a
		// fresh copy.
		return this.getBaseUrl() + File.separatorChar + this.getLanguage() + this.getFileName() + ".xml?"
				+ Math.random();
	}
}
