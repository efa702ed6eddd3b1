package org.eclipse.dltk.ui.formatter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.PreferencesLookupDelegate;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptFormatterManager {
	/** Extension point of the formatters: nature and class attributes. */
	public static final String EXTPOINT = "org.eclipse.dltk.ui.formatterFactory";
	public static final String PREF_FORMATTER_ID = "formatterId";

	public static List<IScriptFormatterFactory> getFactories(String natureId) {
		List<IScriptFormatterFactory> factories = new ArrayList<IScriptFormatterFactory>();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null || natureId == null) {
			return factories;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTPOINT)) {
			if (natureId.equals(element.getAttribute("nature"))) {
				try {
					factories.add((IScriptFormatterFactory) element.createExecutableExtension("class"));
				} catch (CoreException e) {
					// a factory that cannot be made is left out
				}
			}
		}
		return factories;
	}

	public static boolean hasFormatterFor(String natureId) {
		return !getFactories(natureId).isEmpty();
	}

	/** The formatter chosen for the project's language (first one when none is chosen), or null. */
	public static IScriptFormatterFactory getSelected(IScriptProject project) {
		if (project == null || project.getLanguageToolkit() == null) {
			return null;
		}
		List<IScriptFormatterFactory> factories = getFactories(project.getLanguageToolkit().getNatureId());
		String id = new PreferencesLookupDelegate(project).getString("org.eclipse.dltk.ui", PREF_FORMATTER_ID);
		for (IScriptFormatterFactory factory : factories) {
			if (factory.getId().equals(id)) {
				return factory;
			}
		}
		return factories.isEmpty() ? null : factories.get(0);
	}
}
