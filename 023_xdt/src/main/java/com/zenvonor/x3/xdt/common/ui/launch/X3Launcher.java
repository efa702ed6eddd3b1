/*
 * Runs the file recorded in a launch configuration, either directly or under a debugger named in
 * the plugin preferences. The "launch.file" attribute, a workspace-relative path using '/',
 * becomes an absolute OS path under the workspace root before being passed to ProgramExecuter. The
 * numeric code passed depends on the mode, the operating system and, on Windows, the kind of
 * executable involved.
 */
package com.zenvonor.x3.xdt.common.ui.launch;

import com.zenvonor.x3.xdt.common.ui.X3UiHelper;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * X3-Container launcher & Debugger launcher
 * 
 */

public class X3Launcher extends LaunchConfigurationDelegate {

	private final static String DEBUG_NAME = "debug";

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		IPreferenceStore store = CommonUIPlugin.getDefault().getPreferenceStore(); // Get
																					// preferences

		String debugger = store.getString("preferences.debugger.name");
		String params = store.getString("preferences.debugger.params");

		// In debug mode, a missing or blank debugger ends the launch silently. Run mode does not
		// need a debugger.
		if (mode.equalsIgnoreCase(DEBUG_NAME)) { // if debug mode and no debugger
													// return
			if (debugger == null || (debugger.trim().length()) < 1)
				return;

		}
		if (params == null)
			params = "";
		debugger = debugger.trim();
		params = params.trim();

		String filename = configuration.getAttribute("launch.file", "");
		// A blank or absent file attribute leaves nothing to run, so the launch is skipped.
		if (filename == null || (filename.trim().length()) < 1)
			return;

		String wfile = X3UiHelper.fileSeparator;
		if (wfile.charAt(0) != '/') { // Linux ?
			wfile = "\\" + wfile; // Escape "\" for the regex replacement
		}
		// Uses the same separator conversion as the shortcut: on Windows proj/src/a.x becomes
		// proj\src\a.x, and the workspace location is prefixed next.
		filename = filename.replaceAll("/", wfile); // Same as above
		filename = ResourcesPlugin.getWorkspace().getRoot().getLocation().makeAbsolute().toOSString() + X3UiHelper.fileSeparator + filename; // full
																																			// filename

		if (mode.equalsIgnoreCase(DEBUG_NAME)) {
			if (ProgramExecuter.isLinux())
				ProgramExecuter.exec(debugger, params, filename, 5, false, false, false, true);
			else if (ProgramExecuter.isWin()) {
				// The check uses the short path name. A debugger that is not a Win32 executable
				// gets the script code instead.
				if (WinApi.isWin32Exe(ProgramExecuter.getShortPathName(debugger))) // executable
				{
					ProgramExecuter.exec(debugger, params, filename, 4, false, false, false, true);
				} else { // Script ?
					ProgramExecuter.exec(debugger, params, filename, 3, false, false, false, true);
				}
			} else {
				ProgramExecuter.exec(debugger, params, filename, 0, false, false, false, true);
			}
		} else {
			if (ProgramExecuter.isLinux())
				ProgramExecuter.exec(filename, 5, false, false, false, false);
			else if (ProgramExecuter.isWin()) {
				// Only a Win32 executable that is not a console program gets code 4. Console
				// programs and other files get code 2.
				if (WinApi.isWin32Exe(ProgramExecuter.getShortPathName(filename)) && !WinApi.isWinConsole(ProgramExecuter.getShortPathName(filename)))
					ProgramExecuter.exec(filename, 4, false, false, false, false);
				else
					ProgramExecuter.exec(filename, 2, false, false, false, false);
			} else {
				ProgramExecuter.exec(filename, 0, false, false, false, false);
			}
		}
	}

	/**
	 * Returns the stored arguments, which the shortcut sets to empty when it creates a
	 * configuration, and echoes them to standard output.
	 */
	public String getProgramArguments(ILaunchConfiguration configuration) throws CoreException {
		String args = configuration.getAttribute("launch.arguments", "");
		System.out.println("launch arguments = " + args);
		return args;
	}

}
