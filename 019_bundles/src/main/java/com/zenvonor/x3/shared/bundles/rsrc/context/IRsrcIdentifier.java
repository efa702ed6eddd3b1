/*
 * Names a resource by its name, extension and full path.
 */
package com.zenvonor.x3.shared.bundles.rsrc.context;

public interface IRsrcIdentifier {
	
	public String getName();
	
	public String getExtension();
	
	public String getFullPath();


}
