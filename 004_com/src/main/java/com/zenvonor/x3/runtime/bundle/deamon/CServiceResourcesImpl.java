/*
 * Supplies the daemon's localized resources to the other services, which fetch them by install
 * language through getResources. initService loads them and endService clears them, using methods
 * inherited from CServiceResourcesBase. newBundleRessources is the override that provides a
 * CDeamonResources for a given language code.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CServiceResourcesBase;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

// ====================================================================================
public class CServiceResourcesImpl extends CServiceResourcesBase implements
		IServiceResources {
// ====================================================================================


	// =========================================================================
	CServiceResourcesImpl(final String aInstallDataPath) {
	// =========================================================================
		super();
	}


	// =================================================
	@Override public void endService() throws Exception {
	// =================================================

		this.logStepBegin("endService");

		// Clearing on shutdown means the resources must be loaded again by initService before they
		// are used next.
		this.clearResources();

		logStepEnd("endService");
	}


	// ==========================================================
	@Override public void initService() throws Exception {
	// ==========================================================

		this.logStepBegin("initService");

		// Must finish before the log activity service and the daemon tools ask for resources.
		this.loadResources();

		logStepEnd("initService");
	}


	// ==================================================================================
	@Override protected CResources newBundleRessources(final String aLang) {
	// ==================================================================================
		return new CDeamonResources(aLang);
	}

} //class
