package org.eclipse.dltk.debug.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKDebugUILanguageManager {
	/** Extension point where a language declares its debug UI toolkit: nature and class attributes. */
	public static final String LANGUAGE_EXTPOINT = "org.eclipse.dltk.debug.ui.language";

	/** The debug UI toolkit declared for the nature, or null. */
	public static AbstractDebugUILanguageToolkit getLanguageToolkit(String natureId) {
		if (RegistryFactory.getRegistry() == null || natureId == null) {
			return null;
		}
		for (IConfigurationElement element : RegistryFactory.getRegistry().getConfigurationElementsFor(LANGUAGE_EXTPOINT)) {
			if (natureId.equals(element.getAttribute("nature"))) {
				try {
					return (AbstractDebugUILanguageToolkit) element.createExecutableExtension("class");
				} catch (CoreException e) {
					return null;
				}
			}
		}
		return null;
	}
}
