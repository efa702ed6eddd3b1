package com.zenvonor.x3.shared.sdata.interfaces.request;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataKey;

import java.util.Collection;

/**
 * The Interface IRequest.
 * 
 */
public interface IRequest {
	
	/**
	 * The Constant REGHANDLER.
	 */
	final static String	REGHANDLER	= "reg";
	
	/**
	 * The Constant SYNCHANDLER.
	 */
	final static String	SYNCHANDLER	= "synchro";
	
	/**
	 * The Constant CONTRACTHANDLER.
	 */
	final static String	CONTRACTHANDLER	= "contract";

	/**
	 * Clone.
	 * 
	 * @return the i request
	 */
	public IRequest clone();

	/**
	 * Break waiting.
	 */
	void breakWaiting();
	
	/**
	 * Gets the current end point.
	 * 
	 * @return the current end point
	 */
	String getCurrentEndPoint();
	
	/**
	 * Gets the current end point name server.
	 * 
	 * @return the current end point name server
	 */
	String getCurrentEndPointNameServer();
	
	/**
	 * Gets the adapter.
	 * 
	 * @return the adapter
	 */
	IContractAdapter getAdapter();
	
	/**
	 * Sets the adapter.
	 * 
	 * @param aDapt
	 *            the new adapter
	 */
	public void setAdapter(IContractAdapter aDapt);

	/**
	 * Gets the application.
	 * 
	 * @return the application
	 */
	String getApplication();
	
	/**
	 * Gets the base uri.
	 * 
	 * @return the base uri
	 */
	String getBaseUri();
	
	/**
	 * Gets the contract.
	 * 
	 * @return the contract
	 */
	String getContract();
	
	/**
	 * Gets the data set.
	 * 
	 * @return the data set
	 */
	String getDataSet();
	
	/**
	 * Gets the service path.
	 * 
	 * @return the service path
	 */
	String getServicePath();
	
	/**
	 * Gets the property query name.
	 * 
	 * @return the property query name
	 */
	String getPropertyQueryName();
	
	/**
	 * Adds the s data key.
	 * 
	 * @param inKey
	 *            the in key
	 * @throws CXSDataException 
	 */
	void addSDataKey(ISDataKey inKey) throws CXSDataException;

	/**
	 * Gets the empty reponse.
	 * 
	 * @param request
	 *            the request
	 * @return the empty reponse
	 */
	ISDataResponse getEmptyReponse(final IRequest request);

	/**
	 * Gets the http method.
	 * 
	 * @return the http method
	 */
	EHttpMethod getHttpMethod();

	/**
	 * Gets the kind.
	 * 
	 * @return the kind
	 */
	public ERequestTypeMethod getKind();
	
	/**
	 * Gets the resource.
	 * 
	 * @return the resource
	 */
	CResources getResource();
	
	/**
	 * Sets the receive reply.
	 * 
	 * @param val
	 *            the new receive reply
	 */
	void setReceiveReply(boolean val);
	
	/**
	 * Gets the reply.
	 * 
	 * @return the reply
	 * @throws CXSDataException 
	 */
	ISDataResponse getReply() throws CXSDataException;
	
	/**
	 * Sets the reply.
	 * 
	 * @param value
	 *            the in value
	 */
	void setReply(ISDataResponse value);
	
	/**
	 * Sets the resource id.
	 * 
	 * @param inId
	 *            the new resource id
	 */
	void setResourceId(String inId);
	
	/**
	 * Gets the resource id.
	 * 
	 * @return the resource id
	 */
	String getResourceId();

	/**
	 * Sets the resource kind.
	 * 
	 * @param p_ResourceKind
	 *            the new resource kind
	 */
	public void setResourceKind(String p_ResourceKind);

	/**
	 * Gets the resource kind.
	 * 
	 * @return the resource kind
	 */
	public String getResourceKind();
	
	/**
	 * Gets the request.
	 * 
	 * @return the request
	 */
	ISDataRequestSData getSDataRequest();
	
	/**
	 * Gets the s data key.
	 * 
	 * @param key
	 *            the key
	 * @return the s data key
	 */
	ISDataKey getSDataUuidKey(String key);

	/**
	 * Gets the s data key.
	 * 
	 * @param aKeyX3
	 *            the key
	 * @param aResourceKind
	 *            the type
	 * @return the s data key
	 */
	ISDataKey getSDataX3Key(String aKeyX3, String aResourceKind);
	
	/**
	 * Gets the list s data key.
	 * 
	 * @return the list s data key
	 */
	Collection<ISDataKey> getListSDataKey();
	
	/**
	 * Sets the uuid.
	 * 
	 * @param inFlag
	 *            the new uuid
	 */
	void setUuid(boolean inFlag);
	
	/**
	 * Checks if is uuid.
	 * 
	 * @return true, if is uuid
	 */
	boolean isUuid();
	
	/**
	 * Retrieve uuid.
	 * 
	 * @return the uUID
	 * @throws CXSDataException 
	 */
	int retrieveUuid() throws CXSDataException;
	
	/**
	 * Retrieve x3key.
	 * 
	 * @throws CXSDataException 
	 */
	void retrieveX3key() throws CXSDataException;
	
	/**
	 * Sets the adapter request.
	 * 
	 * @param AdapRequest
	 *            the new adapter request
	 */
	void setAdapterRequest(IAdapterRequest AdapRequest);
	
	/**
	 * Gets the adapter request.
	 * 
	 * @return the adapter request
	 */
	IAdapterRequest getAdapterRequest();
	
	/**
	 * Gets the provider context.
	 * 
	 * @return the provider context
	 */
	IProviderContext getProviderContext();
	
	/**
	 * Wait reply.
	 */
	void waitReply();
	
	/**
	 * The Enum ERequestTypeMethod.
	 * 
	 */
	public static enum ERequestTypeMethod {
		
		/** The SERVICE. */
		SERVICE("service", CONTRACTHANDLER), CONTRACT("contracts", REGHANDLER), DATASET("dataset", CONTRACTHANDLER), RESOURCE(
				"resource", CONTRACTHANDLER), RESOURCESCHEMA("resourceschema", CONTRACTHANDLER), PROPERTYSCHEMA(
				"propertyschema", CONTRACTHANDLER), GLOBALSCHEMA("globalschema", CONTRACTHANDLER), COLLECTION(
				"collection", CONTRACTHANDLER), SYNCRESULT("syncresult", SYNCHANDLER), OPERATION("operation", CONTRACTHANDLER), PROPERTY(
				"property", CONTRACTHANDLER), PROPERTYRESOURCE("propertyResource", CONTRACTHANDLER), LINKED("linked", SYNCHANDLER), SYNCDIGEST(
				"syncdigest", SYNCHANDLER), SYNCSOURCE("syncsource", SYNCHANDLER), SYNCTARGET("synctarget", SYNCHANDLER), SYNCSOURCEDELETE(
				"syncsourcedelete", SYNCHANDLER), SYNCSOURCEPAGE("syncsourcepage", SYNCHANDLER), SYNCTARGETPAGE(
				"synctargetpage", SYNCHANDLER), SYNCTARGETDELETE("synctargetdelete", SYNCHANDLER), IMPORTSCHEMA(
				"importSchema", CONTRACTHANDLER), ENDPOINTS("endpoints", REGHANDLER), APPLICATION("application", REGHANDLER), PROVIDER(
				"provider", REGHANDLER), TEMPLATE("template", CONTRACTHANDLER), OTHER("Other", null);

		/** The p handler class. */
		private final String	pHandlerClass;

		/** The name. */
		private final String	name;

		/**
		 * Checks if the method is a sync source or sync target request.
		 * 
		 * @param aMethod
		 *            the method
		 * @return true, if it is a tracking request
		 */
		public static boolean isTrackingRequest(final ERequestTypeMethod aMethod) {
			// Only the two single-entity sync kinds count here. The paged variants SYNCSOURCEPAGE
			// and SYNCTARGETPAGE return false, unlike isSynchronized(), and SYNCSOURCEDELETE and
			// SYNCTARGETDELETE are excluded as well. A null argument returns false rather than
			// throwing.
			return aMethod == SYNCTARGET || aMethod == SYNCSOURCE;
		}
		
		/**
		 * Instantiates a new eRequestTypeMethod.
		 * 
		 * @param inName
		 *            the in name
		 * @param aHandlerClass
		 *            the handler class
		 */
		private ERequestTypeMethod(final String inName, final String aHandlerClass) {
			// The name is the string toString() returns. It is kept apart from the constant
			// identifier, so it may differ in case, as in "propertyResource", "importSchema" and
			// "Other". Code that matches a URL segment against toString() must respect that exact
			// spelling.
			name = inName;
			// The handler type is one of the REGHANDLER, SYNCHANDLER or CONTRACTHANDLER strings
			// declared on IRequest. The exception is OTHER, which stores null.
			pHandlerClass = aHandlerClass;
		}

		/**
		 * Gets the handler name.
		 * 
		 * @return the handler name
		 */
		public String getHandlerType() {
			// This returns "reg", "synchro" or "contract" for every kind except OTHER, where it
			// returns null. Callers that dispatch on this value must therefore handle null before
			// comparing or switching on it.
			return pHandlerClass;
		}
		
		/**
		 * Checks if the kind is a synchronized source or target request.
		 * 
		 * @return true, if successful
		 */
		public boolean isSynchronized() {
			// This is broader than isTrackingRequest, since it also includes the paged source and
			// target kinds. It still excludes the delete kinds, SYNCDIGEST, SYNCRESULT and LINKED,
			// even though those also route to SYNCHANDLER. For example, SYNCSOURCEPAGE gives true
			// here but false from isTrackingRequest.
			return (this == SYNCSOURCE || this == SYNCTARGET || this == SYNCSOURCEPAGE || this == SYNCTARGETPAGE);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			// This overrides Enum.toString(), so toString() returns the lowercase or camel-case
			// name instead of the constant identifier. For example, PROPERTYRESOURCE.toString() is
			// "propertyResource". Enum.valueOf() still expects the identifier, so name() and
			// toString() are not interchangeable for lookups.
			return name;
		}
	};

	/**
	 * Gets the tracer.
	 * 
	 * @return the tracer
	 */
	public ITracer getTracer();
	
}
