package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface ILinkPageRequest.
 * 
 */
public interface ILinkPageRequest extends IPageRequest {

	/**
	 * Gets the query linkfilter.
	 * 
	 * @return the query linkfilter
	 */
	String getQueryLinkfilter();

}
