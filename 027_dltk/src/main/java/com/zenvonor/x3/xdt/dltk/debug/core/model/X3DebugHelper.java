/*
 * Finds the DLTK script project behind a debug target by reading the project name from the
 * target's launch configuration.
 */
package com.zenvonor.x3.xdt.dltk.debug.core.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.debug.core.model.IScriptDebugTarget;

public class X3DebugHelper {

	/**
	 * The constructor is private, so only the static method is usable.
	 */
	private X3DebugHelper() {
	}

	/**
	 * Helper to get the current project for an X3 debug target
	 * 
	 * @param target
	 * @return IScriptProject
	 */
	public static IScriptProject getScriptProject(IScriptDebugTarget target) {
		ILaunchConfiguration config = target.getLaunch()
				.getLaunchConfiguration();
		// A target without a launch configuration gives null.
		if (config != null) {
			try {
				String projectName = config.getAttribute(
						"project", //$NON-NLS-1$
						(String) null);
				if (projectName == null) {
					return null;
				}
				// Surrounding whitespace is trimmed, so a name made only of spaces is treated like
				// a missing one and returns null.
				projectName = projectName.trim();
				if (projectName.length() <= 0) {
					return null;
				}
				IProject project = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(projectName);
				return DLTKCore.create(project);
			} catch (CoreException e) {
				// A failure to read the attribute is printed only when DLTK debug tracing is on,
				// and the method then returns null.
				if (DLTKCore.DEBUG) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
