/*
 * Reads named properties and builds an instance from an XML element tree.
 */
package com.zenvonor.x3.shared.bundles.pool;

import org.w3c.dom.Element;

public interface IX3World {

	public String get(String aPropName);
	
	public IX3World fromXml(Element elementTree);
	
		
	
}
