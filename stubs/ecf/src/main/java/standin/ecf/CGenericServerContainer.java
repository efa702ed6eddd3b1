/*
 * Stand-in for the ECF generic server container "ecf.generic.server" (its provider is served by no
 * registry we reach): a host container whose remote service adapter keeps the registrations of
 * the services the SDK server (007) exports, so that they can be listed. Nothing is opened on the
 * network.
 */
package standin.ecf;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ecf.core.identity.ID;
import org.eclipse.ecf.remoteservice.AbstractRSAContainer;
import org.eclipse.ecf.remoteservice.RSARemoteServiceContainerAdapter.RSARemoteServiceRegistration;

public class CGenericServerContainer extends AbstractRSAContainer {

	public CGenericServerContainer(ID aId) {
		super(aId);
	}

	@Override
	protected Map<String, Object> exportRemoteService(RSARemoteServiceRegistration aRegistration) {
		// no endpoint is published: the registration itself is the exported service
		return new HashMap<String, Object>();
	}

	@Override
	protected void unexportRemoteService(RSARemoteServiceRegistration aRegistration) {
		// nothing was published outside the adapter's registry
	}
}
