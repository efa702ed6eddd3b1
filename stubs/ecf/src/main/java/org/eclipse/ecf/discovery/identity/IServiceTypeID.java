/*
 * Stand-in for the ECF discovery API (no served version holds it): only what the SDK server (007)
 * calls, written from its callers.
 */
package org.eclipse.ecf.discovery.identity;

import org.eclipse.ecf.core.identity.Namespace;

/**
 * The type of a discoverable service: the namespace of the discovery service and the service
 * names that make the type.
 */
public interface IServiceTypeID {

	Namespace getNamespace();

	String[] getServices();
}
