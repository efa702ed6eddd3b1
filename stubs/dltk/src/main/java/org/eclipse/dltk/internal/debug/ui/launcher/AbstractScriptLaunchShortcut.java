package org.eclipse.dltk.internal.debug.ui.launcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.dltk.launching.ScriptLaunchConfigurationConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractScriptLaunchShortcut implements org.eclipse.debug.ui.ILaunchShortcut {
	protected abstract ILaunchConfigurationType getConfigurationType();

	protected abstract String getNatureId();

	protected ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	public void launch(ISelection selection, String mode) {
		if (selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			IResource resource = first instanceof IAdaptable ? ((IAdaptable) first).getAdapter(IResource.class) : null;
			if (resource instanceof IFile) {
				launch((IFile) resource, mode);
			}
		}
	}

	public void launch(IEditorPart editor, String mode) {
		IFile file = editor.getEditorInput().getAdapter(IFile.class);
		if (file != null) {
			launch(file, mode);
		}
	}

	/** Launches the script with its configuration, made the first time. */
	protected void launch(IFile script, String mode) {
		try {
			ILaunchConfiguration configuration = findConfiguration(script);
			if (configuration == null) {
				ILaunchConfigurationWorkingCopy copy = getConfigurationType().newInstance(null,
						getLaunchManager().generateLaunchConfigurationName(script.getName()));
				copy.setAttribute(ScriptLaunchConfigurationConstants.ATTR_PROJECT_NAME, script.getProject().getName());
				copy.setAttribute(ScriptLaunchConfigurationConstants.ATTR_MAIN_SCRIPT_NAME, script.getProjectRelativePath().toString());
				copy.setAttribute(ScriptLaunchConfigurationConstants.ATTR_SCRIPT_NATURE, getNatureId());
				configuration = copy.doSave();
			}
			DebugUITools.launch(configuration, mode);
		} catch (CoreException e) {
			org.eclipse.dltk.debug.core.DLTKDebugPlugin.log(e);
		}
	}

	private ILaunchConfiguration findConfiguration(IFile script) throws CoreException {
		// The first configuration whose project name and project-relative script path both match
		// is returned, without asking when several match. The DLTK shortcut instead lets the user
		// choose among several matching configurations.
		for (ILaunchConfiguration configuration : getLaunchManager().getLaunchConfigurations(getConfigurationType())) {
			if (script.getProject().getName().equals(configuration.getAttribute(ScriptLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""))
					&& script.getProjectRelativePath().toString()
							.equals(configuration.getAttribute(ScriptLaunchConfigurationConstants.ATTR_MAIN_SCRIPT_NAME, ""))) {
				return configuration;
			}
		}
		return null;
	}
}
