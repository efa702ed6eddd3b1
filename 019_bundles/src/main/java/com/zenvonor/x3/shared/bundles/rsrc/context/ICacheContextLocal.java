package com.zenvonor.x3.shared.bundles.rsrc.context;

/**
 * Context that can locate an entity in a local directory.
 */
public interface ICacheContextLocal {
	
	/**
	 * Répertoire de base à  utiliser pour l'entity
	 */
	public String getBaseDir();
}
