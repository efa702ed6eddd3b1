/*
 * Stand-in for the ECF composite discovery advertiser (its provider is served by no registry we
 * reach): keeps the service infos published to it, in memory.
 */
package standin.ecf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ecf.core.identity.IDFactory;
import org.eclipse.ecf.core.identity.Namespace;
import org.eclipse.ecf.core.identity.StringID;
import org.eclipse.ecf.discovery.IDiscoveryAdvertiser;
import org.eclipse.ecf.discovery.IServiceInfo;

public class CDiscoveryAdvertiser implements IDiscoveryAdvertiser {

	/** The container name under which the SDK server looks the advertiser up. */
	public static final String CONTAINER_NAME = "ecf.discovery.composite";

	private final List<IServiceInfo> pServices = new ArrayList<IServiceInfo>();

	public Namespace getServicesNamespace() {
		return IDFactory.getDefault().getNamespaceByName(StringID.class.getName());
	}

	public synchronized void registerService(IServiceInfo aServiceInfo) {
		pServices.add(aServiceInfo);
	}

	/** @return the service infos published so far */
	public synchronized List<IServiceInfo> getServices() {
		return new ArrayList<IServiceInfo>(pServices);
	}
}
