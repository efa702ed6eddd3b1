package org.eclipse.dltk.launching;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.dltk.internal.launching.AbstractInterpreterInstallType;
import org.osgi.service.prefs.BackingStoreException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public final class ScriptRuntime {
	/** Extension point of the interpreter install types: id and class attributes. */
	public static final String INSTALL_TYPES_EXTPOINT = "org.eclipse.dltk.launching.interpreterInstallTypes";
	private static final String PREFERENCES = "org.eclipse.dltk.launching";
	private static final String PROJECT_INTERPRETER = "interpreter";
	private static Map<String, AbstractInterpreterInstallType> types;

	private ScriptRuntime() {
	}

	/** The install types declared for the nature: each made once, with the installs saved for it. */
	public static synchronized AbstractInterpreterInstallType[] getInterpreterInstallTypes(String natureId) {
		if (types == null) {
			types = new LinkedHashMap<String, AbstractInterpreterInstallType>();
			if (RegistryFactory.getRegistry() != null) {
				for (IConfigurationElement element : RegistryFactory.getRegistry().getConfigurationElementsFor(INSTALL_TYPES_EXTPOINT)) {
					try {
						AbstractInterpreterInstallType type = (AbstractInterpreterInstallType) element.createExecutableExtension("class");
						types.put(element.getAttribute("id"), type);
						for (String id : InstanceScope.INSTANCE.getNode(PREFERENCES).get(element.getAttribute("id"), "").split("\n")) {
							if (!id.isEmpty()) {
								type.createInterpreterInstall(id);
							}
						}
					} catch (CoreException e) {
						// a type that cannot be made is not offered
					}
				}
			}
		}
		List<AbstractInterpreterInstallType> result = new ArrayList<AbstractInterpreterInstallType>();
		for (AbstractInterpreterInstallType type : types.values()) {
			if (type.getNatureId().equals(natureId)) {
				result.add(type);
			}
		}
		return result.toArray(new AbstractInterpreterInstallType[result.size()]);
	}

	/** The first install of the nature's install types, or null when none is defined. */
	public static IInterpreterInstall getDefaultInterpreterInstall(String natureId) {
		for (AbstractInterpreterInstallType type : getInterpreterInstallTypes(natureId)) {
			if (type.getInterpreterInstalls().length > 0) {
				return type.getInterpreterInstalls()[0];
			}
		}
		return null;
	}

	/** The interpreter chosen for the project (by its build path's interpreter page), else the nature's default one. */
	public static IInterpreterInstall getInterpreterInstall(IProject project, String natureId) {
		String id = project == null ? null : new ProjectScope(project).getNode(PREFERENCES).get(PROJECT_INTERPRETER, null);
		for (AbstractInterpreterInstallType type : id == null ? new AbstractInterpreterInstallType[0] : getInterpreterInstallTypes(natureId)) {
			if (type.findInterpreterInstall(id) != null) {
				return type.findInterpreterInstall(id);
			}
		}
		return getDefaultInterpreterInstall(natureId);
	}

	/** Keeps the project's interpreter in its preferences; none (null) for the default one. */
	public static void setProjectInterpreter(IProject project, IInterpreterInstall install) {
		IEclipsePreferences node = new ProjectScope(project).getNode(PREFERENCES);
		if (install == null) {
			node.remove(PROJECT_INTERPRETER);
		} else {
			node.put(PROJECT_INTERPRETER, install.getId());
		}
		try {
			node.flush();
		} catch (BackingStoreException e) {
			org.eclipse.dltk.ui.DLTKUIPlugin.log(e);
		}
	}

	/** Keeps the installs of each type (their ids) in the instance preferences. */
	public static synchronized void saveInterpreterConfiguration() throws BackingStoreException {
		IEclipsePreferences saved = InstanceScope.INSTANCE.getNode(PREFERENCES);
		for (Map.Entry<String, AbstractInterpreterInstallType> type : types.entrySet()) {
			StringBuilder ids = new StringBuilder();
			for (IInterpreterInstall install : type.getValue().getInterpreterInstalls()) {
				ids.append(install.getId()).append('\n');
			}
			saved.put(type.getKey(), ids.toString());
		}
		saved.flush();
	}
}
