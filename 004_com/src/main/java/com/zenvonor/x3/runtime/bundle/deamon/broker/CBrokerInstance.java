package com.zenvonor.x3.runtime.bundle.deamon.broker;

import java.sql.Timestamp;

/**
 * Description : BrokerInstance for CBroker
 * 
 * category CBrokerInstance
 */
public class CBrokerInstance {

	/** Instance class of object in the cach */
	private Class<?> pInstanceClass;

	/** Object in the cach */
	private Object pInstanceObject;

	/** Creation time of object in the cach */
	private Timestamp pCreationTime;

	/** Last use date of object in the cach */
	private Timestamp pLastUseTime;

	/** Constructor with Object as parameter */
	protected CBrokerInstance(Object aObject) {
		// A null object is recorded with class Object, so the class is never null.
		if (aObject != null) {
			pInstanceClass = aObject.getClass();
		} else {
			pInstanceClass = Object.class;
		}
		// Holds a strong reference, so the object stays alive until removed from the broker.
		pInstanceObject = aObject;
		// Updates the time of creation date in millisecond
		pCreationTime = new Timestamp(System.currentTimeMillis());
		// Updates the las use date in millisecond
		pLastUseTime = pCreationTime;
	}

	/** to get the instance class name */
	protected Class<?> getClassName() {
		return pInstanceClass;
	}

	/** to get the Instance Object */
	protected Object getObject() {
		return pInstanceObject;
	}

	/** to get object creation time */
	protected Timestamp getCreationDate() {
		return pCreationTime;
	}

	/** to set Last Use date for the object */
	protected void setLastUseDate() {
		// Only getObject calls this, so the last use date is the time of the most recent object
		// retrieval.
		pLastUseTime = new Timestamp(System.currentTimeMillis());
	}

	/** to get Last Use date for the object */
	protected Timestamp getLastUseDate() {
		return pLastUseTime;
	}

}
