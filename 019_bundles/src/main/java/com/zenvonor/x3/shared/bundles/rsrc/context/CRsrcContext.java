package com.zenvonor.x3.shared.bundles.rsrc.context;

import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;

/**
 * Base context for a resource entity: holds an optional file name and the remote-access flag, and
 * leaves directory, URL and file creation to subclasses.
 */
public abstract class CRsrcContext implements ICacheContextLocal, ICacheContextWeb, IRsrcContext {
	
	private String pFileName ;
	
	/**
	 * Indique si l'on veut obliger le service rsrc (et donc l'entity) a passer par un acces distant pour récuperer les fichiers
	 */
	private final boolean forceRemote;

	/**
	 * Returns null here; subclasses override it, and getBaseDir in the folder and solution
	 * contexts dereferences the result directly.
	 */
	@X3Context
	public IMainContext getX3Context(){
		return null;
	}

	

	/**
	 * Constructeur de la classe.
	 * 
	 * @param aFileName Nom du fichier
	 * @param forceRemote Oblige un acces distant
	 */
	public CRsrcContext(String aFileName, boolean forceRemote){
		pFileName = aFileName;
		this.forceRemote = forceRemote;
	}
	
	/**
	 * Leaves the file name null until setFileName is called, so getFileName returns null before
	 * then.
	 */
	public CRsrcContext(boolean forceRemote){
		this.forceRemote = forceRemote;
	}
	
	@Override
	public boolean isForceRemote() {
		return forceRemote;
	}

	
	/**
	 * Répertoire de base à  utiliser pour l'entity
	 * 
	 * @return Répertoire de base
	 */
	@Override
	public abstract String getBaseDir();


	/**
	 * Url de base à  utiliser pour l'entity
	 */
	@Override
	public abstract String getBaseUrl();
	
	/**
	 * Retourne le nom du fichier
	 * 
	 * @return Nom du fichier
	 */
	public String getFileName(){
		return pFileName;
	}

	/**
	 * Défini la valeur du nom du fichier
	 * 
	 * @param FileName Nom du fichier
	 */
	public void setFileName(String FileName){
		pFileName=FileName;
	}
	
	/**
	 * Création et retour du fichier à  partir du context.
	 * 
	 * @return Fichier 
	 */
	@Override
	public abstract CXFileUtf8 newFile();
	
	/**
	 * Création et retour de l'url du fichier à  partir du context.
	 * 
	 * @return Url du fichier
	 */
	@Override
	public abstract String newUrl();
}
