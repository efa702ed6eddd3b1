package com.zenvonor.x3.shared.bundles;

import com.ixvodex.util.CResources;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the localisation service of a bundle: one CResources per X3 language, built by the
 * bundle (newBundleRessources) and kept until endService.
 */
public abstract class CServiceResourcesBase extends CServiceBase {

	private final Map<String, CResources> pResources = new HashMap<String, CResources>();

	protected CServiceResourcesBase() {
		super();
	}

	/**
	 * Builds the resources of the bundle for one language.
	 */
	protected abstract CResources newBundleRessources(String aLang);

	/**
	 * Builds the resources of every X3 language.
	 */
	protected synchronized void loadResources() {
		// Every language is built again, replacing resources built before.
		for (String wLang : CResources.getLangsIds()) {
			pResources.put(wLang, newBundleRessources(wLang));
		}
	}

	protected synchronized void clearResources() {
		// After this, getResources builds each language again on first use.
		pResources.clear();
	}

	/**
	 * Resources of the language; a language that was not loaded is built on first use.
	 */
	public synchronized CResources getResources(String aLang) {
		// Locked so that a language is built only once when several threads ask for it.
		CResources wResources = pResources.get(aLang);
		if (wResources == null) {
			// A language outside getLangsIds is built and kept too.
			wResources = newBundleRessources(aLang);
			pResources.put(aLang, wResources);
		}
		return wResources;
	}
}
