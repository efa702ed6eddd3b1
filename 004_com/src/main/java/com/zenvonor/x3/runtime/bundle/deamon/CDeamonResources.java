package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.util.CResources;

/**
 * Ressources du composant.
 * 
 */
public class CDeamonResources extends CResources {

	static final String RES_ID = "com.zenvonor.x3.runtime.bundle.deamon.CDeamon"; 

	/**
	 * Constructeur.
	 * 
	 * @param aLang code langue (ENG, FRA, etc.)
	 */
	public CDeamonResources(String aLang) {
		// Resources are looked up under RES_ID with the class loader of the caller, so the bundle
		// must be reachable from that loader.
		super(RES_ID, aLang, getCallerClassLoader(RES_ID));
	}

}
