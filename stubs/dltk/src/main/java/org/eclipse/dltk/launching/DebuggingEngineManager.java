package org.eclipse.dltk.launching;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.dltk.core.DLTKIdContributionSelector;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public final class DebuggingEngineManager {
	/** Extension point of the debugging engines: id, natureId and class (the runner factory). */
	public static final String ENGINES_EXTPOINT = "org.eclipse.dltk.launching.debuggingEngine";
	/** Extension point of the engine selectors: natureId and class attributes. */
	public static final String SELECTORS_EXTPOINT = "org.eclipse.dltk.launching.debuggingEngineSelector";

	private DebuggingEngineManager() {
	}

	/** The runner factory of the nature's engine that its selector picks for the project; the first engine without a selector. */
	public static IInterpreterRunnerFactory getSelectedEngine(IProject project, String natureId) throws CoreException {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null || natureId == null) {
			return null;
		}
		List<IConfigurationElement> engines = new ArrayList<IConfigurationElement>();
		for (IConfigurationElement engine : registry.getConfigurationElementsFor(ENGINES_EXTPOINT)) {
			if (natureId.equals(engine.getAttribute("natureId"))) {
				engines.add(engine);
			}
		}
		Object chosen = engines.isEmpty() ? null : engines.get(0);
		for (IConfigurationElement selector : registry.getConfigurationElementsFor(SELECTORS_EXTPOINT)) {
			if (natureId.equals(selector.getAttribute("natureId"))) {
				chosen = ((DLTKIdContributionSelector) selector.createExecutableExtension("class")).select(engines.toArray(), project);
			}
		}
		return chosen == null ? null : (IInterpreterRunnerFactory) ((IConfigurationElement) chosen).createExecutableExtension("class");
	}
}
