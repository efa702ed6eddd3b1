/*
 * Lets the user launch a selected workspace file, or the file open in an editor, through the debug
 * framework. The file's workspace-relative path is the key: configurations of the plugin's launch
 * type are scanned for a matching "launch.file" attribute, and the first match is launched. With
 * no match, a new configuration is saved with that path, a working directory, and empty arguments,
 * and is then launched. Core failures are logged rather than thrown.
 */
package com.zenvonor.x3.xdt.common.ui.launch;

import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.X3UiHelper;
import com.zenvonor.x3.xdt.common.ui.editor.X3Constants;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * Launch shortcut, as defined by eclipse extension point "org.eclipse.debug.ui.launchShortcuts"
 * 
 */
public class X3LaunchShortcut implements ILaunchShortcut {

	public void launch(ISelection selection, String mode) {

		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		IStructuredSelection sselection = (IStructuredSelection) selection;
		Object obj = sselection.getFirstElement();
		if (!(obj instanceof IFile))
			return;

		IFile f = (IFile) obj;

		//
		// Project relative name
		String workspaceFilename = f.toString().substring(2);
		// The kept path is the resource's string form without its first two characters, e.g.
		// proj/src/a.x. It is later appended to the workspace root location, so it must be
		// relative to that root.
		try {
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationType configType = launchManager.getLaunchConfigurationType(X3Constants.LAUNCH_CONFIGURATION_TYPE_ID);
			ILaunchConfiguration[] configs = launchManager.getLaunchConfigurations(configType);
			//
			// Search if a launch configuration exist
			for (ILaunchConfiguration config : configs) {
				String fielname = config.getAttribute("launch.file", "");
				// The match ignores case. Configurations without the attribute read as empty and
				// never match. Only the first match is launched, even if several share the path.
				if (fielname.equalsIgnoreCase(workspaceFilename)) {
					DebugUITools.launch(config, mode); // Launch the
														// configuration
					return;
				}
			}
			//
			// Create a launch configuration
			ILaunchConfigurationWorkingCopy wc = configType.newInstance(null, launchManager.generateUniqueLaunchConfigurationNameFrom(X3Messages.EXECUTABLE_NAME));
			wc.setAttribute("launch.file", workspaceFilename);
			//
			// working directory
			String wfile = X3UiHelper.fileSeparator;
			if (wfile.charAt(0) != '/') { // linux filesystem ?
				// A backslash must be doubled in a replaceAll replacement, so on Windows
				// proj/src/a.x becomes proj\src\a.x. A '/' separator is used as is.
				wfile = "\\" + wfile; // Escape "\" for the regex replacement
			}
			wfile = workspaceFilename.replaceAll("/", wfile);
			int pos = wfile.lastIndexOf(X3UiHelper.fileSeparator);
			// Cuts at the last separator to keep only the folder, e.g. proj\src. If there is no
			// separator past index 0, the whole name is kept.
			if (pos > 0) {
				wfile = wfile.substring(0, pos);
			}
			String wdir = ResourcesPlugin.getWorkspace().getRoot().getLocation().makeAbsolute().toOSString() + X3UiHelper.fileSeparator + wfile;
			wc.setAttribute("launch.working.directory", wdir);
			wc.setAttribute("launch.arguments", "");
			// Saving lets the next launch of the same file find this configuration in the loop
			// above.
			ILaunchConfiguration configNew = wc.doSave();
			DebugUITools.launch(configNew, mode);
		} catch (CoreException e) {
			CommonUIPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenvonor.x3.xdt.common.ui", 0, X3Messages.LAUNCH_ERROR, e));
		}
	}

	public void launch(IEditorPart editor, String mode) {
		IEditorInput inp = editor.getEditorInput();
		ISelection sel = new StructuredSelection(inp.getAdapter(IFile.class));
		launch(sel, mode);
	}
}
