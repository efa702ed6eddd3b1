package com.zenvonor.x3.shared.sdata.interfaces.request;

import com.zenvonor.x3.shared.bundles.EHttpMethod;

import org.w3c.dom.Document;

/**
 * The Interface IProviderContext.
 * 
 */
public interface IProviderContext {

	/**
	 * Sets the i request.
	 * 
	 * @param iReq
	 *            the new i request
	 */
	void setIRequest(IRequest iReq);
	
	/**
	 * Write response.
	 */
	void writeResponse();
	
	/**
	 * Clone.
	 * 
	 * @return the i provider context
	 */
	IProviderContext clone();
	
	/**
	 * Gets the user name.
	 * 
	 * @return the user name
	 */
	String getUserName();
	
	/**
	 * Gets the pass word.
	 * 
	 * @return the pass word
	 */
	String getPassWord();
	
	/**
	 * Gets the http method.
	 * 
	 * @return the http method
	 */
	EHttpMethod getHttpMethod();
	
	/**
	 * Checks if is request ok.
	 * 
	 * @return true, if is request ok
	 */
	boolean isRequestOk();

	/**
	 * Not create uuid.
	 * 
	 * @return true, if successful
	 */
	boolean notCreateUuid();

	/**
	 * Sets the not create uuid.
	 * 
	 * @param notCreateUuid
	 *            the new not create uuid
	 */
	void setNotCreateUuid(boolean notCreateUuid);

	/**
	 * Gets the start index.
	 * 
	 * @return the start index
	 */
	int getStartIndex();

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	int getCount();
	
	/**
	 * Gets the where.
	 * 
	 * @return the where
	 */
	String getWhere();

	/**
	 * Sets the where.
	 * 
	 * @param aWhere
	 *            the new where
	 */
	public void setWhere(String aWhere);

	/**
	 * Sets the method.
	 * 
	 * @param inRequestMethod
	 *            the new method
	 */
	void setHttpMethod(EHttpMethod inRequestMethod);
	
	/**
	 * Sets the etag.
	 * 
	 * @param inEtag
	 *            the new etag
	 */
	void setEtag(String inEtag);

	/**
	 * Gets the tracking id.
	 * 
	 * @return the tracking id
	 */
	String getTrackingId();

	/**
	 * Gets the debug host.
	 * 
	 * @return the debug host
	 */
	String getDebugHost();
	
	/**
	 * Gets the debug port.
	 * 
	 * @return the debug port
	 */
	String getDebugPort();

	/**
	 * Gets the debug flag.
	 * 
	 * @return the debug flag
	 */
	String getDebugFlag();
	
	/**
	 * Sets the debug flag.
	 * 
	 * @param aDebugFlag
	 *            the new debug flag
	 */
	void setDebugFlag(String aDebugFlag);

	/**
	 * Sets the debug host.
	 * 
	 * @param pDebugHost
	 *            the new debug host
	 */
	void setDebugHost(String pDebugHost);
	
	/**
	 * Sets the debug port.
	 * 
	 * @param pDebugPort
	 *            the new debug port
	 */
	void setDebugPort(String pDebugPort);

	/**
	 * Gets the orderby.
	 * 
	 * @return the orderby
	 */
	String getOrderBy();

	/**
	 * Gets the search.
	 * 
	 * @return the search
	 */
	String getSearch();

	/**
	 * Gets the include.
	 * 
	 * @return the include
	 */
	String getInclude();

	/**
	 * Sets the include.
	 * 
	 * @param include
	 *            the new include
	 */
	void setInclude(String include);

	/**
	 * Raz include.
	 */
	void razInclude();

	/**
	 * Gets the include schema.
	 * 
	 * @return the include schema
	 */
	boolean getIncludeSchema();

	/**
	 * Gets the precedence.
	 * 
	 * @return the precedence
	 */
	int getPrecedence();

	/**
	 * Gets the format.
	 * 
	 * @return the format
	 */
	String getFormat();

	/**
	 * Gets the language.
	 * 
	 * @return the language
	 */
	String getLanguage();

	/**
	 * Gets the accept language.
	 * 
	 * @return the accept language
	 */
	String getHeaderLanguage();

	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	String getVersion();

	/**
	 * Gets the header location.
	 * 
	 * @return the header location
	 */
	String getHeaderLocation();

	/**
	 * Gets the etag.
	 * 
	 * @param aResourceKind
	 *            the resource kind
	 * @param aKey
	 *            the key
	 * @return the etag
	 */
	String getEtag(String aResourceKind, String aKey);
	
	/**
	 * Gets the etag.
	 * 
	 * @return the etag
	 */
	String getEtag();
	
	/**
	 * Gets the time stamp.
	 * 
	 * @param aEtag
	 *            the etag
	 * @return the time stamp
	 */
	String getTimeStamp(String aEtag);
	
	/**
	 * Sets the header location.
	 * 
	 * @param aHeaderLocation
	 *            the new header location
	 */
	void setHeaderLocation(String aHeaderLocation);

	/**
	 * Gets the if none match.
	 * 
	 * @return the if none match
	 */
	String getHeaderIfNodeMatch();

	/**
	 * Gets the if match.
	 * 
	 * @return the if match
	 */
	String getHeaderIfMatch();

	/**
	 * Gets the authorization.
	 * 
	 * @return the authorization
	 */
	String getAuthorization();

	/**
	 * Gets the select.
	 * 
	 * @return the select
	 */
	String getSelect();

	/**
	 * Gets the email.
	 * 
	 * @return the email
	 */
	String getEmail();

	/**
	 * Gets the xml request.
	 * 
	 * @return the xML request
	 */
	Document getXmlRequest();

	/**
	 * Gets the i request.
	 * 
	 * @return the i request
	 */
	IRequest getIRequest();
}
