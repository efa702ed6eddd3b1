/*
 * Stand-in for the ECF discovery API (no served version holds it): only what the SDK server (007)
 * calls, written from its callers.
 */
package org.eclipse.ecf.discovery;

import java.net.URI;

import org.eclipse.ecf.discovery.identity.IServiceTypeID;

/**
 * A service published to the discovery: where it is, its name, its type and its properties.
 */
public interface IServiceInfo {

	URI getLocation();

	String getServiceName();

	IServiceTypeID getServiceTypeID();

	int getPriority();

	int getWeight();

	ServiceProperties getServiceProperties();
}
