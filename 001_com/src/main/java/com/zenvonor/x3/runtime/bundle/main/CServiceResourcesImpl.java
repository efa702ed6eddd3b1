package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CServiceResourcesBase;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

/**
 * <p>
 * Class to manage resources files of te main bundle 
 * </p>
 * 
 *
 */
public class CServiceResourcesImpl extends CServiceResourcesBase implements IServiceResources {
	
	/**
	 * Resources are loaded in initService, not in the constructor.
	 */
	CServiceResourcesImpl() {
	}

	/** 
	 * <p>
	 * clear resources objects 
	 * </p>
	 * 
	 */
	public void endService() throws Exception {
		logStepBegin("endService");
		clearResources();
		logStepEnd("endService");
	}
	
	/** 
	 * <p>
	 * Load resources objects 
	 * </p>
	 * 
	 */	
	public void initService() throws Exception {
		logStepBegin("initService");
		loadResources();
		logStepEnd("initService");
	}

	/**
	 * <p>
	 * create new associate resources of the bundle 
	 * </p>
	 * 
	 * @param aLang language used in the installation
	 * @return associated resources  
	 */
	protected CResources newBundleRessources(String aLang) {
		// The language given is the one used for the installation.
		return new CMainResources((aLang));
	}

}
