package com.zenvonor.x3.shared.bundles.rsrc.context;

/**
 * Context that can locate an entity through a base URL.
 */
public interface ICacheContextWeb {
	
	
	/**
	 * Url de base à  utiliser pour l'entity
	 */
	public String getBaseUrl();

}
