/*
 * Service that hands out a CResources object for a given language code.
 */
package com.zenvonor.x3.shared.bundles.services;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.annotation.X3Service;

@X3Service(serviceName = "Localisation Service")
public interface IServiceResources extends IServiceBase{

	public CResources getResources(String aLang);
}
