package org.eclipse.dltk.debug.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.dltk.debug.core.model.IScriptTypeFactory;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptDebugManager {
	/** Extension point of the debug models: nature, debugModel and typeFactory attributes. */
	public static final String EXTPOINT = "org.eclipse.dltk.debug.scriptDebugModel";
	private static final ScriptDebugManager INSTANCE = new ScriptDebugManager();

	public static ScriptDebugManager getInstance() {
		return INSTANCE;
	}

	private IConfigurationElement find(String attribute, String value) {
		if (RegistryFactory.getRegistry() == null) {
			return null;
		}
		for (IConfigurationElement element : RegistryFactory.getRegistry().getConfigurationElementsFor(EXTPOINT)) {
			if (value.equals(element.getAttribute(attribute))) {
				return element;
			}
		}
		return null;
	}

	public String getDebugModelByNature(String natureId) {
		IConfigurationElement element = find("natureId", natureId);
		return element == null ? null : element.getAttribute("debugModel");
	}

	public String getNatureByDebugModel(String debugModel) {
		IConfigurationElement element = find("debugModel", debugModel);
		return element == null ? null : element.getAttribute("natureId");
	}

	public IScriptTypeFactory getTypeFactoryByDebugModel(String debugModel) {
		IConfigurationElement element = find("debugModel", debugModel);
		try {
			return element == null ? null : (IScriptTypeFactory) element.createExecutableExtension("typeFactory");
		} catch (CoreException e) {
			return null;
		}
	}
}
