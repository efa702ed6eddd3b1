/*
 * Stand-in for the ECF discovery API (no served version holds it): only what the SDK server (007)
 * calls, written from its callers.
 */
package org.eclipse.ecf.remoteservice.util;

import java.util.Properties;

/**
 * The properties a remote service is published to the discovery with, so that a client can find
 * it and connect: the service interface, the container type the client creates, the namespace and
 * the id of the host, and optionally a target and a filter. Null values are left out.
 */
public class DiscoveryProperties extends Properties {

	private static final long serialVersionUID = 1L;

	public static final String SERVICE_INTERFACE = "ecf.rsvc.interface";
	public static final String CONTAINER_FACTORY = "ecf.rsvc.container.factory";
	public static final String TARGET_NAMESPACE = "ecf.rsvc.target.namespace";
	public static final String TARGET_ID = "ecf.rsvc.target.id";
	public static final String CONNECT_TARGET = "ecf.rsvc.connect.target";
	public static final String FILTER = "ecf.rsvc.filter";

	public DiscoveryProperties(String aServiceInterface, String aContainerFactory, String aTargetNamespace,
			String aTargetId, String aConnectTarget, String aFilter) {
		super();
		putIfSet(SERVICE_INTERFACE, aServiceInterface);
		putIfSet(CONTAINER_FACTORY, aContainerFactory);
		putIfSet(TARGET_NAMESPACE, aTargetNamespace);
		putIfSet(TARGET_ID, aTargetId);
		putIfSet(CONNECT_TARGET, aConnectTarget);
		putIfSet(FILTER, aFilter);
	}

	private void putIfSet(String aKey, String aValue) {
		if (aValue != null) {
			put(aKey, aValue);
		}
	}
}
