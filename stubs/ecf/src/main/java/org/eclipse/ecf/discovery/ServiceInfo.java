/*
 * Stand-in for the ECF discovery API (no served version holds it): only what the SDK server (007)
 * calls, written from its callers.
 */
package org.eclipse.ecf.discovery;

import java.net.URI;

import org.eclipse.ecf.discovery.identity.IServiceTypeID;

/**
 * Unlike ECF's ServiceInfo, this stub builds no service ID from the type, location and name, and
 * keeps no time to live.
 */
public class ServiceInfo implements IServiceInfo {

	private final URI pLocation;
	private final String pServiceName;
	private final IServiceTypeID pServiceTypeID;
	private final int pPriority;
	private final int pWeight;
	private final ServiceProperties pProperties;

	public ServiceInfo(URI aLocation, String aServiceName, IServiceTypeID aServiceTypeID, int aPriority, int aWeight,
			ServiceProperties aProperties) {
		pLocation = aLocation;
		pServiceName = aServiceName;
		pServiceTypeID = aServiceTypeID;
		pPriority = aPriority;
		pWeight = aWeight;
		pProperties = aProperties;
	}

	public URI getLocation() {
		return pLocation;
	}

	public String getServiceName() {
		return pServiceName;
	}

	public IServiceTypeID getServiceTypeID() {
		return pServiceTypeID;
	}

	public int getPriority() {
		return pPriority;
	}

	public int getWeight() {
		return pWeight;
	}

	public ServiceProperties getServiceProperties() {
		return pProperties;
	}

	@Override
	public String toString() {
		return "ServiceInfo[name=" + pServiceName + ", type=" + pServiceTypeID + ", location=" + pLocation + "]";
	}
}
