package org.eclipse.dltk.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.dltk.internal.core.ScriptProject;
import org.eclipse.dltk.internal.core.SourceModule;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKCore {
	public static final String PLUGIN_ID = "org.eclipse.dltk.core";
	public static final boolean DEBUG = Boolean.getBoolean("dltk.debug");

	/** The model element of a project or a file; null for other resources. */
	public static IModelElement create(IResource resource) {
		if (resource instanceof IProject) {
			return create((IProject) resource);
		}
		if (resource instanceof IFile) {
			return createSourceModuleFrom((IFile) resource);
		}
		return null;
	}

	public static IScriptProject create(IProject project) {
		return project == null ? null : new ScriptProject(project);
	}

	public static ISourceModule createSourceModuleFrom(IFile file) {
		return file == null ? null : new SourceModule(new ScriptProject(file.getProject()), file);
	}
}
