package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface IPageRequest.
 * 
 */
public interface IPageRequest extends IResourcesRequest {

	/**
	 * Sets the resource kind.
	 * 
	 * @param pResourceKind
	 *            the new resource kind
	 */
	void setResourceKind(String pResourceKind);
	
	/**
	 * Gets the resource kind.
	 * 
	 * @return the resource kind
	 */
	String getResourceKind();

}
