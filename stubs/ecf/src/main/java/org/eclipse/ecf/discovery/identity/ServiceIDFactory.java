/*
 * Stand-in for the ECF discovery API (no served version holds it): only what the SDK server (007)
 * calls, written from its callers.
 */
package org.eclipse.ecf.discovery.identity;

import java.util.Arrays;

import org.eclipse.ecf.core.identity.Namespace;

/**
 * Creates service type ids.
 */
public class ServiceIDFactory {

	private static final ServiceIDFactory DEFAULT = new ServiceIDFactory();

	public static ServiceIDFactory getDefault() {
		return DEFAULT;
	}

	public IServiceTypeID createServiceTypeID(final Namespace aNamespace, String[] aServices) {
		final String[] wServices = aServices.clone();
		return new IServiceTypeID() {
			public Namespace getNamespace() {
				return aNamespace;
			}

			public String[] getServices() {
				return wServices.clone();
			}

			@Override
			public String toString() {
				return "_" + String.join("._", wServices) + (aNamespace == null ? "" : "@" + aNamespace.getName());
			}

			@Override
			public boolean equals(Object aOther) {
				return aOther instanceof IServiceTypeID && Arrays.equals(wServices, ((IServiceTypeID) aOther).getServices());
			}

			@Override
			public int hashCode() {
				return Arrays.hashCode(wServices);
			}
		};
	}
}
