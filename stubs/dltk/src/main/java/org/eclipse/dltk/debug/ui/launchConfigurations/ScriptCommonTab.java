package org.eclipse.dltk.debug.ui.launchConfigurations;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptCommonTab extends org.eclipse.debug.ui.CommonTab {
	private final IMainLaunchConfigurationTab mainTab;

	public ScriptCommonTab(IMainLaunchConfigurationTab mainTab) {
		this.mainTab = mainTab;
	}

	public IMainLaunchConfigurationTab getMainTab() {
		return mainTab;
	}
}
