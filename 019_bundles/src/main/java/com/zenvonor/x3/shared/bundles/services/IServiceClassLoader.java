package com.zenvonor.x3.shared.bundles.services;

import com.zenvonor.x3.shared.bundles.IMessage;

/**
 * Service whose class loader can be swapped at runtime, driven by a message.
 */
public interface IServiceClassLoader {
	
	/**
	 * Retourne le ClassLoader actuel du service 
	 */
	public ClassLoader getClassLoader() ;
	
	/**
	 * Installe un nouveau ClassLoader en lieu et place du ClassLoader courant
	 */
	public boolean installNewClassLoader(IMessage pMsg);
}
