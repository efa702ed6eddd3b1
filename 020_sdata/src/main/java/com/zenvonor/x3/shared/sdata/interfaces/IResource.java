package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Elements Resource, and more generally Resources, are one of the most important interface of this library. It can be
 * defined by a resourceKind (Customer, Order, orderline, ...) and an id. A Resource can have differents views. These
 * views are the "template" views. They actually define the ways we can call the payload and get a response from SAGE X3.
 * They are some interesting cases with the select parameter where the template view can differ from the actual Contract
 * Adapter query that will be executed on SAGE X3.
 */
public interface IResource extends ISDataContainer {

	/**
	 * The resource kind identifies the contract adapter that serves this resource.
	 */
	void setResourceKind(String resourceKind);

	/**
	 * get the resource kind. The resourceKind is an upper way to identify a contract adpater
	 * 
	 * @return
	 */
	String getResourceKind();

	/**
	 * The resource id, for more details on the resource identifier see the specifications of the protocol
	 * 
	 * @param aResourceId
	 */
	void setResourceId(String aResourceId);

	/**
	 * The resource id, for more details on the resource identifier see the specifications of the protocol
	 * 
	 * @return
	 */
	String getResourceId();

	void setFriendlyName(String text);

	String getFriendlyName();

	/**
	 * Set the modification date
	 * 
	 * @param date
	 */
	void setUpdated(Date date);

	/**
	 * Creates the payload element, in the namespace of the given contract.
	 */
	Element createPayLoad(String aContract);

	/**
	 * Get the modifcation date
	 * 
	 * @return
	 */
	Date getUpdated();

	/**
	 * Set the ETag
	 * 
	 * @param eTag
	 */
	void setETag(String eTag);

	/**
	 * Get the Etag
	 * 
	 * @return
	 */
	String getETag();

	/**
	 * Set the payload in the resource
	 * 
	 * @param aPayload
	 */
	void setPayload(Element aPayload);

	/**
	 * Retrieve the Payload
	 * 
	 * @return
	 */
	Element getPayload();

	void setDiagnoses(List<CDiagnosis> diagnoses);

	/**
	 * Declared as returning an IResource, so callers need no cast.
	 */
	IResource clone();

	List<CDiagnosis> getDiagnoses();

	/**
	 * Marks the resource as deleted; isDeleted reads this flag back.
	 */
	void setDeleted(boolean isDeleted);

	boolean isDeleted();

	/**
	 * Builds the SData entry for the resource, using the given request.
	 */
	CSDataEntry getEntry(IRequest inRequest);

}
