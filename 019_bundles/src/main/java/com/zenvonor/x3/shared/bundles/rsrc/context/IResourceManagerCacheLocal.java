package com.zenvonor.x3.shared.bundles.rsrc.context;

/**
 * Local cache that can write files to disk and delete them.
 */
public interface IResourceManagerCacheLocal extends IResourceManagerCache {

	
	/**
	 * Enregistre le contenu dans le fichier défini par le context.
	 */
	public void saveFile(IRsrcContext pRsrcContext, String content );
	
	/**
	 * Supprime le dossier contenant cet entity et tous ses sous-dossier  
	 * et sa réference dans la listes d'entités conservée dans le rsrc.
	 */
	public void removeFiles(String aRsrcId);
}
