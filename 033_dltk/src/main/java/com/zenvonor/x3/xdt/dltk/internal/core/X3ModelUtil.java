package com.zenvonor.x3.xdt.dltk.internal.core;

import com.zenvonor.x3.xdt.common.core.X3Nature;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ISourceModule;

/**
 * Finds the X3 model elements of workspace resources.
 */
public class X3ModelUtil {
	/** The source module of a file of an X3 project; null for anything else. */
	public static ISourceModule getSourceModule(Object element) {
		// Anything that is not a workspace file, including null, has no module.
		if (!(element instanceof IFile)) {
			return null;
		}
		IFile file = (IFile) element;
		// Only files of open projects with the X3 nature get a module.
		if (getScriptProject(file.getProject()) == null) {
			return null;
		}
		return DLTKCore.createSourceModuleFrom(file);
	}

	/** The script project of an open X3 project; null for any other project. */
	public static IScriptProject getScriptProject(IProject project) {
		try {
			if (project == null || !project.isOpen() || !project.hasNature(X3Nature.NATURE_ID)) {
				return null;
			}
		} catch (CoreException e) {
			return null;
		}
		return DLTKCore.create(project);
	}
}
