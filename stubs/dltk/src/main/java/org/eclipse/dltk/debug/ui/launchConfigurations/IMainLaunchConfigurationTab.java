package org.eclipse.dltk.debug.ui.launchConfigurations;

import org.eclipse.dltk.core.IScriptProject;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IMainLaunchConfigurationTab {
	/** The project chosen on the main tab, or null. */
	IScriptProject getProject();
}
