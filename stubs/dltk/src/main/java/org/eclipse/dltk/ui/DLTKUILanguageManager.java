package org.eclipse.dltk.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKUILanguageManager {
	/** Extension point where a language declares its UI toolkit: nature and class attributes. */
	public static final String LANGUAGE_EXTPOINT = "org.eclipse.dltk.ui.language";

	public static IDLTKUILanguageToolkit getLanguageToolkit(String natureId) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null || natureId == null) {
			return null;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(LANGUAGE_EXTPOINT)) {
			if (natureId.equals(element.getAttribute("nature"))) {
				try {
					return (IDLTKUILanguageToolkit) element.createExecutableExtension("class");
				} catch (CoreException e) {
					return null;
				}
			}
		}
		return null;
	}
}
