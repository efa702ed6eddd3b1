/*
 * Acquires and releases one IServiceMessage OSGi service for a bundle activator, and keeps both
 * the service object and its ServiceReference in fields. serviceMessageRegister looks up the
 * reference under the id from getServiceMessageId, fetches the service with getService and stores
 * both values. serviceMessageUnregister calls ungetService and then clears both fields. The stored
 * reference marks the service as held, so unregistering does nothing unless a register call found
 * a reference first.
 */
package com.zenvonor.x3.shared.bundles;

import com.zenvonor.x3.shared.bundles.services.IServiceMessage;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public abstract class CActivatorBase3 extends CActivatorBase2 {

	private IServiceMessage pServiceMessage;
	private ServiceReference pServiceMessageRef;

	protected IServiceMessage getServiceMessage() {
		return this.pServiceMessage;
	}

	protected ServiceReference getServiceMessageRef() {
		return this.pServiceMessageRef;
	}

	protected boolean hasServiceMessageRef() {
		return getServiceMessageRef() != null;
	}

	protected void razServiceMessage() {
		setServiceMessage(null);
	}

	protected void razServiceMessageRef() {
		setServiceMessageRef(null);
	}

	protected void serviceMessageRegister(BundleContext context) throws Exception {
		final ServiceReference wServiceMessageRef = context.getServiceReference(getServiceMessageId());
		// When no service is registered under the id, nothing is fetched or logged, and both
		// fields keep whatever they held before.
		if (wServiceMessageRef != null) {
			logServiceName(wServiceMessageRef);
			serviceMessageRegister(context, wServiceMessageRef);
		}
	}

	protected void serviceMessageRegister(BundleContext context, ServiceReference aServiceMessageRef) {
		setServiceMessage((IServiceMessage) context.getService(aServiceMessageRef));
		setServiceMessageRef(aServiceMessageRef);
		log("Create & store the service [%s] in [%s]", getServiceMessageId(), getBundleSymbolicName());
		log("Service [%s] used by bundles:\n%s", getServiceMessageId(), usingBundlesInString(aServiceMessageRef)); //$NON-NLS-1$
	}

	protected void serviceMessageUnregister(BundleContext context) throws Exception {
		if (hasServiceMessageRef()) {
			final ServiceReference wServiceMessageRef = getServiceMessageRef();
			// The service is released while the reference is still stored; the reference is then
			// passed on so it can still be logged after the fields are cleared.
			context.ungetService(wServiceMessageRef);
			serviceMessageUnregister(wServiceMessageRef);
		}
	}

	protected void serviceMessageUnregister(ServiceReference aServiceMessageRef) {
		// Both fields are cleared before logging, so hasServiceMessageRef is false from here on,
		// but the reference argument stays usable for usingBundlesInString.
		razServiceMessage();
		razServiceMessageRef();
		log("Release the service [%s] from [%s]", getServiceMessageId(), getBundleSymbolicName());
		log("Service [%s] used by bundles:\n%s", getServiceMessageId(), usingBundlesInString(aServiceMessageRef)); //$NON-NLS-1$
	}

	protected void setServiceMessage(IServiceMessage service) {
		this.pServiceMessage = service;
	}

	protected void setServiceMessageRef(ServiceReference aRef) {
		this.pServiceMessageRef = aRef;

	}

}
