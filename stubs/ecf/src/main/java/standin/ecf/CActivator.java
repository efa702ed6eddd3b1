/*
 * Stand-in bundle of the ECF providers the SDK server (007) needs: declares the generic server
 * container type to the ECF container factory (with the remote service id namespace its adapter
 * needs) and registers the discovery advertiser.
 */
package standin.ecf;

import java.util.Hashtable;

import org.eclipse.ecf.core.ContainerFactory;
import org.eclipse.ecf.core.ContainerTypeDescription;
import org.eclipse.ecf.core.identity.IDFactory;
import org.eclipse.ecf.discovery.IDiscoveryAdvertiser;
import org.eclipse.ecf.remoteservice.RemoteServiceNamespace;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class CActivator implements BundleActivator {

	private static final String PROP_CONTAINER_NAME = "org.eclipse.ecf.discovery.containerName";

	private ContainerTypeDescription pDescription;
	private ServiceRegistration<?> pAdvertiser;

	public void start(BundleContext aContext) {
		if (IDFactory.getDefault().getNamespaceByName(RemoteServiceNamespace.NAME) == null) {
			IDFactory.getDefault().addNamespace(new RemoteServiceNamespace(RemoteServiceNamespace.NAME, "remote service ids"));
		}
		pDescription = new ContainerTypeDescription(CGenericServerInstantiator.TYPE, new CGenericServerInstantiator(),
				"ECF generic server (stand-in)", true, false);
		ContainerFactory.getDefault().addDescription(pDescription);
		Hashtable<String, Object> wProperties = new Hashtable<String, Object>();
		wProperties.put(PROP_CONTAINER_NAME, CDiscoveryAdvertiser.CONTAINER_NAME);
		pAdvertiser = aContext.registerService(IDiscoveryAdvertiser.class.getName(), new CDiscoveryAdvertiser(), wProperties);
	}

	public void stop(BundleContext aContext) {
		pAdvertiser.unregister();
		ContainerFactory.getDefault().removeDescription(pDescription);
	}
}
