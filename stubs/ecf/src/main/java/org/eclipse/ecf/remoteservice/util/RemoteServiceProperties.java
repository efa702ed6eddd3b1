/*
 * Stand-in for the ECF discovery API (no served version holds it): only what the SDK server (007)
 * calls, written from its callers.
 */
package org.eclipse.ecf.remoteservice.util;

import java.util.Properties;

import org.eclipse.ecf.core.IContainer;

/**
 * The properties a remote service is registered with: the type and the id of the container that
 * hosts it.
 */
public class RemoteServiceProperties extends Properties {

	private static final long serialVersionUID = 1L;

	/** key of the container type */
	public static final String CONTAINER_TYPE = "ecf.rsvc.cidf";
	/** key of the container id */
	public static final String CONTAINER_ID = "ecf.rsvc.cid";

	public RemoteServiceProperties(String aContainerType, IContainer aContainer) {
		super();
		put(CONTAINER_TYPE, aContainerType);
		if (aContainer != null && aContainer.getID() != null) {
			put(CONTAINER_ID, aContainer.getID().getName());
		}
	}
}
