/*
 * Stand-in for the instantiator of the ECF generic server container (see CGenericServerContainer):
 * builds the container with the id the caller gives.
 */
package standin.ecf;

import org.eclipse.ecf.core.ContainerCreateException;
import org.eclipse.ecf.core.ContainerTypeDescription;
import org.eclipse.ecf.core.IContainer;
import org.eclipse.ecf.core.identity.ID;
import org.eclipse.ecf.core.provider.BaseContainerInstantiator;

public class CGenericServerInstantiator extends BaseContainerInstantiator {

	/** The container type the SDK server asks the container factory for. */
	public static final String TYPE = "ecf.generic.server";

	@Override
	public IContainer createInstance(ContainerTypeDescription aDescription, Object[] aArgs) throws ContainerCreateException {
		if (aArgs == null || aArgs.length == 0 || !(aArgs[0] instanceof ID)) {
			throw new ContainerCreateException("The container id is missing");
		}
		return new CGenericServerContainer((ID) aArgs[0]);
	}
}
