package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface IPageRequest.
 * 
 */
public interface IPageRequest extends IResourcesRequest {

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

}
