package com.zenvonor.x3.shared.bundles.services;

import com.zenvonor.x3.shared.bundles.IExtendsClassFinder;
import com.zenvonor.x3.shared.bundles.annotation.X3Service;

/**
 * Service for extended classes; it also acts as their class finder.
 */
@X3Service(serviceName = "Extends Service")
public interface IServiceExtends extends IServiceBase,IExtendsClassFinder{

	/**
	 * Vrai si la refExtends contenant la liste des classes étendues est vide
	 */
	public boolean isEmpty();
}
