package org.eclipse.dltk.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.dltk.codeassist.ICompletionEngine;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKLanguageManager {
	/** Extension point where a language plug-in declares its toolkit: nature and class attributes. */
	public static final String LANGUAGE_EXTPOINT = "org.eclipse.dltk.core.language";
	/** Extension point where a language plug-in declares its completion engine: nature and class attributes. */
	public static final String COMPLETION_EXTPOINT = "org.eclipse.dltk.core.completionEngine";

	/** The toolkit declared for the nature in the extension registry, or null. */
	public static IDLTKLanguageToolkit getLanguageToolkit(String natureId) {
		// A new toolkit is made on each call, where DLTK keeps one toolkit per nature.
		return (IDLTKLanguageToolkit) create(LANGUAGE_EXTPOINT, natureId);
	}

	/** The completion engine declared for the nature in the extension registry, or null. */
	public static ICompletionEngine getCompletionEngine(String natureId) {
		return (ICompletionEngine) create(COMPLETION_EXTPOINT, natureId);
	}

	/** The class that a contribution to the extension point declares for the nature, or null. */
	private static Object create(String extensionPoint, String natureId) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null || natureId == null) {
			return null;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(extensionPoint)) {
			if (natureId.equals(element.getAttribute("nature"))) {
				try {
					return element.createExecutableExtension("class");
				} catch (CoreException e) {
					return null;
				}
			}
		}
		return null;
	}

	/** The toolkit of the first nature of the project that has one, or null. */
	public static IDLTKLanguageToolkit getLanguageToolkit(IModelElement element) {
		IScriptProject project = element.getScriptProject();
		if (project == null || project.getProject() == null || !project.getProject().isAccessible()) {
			return null;
		}
		try {
			for (String nature : project.getProject().getDescription().getNatureIds()) {
				IDLTKLanguageToolkit toolkit = getLanguageToolkit(nature);
				if (toolkit != null) {
					return toolkit;
				}
			}
		} catch (CoreException e) {
			return null;
		}
		return null;
	}

	/** Whether the file is a source module: a file of a project of a language, of that language's content type. */
	public static boolean isSourceModule(IFile file) {
		IDLTKLanguageToolkit toolkit = getLanguageToolkit(DLTKCore.create(file.getProject()));
		if (toolkit == null) {
			return false;
		}
		IContentType type = Platform.getContentTypeManager().getContentType(toolkit.getLanguageContentType());
		return type == null || type.isAssociatedWith(file.getName());
	}
}
