package com.zenvonor.x3.shared.sdata.interfaces.request;

import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;

/**
 * The Interface ISDataResponse.
 * 
 */
public interface ISDataResponse {

	/**
	 * Sets the content.
	 * 
	 * @param content
	 *            the new content
	 */
	void setContent(IContent content);

	/**
	 * Gets the content.
	 * 
	 * @return the content
	 */
	IContent getContent();

	/**
	 * Gets the status.
	 * 
	 * @return the status
	 */
	CDefs.EHttpStatus getStatus();
	
	/**
	 * Gets the context.
	 * 
	 * @return the context
	 */
	IProviderContext getContext();
	
	/**
	 * Sets the status.
	 * 
	 * @param pHttpStatus
	 *            the new status
	 */
	void setStatus(CDefs.EHttpStatus pHttpStatus);
	
	/**
	 * Sets the www authenticate.
	 * 
	 * @param realm
	 *            the new www authenticate
	 */
	void setWwwAuthenticate(String realm);
	
	/**
	 * Sets the location.
	 * 
	 * @param inLocation
	 *            the new location
	 */
	void setLocation(String inLocation);
	
	/**
	 * Gets the location.
	 * 
	 * @return the location
	 */
	String getLocation();
	
	/**
	 * Gets the www authenticate location.
	 * 
	 * @return the www authenticate location
	 */
	String getWwwAuthenticateLocation();
	
	/**
	 * Gets the header location.
	 * 
	 * @return the header location
	 */
	String getHeaderLocation();

	/**
	 * Checks if is redirected.
	 * 
	 * @return true, if is redirected
	 */
	boolean isRedirected();
	
	/**
	 * Gets the redirect address.
	 * 
	 * @return the redirect address
	 */
	String getRedirectAddress();
	
	/**
	 * Sets the redirect address.
	 * 
	 * @param pUrl
	 *            the new redirect address
	 */
	void setRedirectAddress(String pUrl);
}
