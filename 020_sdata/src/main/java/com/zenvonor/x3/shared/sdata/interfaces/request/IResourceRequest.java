package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface IResourceRequest.
 * 
 */
public interface IResourceRequest extends IAdapterRequest {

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
	
	/**
	 * Sets the resource id.
	 * 
	 * @param pResourceId
	 *            the new resource id
	 */
	void setResourceId(String pResourceId);
	
	/**
	 * Gets the resource id.
	 * 
	 * @return the resource id
	 */
	String getResourceId();

}
