/*
 * Stand-in for the ECF discovery API (no served version holds it): only what the SDK server (007)
 * calls, written from its callers.
 */
package org.eclipse.ecf.discovery;

import org.eclipse.ecf.core.identity.Namespace;

/**
 * A discovery service that publishes services (an OSGi service of the runtime).
 */
public interface IDiscoveryAdvertiser {

	/** @return the namespace of the ids of the services this advertiser publishes */
	Namespace getServicesNamespace();

	/** Publishes the service. */
	void registerService(IServiceInfo aServiceInfo);
}
