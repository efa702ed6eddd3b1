/*
 * Stand-in for the ECF discovery API (no served version holds it): only what the SDK server (007)
 * calls, written from its callers.
 */
package org.eclipse.ecf.discovery;

import java.util.Properties;

/**
 * The properties published with a service: a copy of the given ones.
 */
public class ServiceProperties extends Properties {

	private static final long serialVersionUID = 1L;

	public ServiceProperties(Properties aProperties) {
		super();
		if (aProperties != null) {
			putAll(aProperties);
		}
	}
}
