package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTech;

/**
 * The id in page must give the immutable key so that it is possible to store in DB the relationship between the ID from
 * the client and SAGE X3 key. This interfaces forces a getter and setter for the UUID + a getter for the technical
 * tag, it will be easy to display everywhere.
 */
public interface ISDataKey {

	/**
	 * Get the resourceKind
	 * 
	 * @return
	 */
	String getResourceKind();

	/**
	 * Retrieve the uuid
	 * 
	 * @return
	 * @throws CXSDataException
	 */
	String getUuid() throws CXSDataException;

	/**
	 * Retrieve the X3Key
	 * 
	 * @return
	 */
	String getX3Key();

	/**
	 * is read
	 * 
	 * @return
	 */
	boolean isRead();

	/**
	 * Sets the flag that isRead returns.
	 */
	void setRead(boolean wIsRead);

	/**
	 * set the ResourceKind
	 * 
	 * @param pResourceKind
	 */
	void setResourceKind(String pResourceKind);

	void setStructTech(CSDataStructTech pStructTech);

	/*
	 * set the UUID
	 */
	void setUuid(String aUuid) throws CXSDataException;

	/**
	 * set the X3Key
	 * 
	 * @param x3Key
	 * @throws CXSDataException
	 */
	void setX3Key(String x3Key) throws CXSDataException;

}
