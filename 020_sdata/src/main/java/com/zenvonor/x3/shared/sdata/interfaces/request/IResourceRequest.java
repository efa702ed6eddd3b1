package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface IResourceRequest.
 * 
 */
public interface IResourceRequest extends IAdapterRequest {

	/**
	 * Sets the resource kind.
	 * 
	 * @param inPt
	 *            the new resource kind
	 */
	void setResourceKind(String inPt);
	
	/**
	 * Gets the resource kind.
	 * 
	 * @return the resource kind
	 */
	String getResourceKind();
	
	/**
	 * Sets the resource id.
	 * 
	 * @param inPt
	 *            the new resource id
	 */
	void setResourceId(String inPt);
	
	/**
	 * Gets the resource id.
	 * 
	 * @return the resource id
	 */
	String getResourceId();

}
