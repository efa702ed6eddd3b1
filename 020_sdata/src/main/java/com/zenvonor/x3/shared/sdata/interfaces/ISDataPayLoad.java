package com.zenvonor.x3.shared.sdata.interfaces;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

import org.w3c.dom.Element;

/**
 * To create a REST like service in Java, it is a lot easier to adopt a very strict rules. We then define a payload with
 * the minimal number of "constraints" as possible.
 */
public interface ISDataPayLoad extends IX3Element {

	/**
	 * Retrieve the setting of the contract adapter
	 * 
	 * @return
	 */
	IRequest getContractAdpater();

	/**
	 * Basically : the name of the SData member
	 * 
	 * @return name of the SData member
	 */
	String getElementSDataName();

	/**
	 * Allows to know if the payload contains joints of information, absolutely necessary. For example, if the resource
	 * is an order, and the include (or select) contains this value : orderlines, it is advised to return a subfeed of
	 * orderlines. Lowe level mecanism can throw en error; for example, on a "include" content bad request must be throw.
	 * 
	 * @return Include
	 */
	String getInclude();

	/**
	 * Get the ProviderContext
	 * 
	 * @return ProviderContext
	 */
	IProviderContext getProviderContext();

	/**
	 * Basically the same mecanism than the include, but differencies can emerge; basically, a payload can be a subset of
	 * fields; it can also just be related to change.
	 * 
	 * @return Select
	 */
	String getSelect();

	/**
	 * @return boolean change
	 */
	boolean hasChange();

	/**
	 * Whether the payload carries a description.
	 */
	boolean hasDescr();

	/**
	 * When this is set, UUIDs are resolved for the payload.
	 */
	boolean isResolvUuid();

	/**
	 * Set the action in the payload
	 * 
	 * @param inAction
	 * @throws CXSDataException
	 */
	void setAction(String inAction) throws CXSDataException;

	/**
	 * Set the ContractAdapter Parameter
	 * 
	 * @param inContractAdapterRequest
	 */
	void setContractAdpater(IRequest inContractAdapterRequest);

	/**
	 * The debug level is a short.
	 */
	void setDebug(short aDebugFlag);

	/**
	 * @param elementSDataName the sdataName to set
	 * @throws CXSDataException
	 */
	void setElementSDataName(String elementSDataName) throws CXSDataException;

	/**
	 * Via the "include" parameter here's the idea; the first which is hit who sees a Include not empty can read all the
	 * include and do all the include, provided he can. 2 strategies are possible : the lazy one (get more info only is
	 * something is absolutely necessary) or the powerfull one (return more data what is asked).
	 * 
	 * @param inInclude
	 */
	void setInclude(String inInclude);

	/**
	 * Set the ProviderContext
	 * 
	 * @param pProviderContext the ProviderContext to set
	 */
	void setProviderContext(IProviderContext pProviderContext);

	/**
	 * I can be a "term" of the payload. The parameter select is like the SQL "select" in the SQL statement. Basically,
	 * it allows a selection of fields for the payload.
	 * 
	 * @param inSelect
	 */
	void setSelect(String inSelect);

	void setResolvUuid(boolean pResolvUuid);

	/**
	 * toSDataXmlId produces the id form of the payload XML.
	 */
	Element toSDataXml(CXDomUtils pCXDomUtils) throws CXSDataException;

	Element toSDataXmlId(CXDomUtils pCXDomUtils) throws CXSDataException;
}
