/*
 * Resolves where the resources of one X3 folder live, on disk and over HTTP, on top of the file
 * name and remote flag kept by CRsrcContext. getBaseDir joins the configured source directory with
 * the folder's solution name and folder name, while getBaseUrl builds an address from the first
 * published server of that solution. newFile and newUrl stay abstract for subclasses.
 */
package com.zenvonor.x3.shared.bundles.rsrc.context;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.x3world.CFolder;
import com.zenvonor.x3.shared.bundles.x3world.CSolution;

import java.io.File;

public abstract class CRsrcContextFolder extends CRsrcContext {
	private IX3Folder pFolder;

	@Override
	@X3Context
	public IMainContext getX3Context(){
		return null;
	}

	

	/**
	 * Constructeur de la classe.
	 * 
	 * @param aFolder Dossier
	 */
	public CRsrcContextFolder(IX3Folder aFolder, boolean forceRemote){
		super(forceRemote);
		pFolder = aFolder;
	}
	
	public CRsrcContextFolder(IX3Folder aFolder,String aFileName, boolean forceRemote){
		super(aFileName,forceRemote);
		pFolder = aFolder;
	}

	/**
	 * Création et retour du répertoire source du dossier à  partir du context.
	 * 
	 * @return Répertoire du dossier
	 */
	@Override
	public String getBaseDir(){
		// Both casts, like the one in getBaseUrl, need the folder to be a CFolder; any other
		// IX3Folder throws ClassCastException.
		String wFolder = ((CFolder)getFolder()).getFolderName();
		String wSolution = ((CFolder)getFolder()).getSolution().getName();

		// The path ends with a separator: source dir /src, solution S and folder F give /src/S/F/
		// on Unix.
		return getX3Context().getServiceConfig().getSourceDir().getAbsolutePath() +
				File.separatorChar + wSolution + File.separatorChar + wFolder + File.separatorChar;
	}

	/**
	 * Retourne le dossier
	 * 
	 * @return Dossier
	 */
	public IX3Folder getFolder(){
		return pFolder;
	}

	@Override
	public String getBaseUrl(){
		CFolder wFolder = (CFolder)pFolder ;
		
		String request = "http://";
		if (wFolder.getSolution().getListServerX3Pub() != null && wFolder.getSolution().getListServerX3Pub().size() != 0) {
			CSolution.CServerX3Pub wServer = (CSolution.CServerX3Pub) wFolder.getSolution().getListServerX3Pub().get(0);
			request += wServer.getServerAddr();
			request += ":" + wServer.getPort();
			request += "/" + wServer.getPX3PubAlias();
			request += "/" + wFolder.getFolderName();
		}
		
		return request + "/" ;
		
	}

	/**
	 * Mise à  jour d'un dossier
	 * 
	 * @param aFolder Dossier
	 */
	public void setFolderName(IX3Folder aFolder){
		pFolder = aFolder;
	}
}
