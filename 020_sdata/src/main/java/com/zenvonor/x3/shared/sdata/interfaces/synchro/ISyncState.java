package com.zenvonor.x3.shared.sdata.interfaces.synchro;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;

import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * This interface represents the SOAP syncstate object.
 */
public interface ISyncState extends IContent {
	/**
	 * Gets the elements of the state object when sending further requests.
	 * 
	 * @param pDoc
	 *            the util to transform the object to XML.
	 * @return the element.
	 */
	@Override
	public Element toXml(CXDomUtils pDoc);

	/** @return the endPoint */
	public String getEndPoint();

	/** @param pEndPoint	the endpoint to set   */
	public void setEndPoint(String pEndPoint);

	/** @param pTimeStamp the timeStamp to set  */
	public void setStamp(Calendar pTimeStamp);

	/** @return the resource uuid */
	public String getResourceUuid();

		/** @param pAction the action to set  */
	public void setAction(String pAction);

	/** @return the tick */
	public Long getTick();

	/** @param pTick the tick to set  */
	public void settick(Long pTick);

	/** @return the timeStamp */
	public Calendar getStamp();

	/** @return the resourceKey */
	public String getResourceKey();

	/** @param pResourceKey  to set  */
	public void setResourceKey(String pResourceKey);

	/** @return the action */
	public String getAction();

}
