package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface ISDataX3RequestQueryProperty.
 * 
 */
public interface ISDataX3RequestQueryProperty {

	/**
	 * Gets the property query kind.
	 * 
	 * @return the property query kind
	 */
	String getResourceKindProperty();
	
}
